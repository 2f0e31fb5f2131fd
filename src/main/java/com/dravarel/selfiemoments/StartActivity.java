/*
 * Launch screen that decides where the app starts. An inbound App Link just closes it. Otherwise
 * it loads the FFmpeg binary and then opens MainActivity when a Facebook session is open or can be
 * opened from cache, or LoginActivity when none can.
 */
package com.dravarel.selfiemoments;

import bolts.AppLinks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.Session;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Uri uri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (uri != null) {
            handleUri(uri.toString());
        }else{
            initFfmpeg();
        }
    }

    private void handleUri(String uri){
        finish();
    }

    private void initFfmpeg(){

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so the session check runs either
                    // way, 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkSession();
                        }
                    }, 500);
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by this device; the start goes on without it
            checkSession();
        }

    }

    /**
     * Uses the active session, or else one opened from the token cache. A session that exists but
     * is not opened counts as logged out.
     */
    final void checkSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }
        if ((session != null) && (session.isOpened())) {
            openMain();
        }else {
            openLogin();
        }
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Tells MainActivity that it was reached from the app's own start screen.
        intent.putExtra("com.dravarel.selfiemoments.extra.IS_FROM_APP_OPEN", true);
        startActivity(intent);
        finish();
    }
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

    }
}
