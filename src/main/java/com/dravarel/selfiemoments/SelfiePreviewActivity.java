/*
 * Plays a recorded selfie video and takes it through transcoding and then sharing. Opened
 * normally, the screen restores the last selfie record from AppStorage. Opened from its own
 * notification, it takes the paths and readiness from the intent extras instead. Publishing first
 * asks SMService to transcode the video unless readyForPublish is set; the ResultReceiver passed
 * to the service sets that flag and, if the screen is resumed, continues publishing. The
 * shouldPublish flag chooses between a Facebook scrape followed by the Open Graph share dialog and
 * the system share chooser, while one notification id tracks progress and reopens this screen with
 * the current state.
 */
package com.dravarel.selfiemoments;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;
import com.dravarel.selfiemoments.storage.TranscodingStatus;
import com.dravarel.selfiemoments.util.AppStorage;
import com.dravarel.selfiemoments.util.NetworkHelper;
import com.dravarel.selfiemoments.util.SelfieUploadTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfiePreviewActivity extends Activity {

    ProgressDialog progressDialog;
    private String videoPath;
    private String selfiePicPath;
    /**
     * Output path of the transcoded mp4; selfiePicPath is the same path with a .jpg extension.
     */
    String selfiePath;
    /**
     * True once the transcoded selfie exists at selfiePath. It is set from the notification
     * extras, from a stored STATUS_TRANSCODED record or by the transcode result, and it decides
     * whether startPublish transcodes or publishes.
     */
    boolean readyForPublish = false;
    private TranscodingStatus transcodingStatus;
    private Session facebookSession;
    private UiLifecycleHelper uiLifecycleHelper;
    private boolean isFromNotification = false;
    /**
     * Cleared in onPause and onDestroy, so a transcode result that arrives while the screen is
     * hidden only marks the selfie ready and does not open the Facebook flow.
     */
    boolean isResumed = true;
    /**
     * True sends publishToFacebook down the Facebook scrape and dialog path; false sends it to the
     * system share chooser. Each button handler sets it before calling startPublish.
     */
    private boolean shouldPublish = true;

    private ImageButton publishButton;
    private ImageButton newButton;
    private TextView captionView;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_preview);
        Log.i("ONPAUSERESUME", "onCreate");

        transcodingStatus = new TranscodingStatus(this);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        isFromNotification = intent.getBooleanExtra("isNotification", false);

        // A notification launch carries all its state in extras. Otherwise restoreState reads the
        // stored record, which may replace videoPath with the transcoded selfiePath.
        if (isFromNotification) {
            videoPath = intent.getStringExtra("videoPath");
            selfiePath = intent.getStringExtra("selfiePath");
            selfiePicPath = intent.getStringExtra("selfiePicPath");
            readyForPublish = intent.getBooleanExtra("readyForPublish", false);
        } else {
            restoreState();
        }
        // Needed before adjustVideoLayout, which makes this button visible.
        togglePlayButton = (ImageButton) findViewById(R.id.togglePlayBtn);
        publishButton = (ImageButton) findViewById(R.id.publishBtn);
        newButton = (ImageButton) findViewById(R.id.newBtn);

        captionView = (TextView) findViewById(R.id.textView2);
        hintView = (TextView) findViewById(R.id.textView3);
        // route playback audio through the speakerphone
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnTouchListener(touchListener);
        videoView.setOnCompletionListener(completionListener);

        videoView.setVideoPath(videoPath);

        videoView.requestFocus();
        // With no media controller, playback is driven only by the touch listener.
        videoView.setMediaController(null);

        adjustVideoLayout();

        // Must exist before initFacebookSession, because that call may go straight to publishing,
        // and postToFacebook tracks its dialog through this helper.
        uiLifecycleHelper = new UiLifecycleHelper(this, null);
        uiLifecycleHelper.onCreate(savedInstanceState);
        initFacebookSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");

                boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
                String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);

                // A completed dialog with no gesture, or with the "cancel" gesture, counts as
                // cancelled; only a completed dialog with some other gesture reports a post id.
                if(didComplete && (gesture == null || "cancel".equals(gesture))){

                    //user canceled
                    Log.i("Activity", "CANCEL!");

                } else if(didComplete) {

                    String post_id = FacebookDialog.getNativeDialogPostId(data);

                    // Payload for SelfieUploadTask: the post id, the user's Facebook id and the
                    // selfie file name without its extension. The task runs asynchronously while
                    // goToMain moves on.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("post_id", post_id);
                        json.put("user_fb_id", AppStorage.getUserId(SelfiePreviewActivity.this));
                        json.put("selfie", AppStorage.getFileNameWithoutExtension(selfiePath));

                        new SelfieUploadTask(new NetworkHelper(), null).execute(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    goToMain();
                    Log.i("Activity", "NOT CANCEL!");
                } else {
                    //user canceled
                    Log.i("Activity", "CANCEL!");

                }
            }
        });
        // A screen opened from the notification closes once the dialog has answered.
        if(isFromNotification){
            SelfiePreviewActivity.this.finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        Log.i("ONPAUSERESUME", "PAUSE");
    }


    /**
     * Dismissing the dialog stops it outliving the window. Clearing isResumed stops a late
     * transcode result from publishing. The audio routing set in onCreate goes back to normal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        isResumed = false;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }
    private VideoView videoView;
    private ImageButton togglePlayButton;

    /**
     * Fits a fixed 640x480 (4:3) frame inside the screen while keeping its proportion. On a
     * 1080x1920 screen, 1.333 > 0.5625, so the view is 1080 wide and 1080 / 1.333 = 810 high. On a
     * 1920x1080 screen, 1.333 < 1.778, so it is 1.333 * 1080 = 1440 wide and 1080 high.
     */
    public void adjustVideoLayout() {

        Integer mVideoWidth = 640;
        Integer mVideoHeight = 480;
        float videoProportion = (float) mVideoWidth / (float) mVideoHeight;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        videoView.setLayoutParams(lp);

        videoView.setVisibility(View.VISIBLE);
        togglePlayButton.setVisibility(View.VISIBLE);
        // Seeking to 1 ms shows the first frame before playback starts.
        videoView.seekTo(1);
    }

    void initFacebookSession(){
        // Uses the active session, or else one opened from the token cache.
        facebookSession = Session.getActiveSession();
        if (facebookSession == null) {
            facebookSession = Session.openActiveSessionFromCache(this);
        }
        // If transcoding has already finished, publishing starts at once. Otherwise a launch from
        // the notification shows the waiting dialog. The transcode result reaches the screen that
        // started it, not this one, so Back cancels the dialog and closes this screen.
        if(readyForPublish){
            publishToFacebook();
        } else {
            if(isFromNotification){
                progressDialog = ProgressDialog.show(SelfiePreviewActivity.this, null, getResources().getString(R.string.preparing_your_selfie), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }
    /**
     * Removes the progress or ready notification before returning to MainActivity and closing this
     * screen.
     */
    final void goToMain(){

        cancelNotification();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Deletes the raw recording at videoPath and clears the stored selfie record. restoreState
     * calls it before switching videoPath to the transcoded selfie.
     */
    private void deleteTempFile(){
        File f = new File(videoPath);
        f.delete();

        AppStorage.clearSelfiesData(this);
    }

    private void hideControls(){
        togglePlayButton.setVisibility(View.INVISIBLE);
        publishButton.setVisibility(View.INVISIBLE);
        newButton.setVisibility(View.INVISIBLE);
        captionView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
    }
    final void showControls() {
        togglePlayButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        captionView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);

    }

    /**
     * Controls stay hidden while the video plays and come back when it is paused or finishes.
     */
    final void togglePlayback() {
        if (videoView.isPlaying()) {
            pauseVideo();
        }else{
            videoView.start();
            hideControls();
        }

    }

    private void pauseVideo(){
        videoView.pause();
        showControls();
    }

    /**
     * Toggles playback for every motion event delivered, not only taps. It returns false so the
     * VideoView does not treat the event as consumed by this listener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            togglePlayback();
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // rewind to the first frame
            mediaPlayer.seekTo(1);
            showControls();
        }
    };


    /**
     * Facebook route: pauses playback and publishes through the Open Graph dialog.
     */
    public void PublishButtonOnClick(View view) {
        pauseVideo();
        shouldPublish = true;
        startPublish();
    }
    /**
     * Share route: pauses playback, clears any notification and later opens the system share
     * chooser instead of Facebook.
     */
    public void universalShareOnClick(View view) {
        pauseVideo();
        shouldPublish = false;
        cancelNotification();
        startPublish();
    }
    /**
     * When the selfie is not ready, shows an ongoing progress notification, picks a fresh random
     * output path, derives the picture path from it ("/x/abc.mp4" becomes "/x/abc.jpg") and starts
     * transcoding. Otherwise it goes straight to publishing.
     */
    public void startPublish(){
        if(!readyForPublish){
            showNotification(AppStorage.getStringResource(this,"selfie_moments"), AppStorage.getStringResource(this,"your_selfie_if_getting_prepare"), true);
            selfiePath = AppStorage.getRandomVideoPath();
            selfiePicPath = selfiePath.replace(".mp4", ".jpg");
            startTranscodeService();
        } else {
            publishToFacebook();
        }
    }

    public void NewButtonOnClick(View view) {
        SelfiePreviewActivity.this.finish();

    }

    private void startTranscodeService(){
        // The four-argument show gives an indeterminate dialog that the user cannot cancel. The
        // receiver below dismisses it.
        progressDialog = ProgressDialog.show(SelfiePreviewActivity.this, null, getResources().getString(R.string.preparing_your_selfie), true);
        Intent intent = new Intent(getApplicationContext(), SMService.class);
        intent.setAction(SMService.ACTION_TRANSCODE);
        intent.putExtra(SMService.EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(SMService.EXTRA_SELFIE_PATH, selfiePath);
        intent.putExtra(SMService.EXTRA_SELFIE_PICPATH, selfiePicPath);
        intent.putExtra(SMService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only SMService.RESULT_CODE counts as success; any other code leaves the dialog
                // open and readyForPublish unchanged.
                if(resultCode == SMService.RESULT_CODE.intValue()){
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // Set before showNotification, so the ready notification's intent reopens this
                    // screen with readyForPublish true.
                    readyForPublish = true;
                    if(isResumed)
                        publishToFacebook();
                    showNotification(AppStorage.getStringResource(SelfiePreviewActivity.this,"selfie_moments"), AppStorage.getStringResource(SelfiePreviewActivity.this,"your_selfie_is_ready_post_now"), false);
                }
            }
        });
        // The record is written, with STATUS_PENDING, before the service starts. restoreState
        // treats every status other than STATUS_TRANSCODED as not ready.
        saveState();
        getApplicationContext().startService(intent);
    }

    /**
     * Offers the transcoded mp4 through ACTION_SEND as a file Uri inside a chooser. If no activity
     * can handle it, the exception is swallowed and nothing happens.
     */
    public void shareVideo(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.selfie_moments));
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selfiePath)));
        try {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Builds an Open Graph action of type "smoments:post" whose "selfie" property points at the
     * moment URL. It presents the share dialog and registers it with uiLifecycleHelper so
     * onActivityResult gets its outcome. It then dismisses the "connecting" dialog that
     * publishToFacebook opened.
     */
    final void postToFacebook(){
        cancelNotification();
        OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);

        String fileName =  new File(selfiePath).getName();
        String momentUrl = AppStorage.getMomentUrl(fileName);
        action.setProperty("selfie", momentUrl);

        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(SelfiePreviewActivity.this, action, "smoments:post","selfie")
                .build();
        uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());

        progressDialog.dismiss();

    }
    final void publishToFacebook(){

        if (shouldPublish){
            progressDialog = ProgressDialog.show(SelfiePreviewActivity.this, null, getResources().getString(R.string.connecting_to_facebook), true);
            String fileName = new File(selfiePath).getName();
            String momentUrl = AppStorage.getMomentUrl(fileName);
            // A Graph GET with id set to the moment URL and scrape=true asks Facebook to re-read
            // that page before the share dialog refers to it. The callback does not inspect the
            // response, so the dialog opens on success or error alike.
            String timeStampUrl = "/?id=" + momentUrl + "&scrape=true";
            Request req = new Request(facebookSession, timeStampUrl, null, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    Log.i("initShareDialog", "onCompleted");
                    postToFacebook();
                }
            });
            req.executeAsync();
        } else {
            shareVideo();
        }


    }

    /**
     * One shared id, so each notify replaces the previous notification and cancelNotification
     * removes whichever is showing.
     */
    private static final Integer NOTIFICATION_ID = 1;
    public void showNotification(String title, String message, Boolean indeterminate){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message);
        Intent resultIntent = new Intent(this, SelfiePreviewActivity.class);

        resultIntent.putExtra("videoPath", videoPath);
        resultIntent.putExtra("selfiePath", selfiePath);
        resultIntent.putExtra("selfiePicPath", selfiePicPath);
        resultIntent.putExtra("readyForPublish", readyForPublish);
        resultIntent.putExtra("isNotification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the extras
        // of the same pending intent, and FLAG_ONE_SHOT lets it be used once.
        PendingIntent res = PendingIntent.getActivity(SelfiePreviewActivity.this,0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(res);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Progress notifications show an indeterminate bar and stay after a tap. The ready
        // notification dismisses itself on tap and plays the default sound and vibration.
        if(indeterminate){
            mBuilder.setAutoCancel(false);
            mBuilder.setProgress(0, 0, true);
            notification = mBuilder.build();
        } else {
            mBuilder.setAutoCancel(true);
            notification = mBuilder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
    public void cancelNotification(){
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        nMgr.cancel(NOTIFICATION_ID);
    }

    /**
     * Merges the current paths into the stored record, or into a new one if none exists, always
     * with STATUS_PENDING. The keys match those read by restoreState and written into the
     * notification extras.
     */
    public void saveState(){
        JSONObject selfiesData = AppStorage.getSelfiesData(this);
        if (selfiesData == null){
            selfiesData = new JSONObject();
        }
        try {
            selfiesData.put("videoPath", videoPath);
            selfiesData.put("selfiePath", selfiePath);
            selfiesData.put("selfiePicPath", selfiePicPath);
            selfiesData.put("status", AppStorage.STATUS_PENDING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppStorage.setSelfiesData(this, selfiesData);
    }

    /**
     * Does nothing if there is no record or its videoPath is null, leaving the fields as they
     * were. A missing key throws JSONException, which is only printed, so any fields read before
     * it keep their new values.
     */
    private void restoreState(){
        JSONObject selfiesData = AppStorage.getSelfiesData(this);

        if(selfiesData != null && !selfiesData.isNull("videoPath")){
            try {
                videoPath = selfiesData.getString("videoPath");
                selfiePath = selfiesData.getString("selfiePath");
                selfiePicPath = selfiesData.getString("selfiePicPath");
                Integer status = selfiesData.getInt("status");
                // STATUS_TRANSCODED marks the selfie as ready. Publishing is enabled and the
                // temporary data is deleted at once, so the preview plays the transcoded selfie.
                if(status == AppStorage.STATUS_TRANSCODED){
                    readyForPublish = true;
                    deleteTempFile();
                    videoPath = selfiePath;
                    Log.i("handleBackTo", "readyForPublish TRUE" );
                } else {
                    readyForPublish = false;
                    Log.i("handleBackTo", "readyForPublish FALSE: +"+status );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("handleBackTo", "handleBackTo" );
        }
        Log.i("handleBackTo", "handleBackTo 1"+selfiesData );

    }
}
