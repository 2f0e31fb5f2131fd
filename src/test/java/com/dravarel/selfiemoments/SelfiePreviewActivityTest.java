/*
 * Drives the selfie preview screen with a real two-second recording and a signed-in user. It
 * checks that touching the video toggles playback and the publish button, and that a finished
 * transcode kept in status data is restored ready to publish. Publishing and sharing start the
 * service, wait for its result, then open the share dialog or a chooser. A dialog result reaches
 * the backend only when the user posted rather than cancelled, and the notification reopens the
 * screen in its preparing or ready state.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.dravarel.selfiemoments.util.AppStorage;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SelfiePreviewActivityTest extends AppTest {

    static final String SELFIE_URL = "https://www.photo-app.example/selfie";
    String videoPath;

    /**
     * Each test starts with a fresh recording at a timestamped path and a signed-in user.
     */
    @Before
    public void recorded() throws Exception {
        videoPath = SMServiceTest.recording(new File(AppStorage.getTimestampedVideoPath())).getPath();
        AppStorage.setUserData(app, new JSONObject().put("id", "1001").put("name", "Ada Lovelace"));
        Session.setDeviceAccount("1001", "Ada Lovelace");
        Session.logIn(app);
    }


    /**
     * setup() runs the screen through creation, start and resume before the test touches it.
     */
    private SelfiePreviewActivity open(Intent intent) {
        return Robolectric.buildActivity(SelfiePreviewActivity.class, intent).setup().get();
    }

    private SelfiePreviewActivity openRecording() {
        return open(new Intent(app, SelfiePreviewActivity.class).putExtra("videoPath", videoPath));
    }

    /** Runs SMService on the intent the screen started, as Android would. */
    private void runService() {
        // The screen starts SMService itself. The test takes that intent, checks that it is a
        // transcode and runs it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SMService.ACTION_TRANSCODE, intent.getAction());
        Robolectric.buildIntentService(SMService.class, intent).handleIntent();
    }

    /**
     * Polls until the screen starts an activity for a result, such as the share dialog, and
     * returns it.
     */
    private static ShadowActivity.IntentForResult dialogStarted(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private Notification notification() {
        // The screen's progress notification is read by id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static void touch(View view) {
        // A single ACTION_DOWN at (10,10) counts as one touch for the video's listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void previewTogglesPlaybackRewindsAtEndAndNewFinishes() throws Exception {
        SelfiePreviewActivity activity = openRecording();
        VideoView video = activity.findViewById(R.id.videoView);
        View publish = activity.findViewById(R.id.publishBtn);
        assertEquals(videoPath, shadowOf(video).getVideoPath());

        // Each touch toggles between playing with publish hidden and paused with publish shown.
        touch(video);
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, publish.getVisibility());
        touch(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, publish.getVisibility());

        touch(video);
        // The shadow player needs media info for the path before it can be prepared. The 2000 ms
        // length matches the recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(videoPath);
        player.prepare();
        // Seeking to the end and firing the completion listener plays out the end of the video.
        player.seekTo(2000);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        // On completion, the screen must seek back to 1 ms and show publish again.
        waitFor(() -> player.getCurrentPosition() == 1);
        assertEquals(View.VISIBLE, publish.getVisibility());

        tap(activity, "New");
        assertTrue(activity.isFinishing());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // After the screen finishes, the audio mode is still in communication. Only onDestroy must
        // restore normal mode and turn the speakerphone off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        activity.onDestroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void finishedTranscodeIsRestoredReadyToPublish() throws Exception {
        String selfiePath = AppStorage.getRandomVideoPath();
        // Opened without a video path, the screen falls back to this stored record. Because the
        // record is already transcoded, the screen is ready to publish at once.
        AppStorage.setSelfiesData(app, new JSONObject().put("videoPath", videoPath).put("selfiePath", selfiePath)
                .put("selfiePicPath", selfiePath.replace(".mp4", ".jpg")).put("status", AppStorage.STATUS_TRANSCODED));

        SelfiePreviewActivity activity = open(new Intent(app, SelfiePreviewActivity.class));

        assertTrue(activity.readyForPublish);
        assertEquals(selfiePath, activity.selfiePath);
        // Restoring must delete the raw recording, empty the stored record, show the selfie and
        // open the share dialog directly.
        assertFalse(new File(videoPath).exists());
        assertEquals(selfiePath, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
        assertEquals("{}", AppStorage.getSelfiesData(app).toString());
        assertEquals(FacebookDialog.ACTION_PLATFORM, dialogStarted(activity).intent.getAction());
    }

    @Test
    public void publishPreparesThenPostsThroughTheDialog() throws Exception {
        SelfiePreviewActivity activity = openRecording();
        tap(activity, "Publish");
        // Publish starts the preparation: the notification says so, and the stored status becomes
        // pending before the service runs.
        assertEquals(app.getString(R.string.your_selfie_if_getting_prepare), notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals((int) AppStorage.STATUS_PENDING, AppStorage.getSelfiesData(app).getInt("status"));

        runService();
        ShadowActivity.IntentForResult dialog = dialogStarted(activity);
        String name = AppStorage.getFileNameWithoutExtension(activity.selfiePath);
        String momentUrl = "https://www.photo-app.example/selfie/moment/" + name;
        // Before the dialog opens, the moment URL is sent for scraping, and the first Request log
        // line records that GET.
        assertEquals("GET /?id=" + momentUrl + "&scrape=true", ShadowLog.getLogsForTag("Request").get(0).msg);
        assertEquals("smoments:post", dialog.intent.getStringExtra(FacebookDialog.EXTRA_ACTION_TYPE));
        assertEquals(momentUrl, dialog.intent.getBundleExtra(FacebookDialog.EXTRA_ACTION).getString("selfie"));

        // A completed dialog with the cancel gesture must post nothing to the backend and keep the
        // screen open.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true).putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "cancel"));
        // Lets any post that a result would trigger deliver before its absence is checked.
        waitForAsyncTasks();
        assertNull(BackendShadow.posted.get(SELFIE_URL));
        assertFalse(activity.isFinishing());

        // A second publish goes straight to the dialog without running the service again, because
        // the selfie is already prepared.
        tap(activity, "Publish");
        dialog = dialogStarted(activity);
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true)
                .putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "post").putExtra(FacebookDialog.EXTRA_POST_ID, "1001_42"));
        // The post gesture sends the post id, the user id and the selfie name to the backend, then
        // returns to the main screen.
        waitFor(() -> BackendShadow.posted.containsKey(SELFIE_URL));
        JSONObject posted = new JSONObject(BackendShadow.posted.get(SELFIE_URL));
        assertEquals("1001_42", posted.getString("post_id"));
        assertEquals("1001", posted.getString("user_fb_id"));
        assertEquals(name, posted.getString("selfie"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTranscodedFile() throws Exception {
        SelfiePreviewActivity activity = openRecording();
        // Share transcodes first, then offers the selfie file as video/mp4 through a chooser.
        tap(activity, "Share");
        runService();

        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(new File(activity.selfiePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared file must exist and not be empty.
        assertTrue(new File(activity.selfiePath).length() > 0);
    }

    @Test
    public void notificationReopensPreviewPreparingThenReadyToPublish() throws Exception {
        SelfiePreviewActivity activity = openRecording();
        tap(activity, "Publish");
        // Opening the notification while the selfie is still being prepared shows the screen with
        // the preparing dialog and not yet ready.
        SelfiePreviewActivity reopened = open(shadowOf(notification().contentIntent).getSavedIntent());
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(preparing.isShowing());
        assertEquals(app.getString(R.string.preparing_your_selfie), shadowOf(preparing).getMessage());
        assertFalse(reopened.readyForPublish);
        // Backing out of the preparing dialog must finish the reopened screen.
        preparing.onBackPressed();
        waitFor(reopened::isFinishing);

        // The receiver the first screen gave to the service is taken from the service intent so
        // the test can report completion by hand.
        ResultReceiver service = shadowOf(app).getNextStartedService().getParcelableExtra(SMService.EXTRA_RESULT_RECEIVER);
        // While the first screen is paused, completion must not open the dialog there. Instead it
        // changes the notification to ready.
        activity.onPause();
        service.send(SMService.RESULT_CODE, new Bundle());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.your_selfie_is_ready_post_now), notification().extras.getString(Notification.EXTRA_TEXT));

        // Reopened from the ready notification, the screen opens the post dialog at once.
        reopened = open(shadowOf(notification().contentIntent).getSavedIntent());
        ShadowActivity.IntentForResult dialog = dialogStarted(reopened);
        assertEquals("smoments:post", dialog.intent.getStringExtra(FacebookDialog.EXTRA_ACTION_TYPE));
        assertFalse(reopened.isFinishing());
        // A cancel here finishes the reopened screen, unlike the earlier cancel on the screen that
        // published.
        shadowOf(reopened).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true).putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "cancel"));
        assertTrue(reopened.isFinishing());
    }
}
