package com.dravarel.selfiemoments;

import com.dravarel.selfiemoments.storage.DownloadCallback;

import org.json.JSONArray;

/**
 * Shows the loaded effects list, and makes a downloaded effect the music of the next recording.
 */
class CameraEffectCallback implements DownloadCallback {

    final CameraPreviewActivity activity;
    final String effectPath;

    CameraEffectCallback(CameraPreviewActivity activity, String effectPath) {

        this.activity = activity;
        this.effectPath = effectPath;
    }

    @Override
    public void onEffectsLoaded(JSONArray effects) {

        activity.showEffects(effects);
    }

    @Override
    public void onResult(Boolean result) {

        if (result) {
            activity.musicPath = effectPath;
        }
    }
}
