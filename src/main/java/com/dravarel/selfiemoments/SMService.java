/*
 * IntentService that handles two actions from its intents. The upload action sends the selfie file
 * and picture through UploadFilesTask and S3Manager. The transcode action first runs TranscodeTask
 * on the recorded video; SMServiceTranscodeCallback then starts the same upload. Paths and the
 * ResultReceiver come from intent extras and are kept in fields because the callbacks call back
 * into the service. SMServiceUploadCallback reports the end of the upload through the receiver.
 */
package com.dravarel.selfiemoments;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.dravarel.selfiemoments.storage.BooleanCallback;
import com.dravarel.selfiemoments.storage.DownloadCallback;
import com.dravarel.selfiemoments.storage.S3Manager;
import com.dravarel.selfiemoments.storage.TranscodeTask;
import com.dravarel.selfiemoments.storage.TranscodingStatus;
import com.dravarel.selfiemoments.storage.UploadFilesTask;

import java.util.Objects;

/**
 * @Class SMService
 * @brief Transcodes recorded selfie videos and uploads the selfie files, reporting back through a ResultReceiver.
 * */
public class SMService extends IntentService {
    public static final String ACTION_UPLOAD = "com.dravarel.selfiemoments.action.UPLOAD";
    public static final String ACTION_TRANSCODE = "com.dravarel.selfiemoments.action.TRANSCODE";
    public static final String EXTRA_VIDEO_PATH = "com.dravarel.selfiemoments.smservice.extra.VIDEO_PATH";
    public static final String EXTRA_SELFIE_PATH = "com.dravarel.selfiemoments.smservice.extra.SELFIE_PATH";
    public static final String EXTRA_SELFIE_PICPATH = "com.dravarel.selfiemoments.smservice.extra.SELFIE_PICPATH";
    public static final String EXTRA_RESULT_RECEIVER = "com.dravarel.selfiemoments.smservice.extra.RESULT_RECEIVER";
    /**
     * Sent as the result code through the ResultReceiver when an upload completes.
     */
    public static final Integer RESULT_CODE = 1;
    public Context context = null;
    public ResultReceiver resultReceiver;
    /**
     * These paths hold the values from the latest intent and are read later by startUpload and
     * startTranscode.
     */
    private String videoPath = null;
    private String selfiePath = null;
    private String selfiePicPath = null;
    private S3Manager uploadHelper = null;
    private TranscodingStatus transcodingStatus = null;
    private BooleanCallback transcodeCallback = new SMServiceTranscodeCallback(this);
    private DownloadCallback uploadCallback = new SMServiceUploadCallback(this);

    public SMService() {
        super("SMService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            // The context and both helpers are rebuilt for each non-null intent before the action
            // is checked, even when neither action matches.
            context = this.getApplicationContext();
            uploadHelper = new S3Manager(context);
            transcodingStatus = new TranscodingStatus(context);

            // The two checks are independent, but an action can equal only one of the strings, so
            // each intent starts at most one task.
            if (ACTION_UPLOAD.equals(action)) {

                selfiePath = intent.getStringExtra(EXTRA_SELFIE_PATH);
                selfiePicPath = intent.getStringExtra(EXTRA_SELFIE_PICPATH);
                resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

                startUpload();
            }

            if (ACTION_TRANSCODE.equals(action)) {

                videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
                selfiePath = intent.getStringExtra(EXTRA_SELFIE_PATH);
                selfiePicPath = intent.getStringExtra(EXTRA_SELFIE_PICPATH);
                resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

                startTranscode();
            }
        }
    }

    /**
     * Package-private so SMServiceTranscodeCallback can call it after transcoding; it uploads the
     * selfiePath and selfiePicPath stored by whichever branch ran.
     */
    final void startUpload() {

        UploadFilesTask uploadingTask = new UploadFilesTask(Objects.requireNonNull(uploadHelper), uploadCallback);
        uploadingTask.execute(selfiePath, selfiePicPath);
    }

    private void startTranscode() {

        TranscodeTask transcodingTask = new TranscodeTask(Objects.requireNonNull(transcodingStatus), transcodeCallback);
        // Arguments go in the order video path, selfie path, picture path, which is the order the
        // transcode task receives them.
        transcodingTask.execute(videoPath, selfiePath, selfiePicPath);
    }
}
