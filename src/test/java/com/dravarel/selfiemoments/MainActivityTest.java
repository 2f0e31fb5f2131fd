/*
 * Checks the home screen for a signed-in user. It shows the stored name and the saved profile and
 * cover pictures, and it returns to login when the device signs out. It leaves the image views
 * empty when a picture is broken or not written. It opens the camera only while a network is
 * active and shows a toast otherwise.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravarel.selfiemoments.util.AppStorage;
import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * Signs in the way the screen expects when it starts: stored user data plus an open session,
     * both set before the activity is built.
     */
    private MainActivity startSignedIn() throws Exception {
        AppStorage.setUserData(app, new JSONObject().put("id", "1001").put("name", "Ada Lovelace"));
        Session.setDeviceAccount("1001", "Ada Lovelace");
        Session.logIn(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsNameAndPicturesAndSignOutOpensLogin() throws Exception {
        // -y lets ffmpeg overwrite any picture already at these fixed paths.
        ffmpeg(new File(AppStorage.getProfilePicPath()), "-y", "-f", "lavfi", "-i", "color=c=red:s=40x20", "-frames:v", "1");
        ffmpeg(new File(AppStorage.getCoverPath()), "-y", "-f", "lavfi", "-i", "color=c=blue:s=80x30", "-frames:v", "1");
        MainActivity activity = startSignedIn();

        assertEquals("Ada Lovelace", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        BitmapDrawable profile = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.profilePic)).getDrawable();
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.coverPic)).getDrawable();
        // The checked sizes equal the sources': the 40x20 profile keeps its height of 20, and the
        // 80x30 cover keeps its width of 80.
        assertEquals(20, profile.getBitmap().getHeight());
        assertEquals(80, cover.getBitmap().getWidth());

        // Signing out from outside the screen is enough to send it to the login screen.
        Session.signOutDevice(app);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingOrBrokenPicturesLeaveViewsEmpty() throws Exception {
        // Only the profile file is written, with bytes that are not an image. The cover is not
        // written here, and neither view may get a drawable.
        Files.write(new File(AppStorage.getProfilePicPath()).toPath(), "cut short".getBytes());
        MainActivity activity = startSignedIn();
        assertNull(((ImageView) activity.findViewById(R.id.profilePic)).getDrawable());
        assertNull(((ImageView) activity.findViewById(R.id.coverPic)).getDrawable());
    }

    @Test
    public void recordOpensCameraOnlyWithNetwork() throws Exception {
        MainActivity activity = startSignedIn();
        tap(activity, "Record");
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A null active network means no connection, so the second tap must show the toast and
        // start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, "Record");
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
