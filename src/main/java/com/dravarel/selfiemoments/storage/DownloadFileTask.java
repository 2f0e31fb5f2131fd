/*
 * Downloads one object from the S3 bucket into a local file on a background thread and reports
 * whether it worked. execute takes the object key, then the target File; the result reaches the
 * callback's onResult on the main thread.
 */
package com.dravarel.selfiemoments.storage;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

/**
 * Download the file on background
 */
public class DownloadFileTask extends AsyncTask<Object, Boolean, Boolean> {

    private DownloadCallback callback;

    final S3Manager manager;

    public DownloadFileTask(S3Manager manager, DownloadCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return downloadFile(params);
    }

    protected Boolean downloadFile(Object... params) {

        File file = (File) params[1];
        GetObjectRequest getRequest = new GetObjectRequest("smsp", (String) params[0]);
        try {
            S3Manager.s3Client.getObject(getRequest, file);
        } catch (AmazonClientException e) {
            // A lost network or a missing key: the download failed.
            e.printStackTrace();
            return false;
        }

        // The call can complete and still leave no usable file, so the result is true only when
        // the file exists and can be read.
        return file.exists() && file.canRead();
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        onDownloaded(downloaded);
    }

    protected void onDownloaded(Boolean downloaded) {
        Log.d("async RETURNNNN", downloaded.toString());
        callback.onResult(downloaded);
    }


}
