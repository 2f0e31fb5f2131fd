/*
 * Handles the login server's profile response. It stores the JSON with AppStorage, reads the
 * profile picture and cover URLs from it, and hands them to ImageSaveTask, whose completion goes
 * to the activity's loginCallback.
 */
package com.dravarel.selfiemoments;

import com.dravarel.selfiemoments.util.AppStorage;
import com.dravarel.selfiemoments.util.ImageSaveTask;
import com.dravarel.selfiemoments.util.JsonCallback;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class LoginProfileCallback implements JsonCallback {

    final LoginActivity activity;

    LoginProfileCallback(LoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {

        // A failed login request ends the flow here and closes the loading dialog.
        if (data == null) {
            activity.progressDialog.dismiss();
            return;
        }

        // Storing happens before the URLs are read, so the profile is kept even when a URL key is
        // missing.
        AppStorage.setUserData(activity, data);

        String coverUrl = null, picUrl = null;

        // If "profile_pic" is missing both URLs stay null, and if only "cover" is missing picUrl
        // is set and coverUrl stays null; the task still runs with those values.
        try {
            picUrl = data.getString("profile_pic");
            coverUrl = data.getString("cover");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Throws if setupLoginButton has not created networkHelper.
        ImageSaveTask imageSaveTask = new ImageSaveTask(Objects.requireNonNull(activity.networkHelper), activity.loginCallback);
        imageSaveTask.execute(picUrl, coverUrl);
    }
}
