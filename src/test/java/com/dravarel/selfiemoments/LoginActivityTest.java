/*
 * Covers the login screen. With a device account, the auth button opens a session and posts the
 * user's id, name and token to the login endpoint. It then stores the reply as user data, saves
 * the profile and cover pictures from the reply's URIs and opens the main screen. Any failed step
 * must close the progress dialog and keep the screen open, while a reply without pictures still
 * opens the main screen. With no account, nothing is shown.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravarel.selfiemoments.util.AppStorage;
import com.facebook.Session;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {

    static final String LOGIN_URL = "https://www.photo-app.example/login/app";

    @Test
    public void loginPostsUserStoresProfileSavesPicturesAndOpensMain() throws Exception {
        // The pictures are local files given to the reply as file URIs, so saving them needs no
        // network. Their source widths, 40 and 80, are checked after saving.
        File profile = ffmpeg(new File(app.getCacheDir(), "profile-in.jpg"), "-f", "lavfi", "-i", "color=c=red:s=40x20", "-frames:v", "1");
        File cover = ffmpeg(new File(app.getCacheDir(), "cover-in.jpg"), "-f", "lavfi", "-i", "color=c=blue:s=80x30", "-frames:v", "1");
        JSONObject reply = new JSONObject().put("id", "1001").put("name", "Ada Lovelace")
                .put("profile_pic", profile.toURI().toString()).put("cover", cover.toURI().toString());
        BackendShadow.replies.put(LOGIN_URL, reply.toString());
        // The Cyrillic letters in the name check that it survives the POST body unchanged.
        Session.setDeviceAccount("1001", "Ада Lovelace");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.authButton).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The activity finishes only after starting the main screen, so this wait covers all of
        // the background work.
        waitFor(activity::isFinishing);

        JSONObject posted = new JSONObject(BackendShadow.posted.get(LOGIN_URL));
        assertEquals("1001", posted.getString("id"));
        assertEquals("Ада Lovelace", posted.getString("name"));
        assertEquals(Session.getActiveSession().getAccessToken(), posted.getString("token"));
        // The stored user data must be the backend reply exactly, compared as JSON text.
        assertEquals(reply.toString(), AppStorage.getUserData(app).toString());
        Bitmap savedProfile = BitmapFactory.decodeFile(AppStorage.getProfilePicPath());
        Bitmap savedCover = BitmapFactory.decodeFile(AppStorage.getCoverPath());
        assertEquals(40, savedProfile.getWidth());
        assertEquals(80, savedCover.getWidth());
        assertFalse(loading.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedProfileOrLoginRequestClosesSpinnerAndUnreadablePicturesStillOpenMain() throws Exception {
        Session.setDeviceAccount("1001", "Ada Lovelace");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.authButton).performClick();
        // The spinner must close even when this profile step fails.
        Session.signOutDevice(app); // the "me" request then finds no user
        waitFor(() -> !activity.progressDialog.isShowing());

        Session.setDeviceAccount("1001", "Ada Lovelace");
        // A reply that is not JSON makes the login fail, so the dialog closes and the activity
        // stays open.
        BackendShadow.replies.put(LOGIN_URL, "Service Unavailable");
        activity.findViewById(R.id.authButton).performClick();
        waitFor(() -> !activity.progressDialog.isShowing());
        assertFalse(activity.isFinishing());

        BackendShadow.replies.put(LOGIN_URL, "{\"id\":\"1001\"}"); // no pictures to save
        activity.findViewById(R.id.authButton).performClick();
        // Missing picture URIs must not stop the screen from finishing.
        waitFor(activity::isFinishing);
    }

    @Test
    public void loginWithoutAccountStaysOnLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.authButton).performClick();
        // No device account means no open session, no progress dialog and no navigation.
        assertFalse(Session.getActiveSession() != null && Session.getActiveSession().isOpened());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
