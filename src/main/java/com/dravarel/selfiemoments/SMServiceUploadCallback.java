/*
 * Ends the service's upload by sending SMService.RESULT_CODE with an empty bundle through the
 * service's ResultReceiver. The effects callback does nothing, and the boolean result is not
 * passed on.
 */
package com.dravarel.selfiemoments;

import android.os.Bundle;

import com.dravarel.selfiemoments.storage.DownloadCallback;

import org.json.JSONArray;

class SMServiceUploadCallback implements DownloadCallback {

    final SMService service;

    SMServiceUploadCallback(SMService service) {

        this.service = service;
    }

    @Override
    public void onEffectsLoaded(JSONArray effects) { }

    @Override
    public void onResult(Boolean result) {

        Bundle bundle = new Bundle();
        service.resultReceiver.send(SMService.RESULT_CODE, bundle);
    }
}
