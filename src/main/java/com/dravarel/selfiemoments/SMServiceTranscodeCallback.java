/*
 * Chains transcoding to uploading: when TranscodeTask reports back, it calls the service's
 * startUpload whatever boolean it receives.
 */
package com.dravarel.selfiemoments;

import com.dravarel.selfiemoments.storage.BooleanCallback;

class SMServiceTranscodeCallback implements BooleanCallback {

    final SMService service;

    SMServiceTranscodeCallback(SMService service) {

        this.service = service;
    }

    @Override
    public void onResult(Boolean result) {

        service.startUpload();
    }
}
