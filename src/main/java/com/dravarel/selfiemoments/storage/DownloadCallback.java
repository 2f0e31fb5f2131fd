/*
 * Receives transfer outcomes via onResult and the fetched effects via onEffectsLoaded.
 */
package com.dravarel.selfiemoments.storage;

import org.json.JSONArray;

public interface DownloadCallback {
    void onResult(Boolean result);
    void onEffectsLoaded(JSONArray returnEffects);
}
