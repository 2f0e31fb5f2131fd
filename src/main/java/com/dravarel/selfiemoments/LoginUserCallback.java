/*
 * Receives the Graph "me" result. It packs the user id, name and access token into a JSON object
 * and sends it to LoginTask, whose response goes to the activity's profileCallback.
 */
package com.dravarel.selfiemoments;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.dravarel.selfiemoments.util.LoginTask;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class LoginUserCallback implements Request.GraphUserCallback {

    final LoginActivity activity;
    final String token;

    LoginUserCallback(LoginActivity activity, String token) {

        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {

        // A null user (the request failed) ends the flow here and closes the loading dialog.
        if (user != null) {

            JSONObject userData = new JSONObject();

            // A null value leaves that key out, since JSONObject.put removes the key for null; if
            // a put throws, the later keys are skipped and the partial object is still sent.
            try {
                userData.put("id", user.getId());
                userData.put("name", user.getName());
                userData.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Fails with an exception if setupLoginButton has not yet created networkHelper.
            LoginTask loginTask = new LoginTask(Objects.requireNonNull(activity.networkHelper), activity.profileCallback);
            loginTask.execute(userData);
        } else {
            activity.progressDialog.dismiss();
        }
    }
}
