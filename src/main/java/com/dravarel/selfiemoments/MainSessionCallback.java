/*
 * Forwards each Facebook session status change, with its session, state and exception as given, to
 * the MainActivity it was created with.
 */
package com.dravarel.selfiemoments;

import com.facebook.Session;
import com.facebook.SessionState;

class MainSessionCallback implements Session.StatusCallback {

    final MainActivity activity;

    MainSessionCallback(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void call(final Session session, final SessionState state, final Exception exception) {

        activity.onSessionStateChanged(session, state, exception);
    }
}
