/*
 * Uploads a recorded video and its image under the selfies/ prefix of the S3 bucket on a
 * background thread and reports to the callback's onResult. execute takes the video path, then the
 * image path. The background thread blocks until the transfer ends, then shuts down its
 * TransferManager.
 */
package com.dravarel.selfiemoments.storage;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.MultipleFileUpload;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Upload the files on background
 */
public class UploadFilesTask extends AsyncTask<Object, Boolean, Boolean> {

    private DownloadCallback callback;

    final S3Manager manager;

    public UploadFilesTask(S3Manager manager, DownloadCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return uploadFiles(params);
    }

    protected Boolean uploadFiles(Object... params) {

        File video = new File((String) params[0]);
        File image = new File((String) params[1]);
        String videoName = "selfies/" + video.getName();
        String imageName = videoName.replace(".mp4", ".jpg");

        ArrayList<File> fileArrList = new ArrayList<File>();
        fileArrList.add(image);
        fileArrList.add(video);

        TransferManager tm = new TransferManager( S3Manager.s3Client );

        // Each object key is selfies/ plus the file's path relative to the video's folder.
        MultipleFileUpload upload = tm.uploadFileList("smsp", "selfies/",
                video.getParentFile(), fileArrList);

        Log.d("getProgress start:", String.valueOf(upload.getProgress().getBytesTransfered()));
        upload.addProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                Log.d("getProgress progressChanged", String.valueOf(progressEvent.getBytesTransferred()));
                if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE
                        || progressEvent.getEventCode() != ProgressEvent.FAILED_EVENT_CODE) {

                }
            }
        });

        try {
            // Blocks until the transfer ends; an interrupt ends the wait early.
            upload.waitForCompletion();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Ends this run's transfer threads; the shared client stays open.
        tm.shutdownNow(false);

        // The result is true whenever this point is reached, including after an interrupted wait.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        onUploaded(downloaded);
    }

    /**
     * Runs on the main thread with the value from uploadFiles.
     */
    protected void onUploaded(Boolean uploaded) {
        Log.d("getProgress END:", uploaded.toString());
        callback.onResult(uploaded);
    }

}
