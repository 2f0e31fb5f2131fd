/*
 * Supplies the HTTP client and JSON POST request that the login and selfie upload tasks send
 * through, and reports whether a network connection is active.
 */
package com.dravarel.selfiemoments.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkHelper {

	/* creates an http client */
	final HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 10 * 60 * 1000 ms is 600,000 ms, ten minutes, used both for connecting and for waiting
		// on data.
		final int CONNECTION_TIMEOUT = 10 * 60 * 1000;
		final int SO_TIMEOUT = 10 * 60 * 1000;
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// A new client on every call, so no connections are shared between requests.
		return new DefaultHttpClient(params);
	}

	/* creates a POST request with a json content-type header */
	final HttpPost createJsonPost(String url) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-type", "application/json");
		return post;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network yields false; a network that exists but is not yet connected also
		// yields false.
		if (ni == null) {
			return false;
		} else {
			return ni.isConnected();
		}
	}

}
