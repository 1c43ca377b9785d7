package com.priterex.sotd;

import com.priterex.sotd.servicecommunication.SOTDServiceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import sermonapi.SermonApiStub;

/**
 * The start command: the sermon API stand-in (unless -Dapi=off), then the app under Robolectric
 * as a device starts it. Prints the screen, then after each command read from standard input:
 * tap VIEW_ID, wait SECONDS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (!"off".equals(System.getProperty("api"))) {
            SermonApiStub.start(SermonApiStub.DEFAULT_PORT, SOTDServiceData.API_KEY);
        }
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("quit")) break;
            try {
                if (words[0].equals("tap")) host.tap(words[1]);
                else if (words[0].equals("wait")) host.run((long) (Double.parseDouble(words[1]) * 1000));
                else if (!words[0].isEmpty()) System.out.println("commands: tap VIEW_ID, wait SECONDS, quit");
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
            System.out.print("> " + line.trim() + "\n" + host.screen());
        }
    }
}
