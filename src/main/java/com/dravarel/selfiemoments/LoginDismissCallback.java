/*
 * Last step of the login chain: when image saving reports back, it closes the loading dialog,
 * starts MainActivity and finishes the login activity, whatever boolean it receives.
 */
package com.dravarel.selfiemoments;

import android.content.Intent;

import com.dravarel.selfiemoments.util.BooleanCallback;

class LoginDismissCallback implements BooleanCallback {

    final LoginActivity activity;

    LoginDismissCallback(LoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onResult(Boolean result) {

        activity.progressDialog.dismiss();

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
