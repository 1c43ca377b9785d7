package com.priterex.sotd;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's media session service, which Robolectric leaves out (its controllers send to nothing):
 * a media key that a controller dispatches reaches the callback of the app's media session, which
 * Host names. Named in robolectric.properties.
 */
@Implements(MediaController.class)
public class ShadowMediaKeyRouting extends ShadowMediaController {

    static MediaSession session;

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        if (session == null) return false;
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        RemoteUserInfo caller = new RemoteUserInfo("com.priterex.sotd", Process.myPid(), Process.myUid());
        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                from(RemoteUserInfo.class, caller), from(Intent.class, intent));
        return true;
    }
}
