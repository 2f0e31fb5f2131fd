/*
 * Builds the S3 client that the storage tasks share through static fields, along with the
 * application context they read resources from. Each construction replaces the static client,
 * using credentials and an endpoint read from string resources, and leaves the effects cache as it
 * is. It also turns an object stream into a UTF-8 string for the effects fetch.
 */
package com.dravarel.selfiemoments.storage;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.dravarel.selfiemoments.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * Sets up the shared S3 client.
 */
public class S3Manager  {

    public static Context appContext;
    private static String s3Key = null;
    private static String s3Secret = null;
    private static BasicAWSCredentials credentials = null;
    static AmazonS3Client s3Client = null;
    static JSONArray effectsCache = null;

    public S3Manager(Context context){
        appContext = context;
        s3Key 		= appContext.getResources().getString(R.string.s3_key);
        s3Secret 	= appContext.getResources().getString(R.string.s3_secret);
        credentials = new BasicAWSCredentials(s3Key, s3Secret);

        ClientConfiguration config = new ClientConfiguration();
        // Timeouts are in milliseconds, so 600*1000 allows ten minutes for connecting and for each
        // socket read.
        config.setConnectionTimeout(600*1000);
        config.setSocketTimeout(600*1000);
        config.setMaxErrorRetry(1000);
        s3Client	= new AmazonS3Client(credentials, config);
        s3Client.setEndpoint(appContext.getString(R.string.s3_endpoint));
    }

    final String readStreamToString(InputStream stream) throws IOException {
        return new String(readStreamBytes(stream), "UTF-8");
    }

    private byte[] readStreamBytes(InputStream stream) throws IOException {

        // Buffer the whole stream
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        // read returns -1 at end of stream; only bytesRead bytes are copied, since the last read
        // may fill the buffer partly.
        while ((bytesRead = stream.read(b)) != -1) {
            bos.write(b, 0, bytesRead);
        }
        return bos.toByteArray();
    }

}
