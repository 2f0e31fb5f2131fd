/*
 * Drives StartActivity under Robolectric with three kinds of launch and checks which activity, if
 * any, it hands over to. The three launches are a device that never signed in, a device whose
 * Facebook sign-in was kept in the Session stub's preferences, and an app-link intent. Every test
 * goes through startAndCheckSession, which also requires that StartActivity is finishing by the
 * end.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class StartActivityTest extends AppTest {

    /**
     * Returns the intent StartActivity started, or null when it started none, which is what
     * appLinkJustFinishes asserts.
     */
    private Intent startAndCheckSession(Intent intent) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Runs main-looper tasks due within the next 500 ms, such as callbacks the Session and
        // Request stubs post, so the hand-over has happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserLandsOnLogin() {
        Intent next = startAndCheckSession(new Intent(app, StartActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cachedSessionLandsOnMainFromAppOpen() {
        // With a device account set, logIn keeps token, id and name in the stub's preferences and
        // opens a session.
        Session.setDeviceAccount("1001", "Ada Lovelace");
        Session.logIn(app);
        // Clearing the static session leaves only the kept preferences, so a pass shows
        // StartActivity reopened the session from that cache.
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);

        Intent next = startAndCheckSession(new Intent(app, StartActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.dravarel.selfiemoments.extra.IS_FROM_APP_OPEN", false));
        assertTrue(Session.getActiveSession().isOpened());
    }

    @Test
    public void appLinkJustFinishes() {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://www.photo-app.example/selfie/moment/abc");
        Intent intent = new Intent(app, StartActivity.class).putExtra("al_applink_data", appLinkData);
        assertNull(startAndCheckSession(intent));
    }
}
