/*
 * Posts a JSON selfie description to the server in the background and parses the JSON reply,
 * printing errors and yielding null on failure. onPostExecute forwards the reply on the UI thread
 * to onPostResult, which is empty here, so acting on the reply means overriding it.
 */
package com.dravarel.selfiemoments.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfieUploadTask extends AsyncTask<JSONObject, Void, JSONObject> {
	final NetworkHelper helper;
	private EmptyCallback callback;

	public SelfieUploadTask(NetworkHelper helper, EmptyCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	protected JSONObject doInBackground(JSONObject... jsons) {
		return postSelfie(jsons);
	}

	protected JSONObject postSelfie(JSONObject... jsons) {
		// Only the first argument is sent; calling with none throws.
		String json = jsons[0].toString();
		JSONObject jObj = null;
		// Built the same way as in LoginTask: ten-minute timeouts and a JSON content-type header.
		HttpClient httpClient = helper.createHttpClient();
		HttpPost post = helper
				.createJsonPost("https://www.photo-app.example/selfie");

		try {
			StringEntity se = new StringEntity(json, "UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));

			post.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			// Parsed whatever the HTTP status, as in LoginTask.
			String data = EntityUtils.toString(entity);
			jObj = new JSONObject(data);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	protected void onPostExecute(JSONObject json) {
		// Receives null when the upload or parsing failed.
		onPostResult(json);
	}

	protected void onPostResult(JSONObject result) {
	}
}
