/*
 * Drives the Facebook login screen: UiLifecycleHelper forwards each activity lifecycle event to
 * the Facebook session, and LoginSessionCallback routes session changes back to
 * onSessionStateChanged. Once the session opens, a loading dialog appears and a chain of
 * asynchronous callbacks runs. LoginUserCallback packs the user into JSON for LoginTask, then
 * LoginProfileCallback stores the profile and starts ImageSaveTask. Last, LoginDismissCallback
 * closes the dialog and opens MainActivity. The callbacks share this activity's package-private
 * networkHelper, progressDialog, loginCallback and profileCallback fields.
 */
package com.dravarel.selfiemoments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.dravarel.selfiemoments.util.AppStorage;
import com.dravarel.selfiemoments.util.BooleanCallback;
import com.dravarel.selfiemoments.util.JsonCallback;
import com.dravarel.selfiemoments.util.NetworkHelper;

import java.util.Arrays;

/**
 * @Class LoginActivity
 * @brief Activity that handles authentication tasks.
 * */
public class LoginActivity extends Activity {

    private UiLifecycleHelper uiLifecycleHelper;
    /**
     * Stays null until setupLoginButton runs in onCreate, and LoginUserCallback and
     * LoginProfileCallback both require it.
     */
    NetworkHelper networkHelper = null;
    ProgressDialog progressDialog;
    private Session.StatusCallback sessionCallback = new LoginSessionCallback(this);
    BooleanCallback loginCallback = new LoginDismissCallback(this);
    JsonCallback profileCallback = new LoginProfileCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The helper is built with sessionCallback, so session changes reach
        // onSessionStateChanged, and it must receive onCreate before the lifecycle forwarding
        // below.
        uiLifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);

        setupLoginButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    /**
     * Only an opened state starts work, passing the session's access token into the profile fetch;
     * a closed state does nothing here.
     */
    final void onSessionStateChanged(final Session session, final SessionState state, Exception exception) {

        if (state.isOpened()) {

            fetchUserProfile(session.getAccessToken());

        } else if (state.isClosed()) {

        }
    }

    private void setupLoginButton() {

        networkHelper = new NetworkHelper();

        LoginButton login = (LoginButton) findViewById(R.id.authButton);
        // Read permissions are set on the login button, so the login requests the public profile,
        // email and friend list.
        login.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void fetchUserProfile(final String token) {

        // LoginDismissCallback dismisses the dialog.
        progressDialog = ProgressDialog.show(LoginActivity.this, "", AppStorage.getStringResource(LoginActivity.this, "loading"), true);

        // Requests the current user from the active session; the token is carried along in
        // LoginUserCallback for the later login request.
        Request.newMeRequest(Session.getActiveSession(), new LoginUserCallback(this, token)).executeAsync();
    }
}
