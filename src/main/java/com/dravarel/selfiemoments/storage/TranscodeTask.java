/*
 * Runs one FFmpeg command that cuts a recorded video to ten seconds, copying its streams, and
 * takes its first frame as an image, then turns that image grayscale. execute takes the input
 * path, output video path and image path in that order. FFmpeg runs the command on its own and
 * reports through the handler, so doInBackground returns once the command is launched. The
 * selfie's stored status moves to transcoding on start and to transcoded on finish, whether or not
 * the command succeeded.
 */
package com.dravarel.selfiemoments.storage;

import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dravarel.selfiemoments.util.AppStorage;

/**
 * Transcode the file on background
 */
public class TranscodeTask extends AsyncTask<String, Boolean, Boolean> {

    BooleanCallback callback;

    final TranscodingStatus status;

    public TranscodeTask(TranscodingStatus status, BooleanCallback callback) {
        super();
        this.status = status;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return transcode(params);
    }

    protected Boolean transcode(final String... params) {

        String inputPath = params[0];
        final String videoPath = params[1];
        final String imagePath = params[2];

        FFmpeg ffmpeg = FFmpeg.getInstance(this.status.context);

        // The first -t 10 limits how much input is read and the second limits the video output;
        // the image output takes its own -frames:v 1, so it gets one frame from the same input.
        String commandStr = "-t 10 -i " + inputPath
                + " -t 10 -c:v copy -c:a copy -strict -2 -qp 26 -b:v 983k -preset ultrafast -movflags faststart -tune zerolatency -threads 0 " + videoPath
                + " -frames:v 1 " + imagePath;

        // The result reaches the caller only through callback. If a command is already running, the
        // callback hears false.
        try {
            ffmpeg.execute(commandStr, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    status.updateSelfieStatus(videoPath, AppStorage.STATUS_TRANSCODING );
                }


                @Override
                public void onProgress(String message) {}

                @Override
                public void onFailure(String message) {
                    callback.onResult(false);
                }

                @Override
                public void onSuccess(String message) {
                    // Grayscale conversion runs before the callback, so the caller sees the
                    // finished image.
                    AppStorage.toGrayscale( imagePath);
                    callback.onResult(true);
                }

                @Override
                public void onFinish() {
                    status.updateSelfieStatus(videoPath, AppStorage.STATUS_TRANSCODED );
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e){
            // FFmpeg is already running; the command is skipped
            callback.onResult(false);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onTranscodeFinished(success);
    }

    protected void onTranscodeFinished(Boolean success) {
    }
}
