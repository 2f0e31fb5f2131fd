/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (a sign-in service, not rebuilt here): while
 * its activity lives, its callback hears every session change, and it hands the share dialog's
 * result to a FacebookDialog.Callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    final Activity activity;
    final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.liveHelpers.add(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.liveHelpers.remove(this);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Sign-in here happens in this process, so no result comes back for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || call.getRequestCode() != requestCode) {
            return;
        }
        pendingCall = null;
        Bundle result = (data == null || data.getExtras() == null) ? new Bundle() : data.getExtras();
        if (result.containsKey(FacebookDialog.EXTRA_ERROR)) {
            dialogCallback.onError(call, new Exception(result.getString(FacebookDialog.EXTRA_ERROR)), result);
        } else {
            dialogCallback.onComplete(call, result);
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }
}
