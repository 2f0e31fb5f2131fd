/*
 * Loads the list of audio effects as a JSON array from the S3 bucket, choosing the file by the
 * app's language string, and passes it to the callback's onEffectsLoaded on the main thread. The
 * parsed array is kept in the static S3Manager.effectsCache, so later tasks return it without a
 * network call. S3Manager must have been constructed first, since the client and the context come
 * from its static fields.
 */
package com.dravarel.selfiemoments.storage;

import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.dravarel.selfiemoments.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Load the audio effects list on background
 */
public class FetchEffectsTask extends AsyncTask<Void, Void, JSONArray> {

    private DownloadCallback callback;

    final S3Manager manager;

    public FetchEffectsTask(S3Manager manager, DownloadCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return fetchEffects(params);
    }

    protected JSONArray fetchEffects(Void... params) {

        if (S3Manager.effectsCache == null) {

            // For example, a language string of fr gives the key audio_effects/fr.json.
            String effectsUrl	= "audio_effects/" + S3Manager.appContext.getResources().getString(R.string.language) + ".json";
            GetObjectRequest getRequest = new GetObjectRequest("smsp", effectsUrl);

            JSONArray audioEffects = null;
            try {
                S3Object object 		= S3Manager.s3Client.getObject(getRequest);
                String s3Data 	= this.manager.readStreamToString(object.getObjectContent());
                audioEffects 	= new JSONArray(s3Data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (AmazonClientException e) {
                e.printStackTrace();
            }
            // On a fetch, read or parse failure this stays null, so the next call fetches again.
            S3Manager.effectsCache = audioEffects;

        }

        return S3Manager.effectsCache;
    }

    @Override
    protected void onPostExecute(JSONArray audioEffects) {
        deliverEffects(audioEffects);
    }

    /**
     * audioEffects is null when the fetch or the parse failed, and the callback receives that
     * null.
     */
    protected void deliverEffects(JSONArray audioEffects) {
        callback.onEffectsLoaded(audioEffects);
    }
}
