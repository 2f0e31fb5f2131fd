/*
 * Receives a parsed JSON reply, which LoginTask passes as null on failure.
 */
package com.dravarel.selfiemoments.util;

import org.json.JSONObject;

public interface JsonCallback {
	void onResponse(JSONObject json);
}
