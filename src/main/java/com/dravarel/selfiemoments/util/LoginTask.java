/*
 * Posts a JSON login body to the server in the background and hands the parsed JSON reply to a
 * callback on the UI thread. Encoding, network and parse errors are printed and turn into a null
 * result, so the callback must handle null.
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

public class LoginTask extends AsyncTask<JSONObject, Void, JSONObject> {
	final NetworkHelper helper;
	private JsonCallback callback;

	public LoginTask(NetworkHelper helper, JsonCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	protected JSONObject doInBackground(JSONObject... jsons) {
		return login(jsons);
	}

	protected JSONObject login(JSONObject... jsons) {
		// Only the first argument is sent; calling with none throws.
		String json = jsons[0].toString();

		// A fresh client per call, with the ten-minute timeouts set in NetworkHelper.
		HttpClient httpClient = helper.createHttpClient();
		HttpPost post = helper
				.createJsonPost("https://www.photo-app.example/login/app");

		JSONObject jObj = null;

		try {
			// The body is sent as UTF-8 text.
			StringEntity se = new StringEntity(json, "UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));

			post.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			// The body is parsed whatever the HTTP status, so an error reply that is valid JSON
			// still reaches the callback.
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
		// Null when any step in the try block failed.
		return jObj;
	}

	protected void onPostExecute(JSONObject json) {
		onLoginResult(json);
	}

	protected void onLoginResult(JSONObject json) {
		this.callback.onResponse(json);
	}

}
