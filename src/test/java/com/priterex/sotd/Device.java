package com.priterex.sotd;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.priterex.sotd.servicecommunication.SOTDServiceData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sermonapi.SermonApiStub;

/**
 * The start command: the sermon API stand-in (unless -Dapi=off), then the app under Robolectric
 * as a device starts it. Prints the screen, then after each command read from standard input:
 * tap VIEW_ID, wait SECONDS, notification play|pause|open|dismiss, key play|pause|playpause,
 * focus loss|transient|gain, unplug, quit. The app's databases are kept from one start to the
 * next in target/device-databases, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (!"off".equals(System.getProperty("api"))) {
            // Started before the test runs, so the app's first load already finds the API.
            SermonApiStub.start(SermonApiStub.DEFAULT_PORT, SOTDServiceData.API_KEY);
        }
        // main itself has no Android environment; only the RobolectricTestRunner gives one, so the
        // interactive session is run as this class's single test.
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * An unknown word gets null from the map, and unboxing it for host.key throws. For example,
     * "key stop" throws a NullPointerException, which is printed as "not done".
     */
    private static final Map<String, Integer> KEYS = Map.of("play", KeyEvent.KEYCODE_MEDIA_PLAY,
            "pause", KeyEvent.KEYCODE_MEDIA_PAUSE, "playpause", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    private static final Map<String, Integer> FOCUS = Map.of("loss", AudioManager.AUDIOFOCUS_LOSS,
            "transient", AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, "gain", AudioManager.AUDIOFOCUS_GAIN);

    /** The device's storage: the app's databases are kept here from one start to the next. */
    private static final Path STORAGE = Paths.get("target", "device-databases");

    /**
     * A missing source directory, as before the very first start, copies nothing. Only the
     * directory's direct entries are copied, each one replacing a file of the same name.
     */
    private static void copyFiles(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        Files.createDirectories(to);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(from)) {
            for (Path file : files) Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void run() throws Exception {
        // The file name only locates the database directory; no database called "any" has to
        // exist.
        Path databases = RuntimeEnvironment.getApplication().getDatabasePath("any").getParentFile().toPath();
        // The copy runs before launch, so the app opens the databases of the last session instead
        // of creating empty ones.
        copyFiles(STORAGE, databases);
        Host host = Host.launch();
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // End of input ends the session just as "quit" does.
        for (String line; (line = in.readLine()) != null; ) {
            // A blank line splits to a single empty word, which matches no command and prints only
            // the screen. A command without its argument, such as "tap", fails on words[1] and is
            // reported as "not done".
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("quit")) break;
            try {
                // wait takes seconds, fractions too: "wait 1.5" runs the clocks for 1500 ms.
                if (words[0].equals("tap")) host.tap(words[1]);
                else if (words[0].equals("wait")) host.run((long) (Double.parseDouble(words[1]) * 1000));
                else if (words[0].equals("notification")) host.notification(words[1]);
                else if (words[0].equals("key")) host.key(KEYS.get(words[1]));
                else if (words[0].equals("focus")) host.focus(FOCUS.get(words[1]));
                else if (words[0].equals("unplug")) host.unplug();
                else if (!words[0].isEmpty()) System.out.println("commands: tap VIEW_ID, wait SECONDS, "
                        + "notification play|pause|open|dismiss, key play|pause|playpause, focus loss|transient|gain, unplug, quit");
            } catch (Exception e) {
                // A failing command ends neither the session nor the test; it is reported and the
                // loop reads on.
                System.out.println("not done: " + e);
            }
            System.out.print("> " + line.trim() + "\n" + host.screen());
        }
        // Lets work the app has posted finish before its database files are copied out.
        host.run(500);
        copyFiles(databases, STORAGE);
    }
}
