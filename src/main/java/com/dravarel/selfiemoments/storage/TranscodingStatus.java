/*
 * Records the path and status code of the selfie being transcoded in the app's stored selfie data,
 * starting a new JSON object when none is saved. Each call overwrites both keys, so only the
 * latest selfie and status are kept.
 */
package com.dravarel.selfiemoments.storage;

import android.content.Context;
import android.util.Log;

import com.dravarel.selfiemoments.util.AppStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class TranscodingStatus {

    Context context;

    public TranscodingStatus(Context context){
        this.context = context;
    }

    public void updateSelfieStatus(String selfiePath, Integer status) {
        JSONObject data = AppStorage.getSelfiesData(this.context);
        if (data == null) {
            data = new JSONObject();
        }
        try {
            data.put("selfiePath", selfiePath);
            data.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("setTranscodingSelfie", "setTranscodingSelfie: " + status);
        AppStorage.setSelfiesData(this.context, data);
    }

}
