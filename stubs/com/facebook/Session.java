/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt here): only the members
 * that the app calls, plus two stand-in-only calls that play the Facebook account of the device.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static String deviceAccountId;
    private static String deviceAccountName;
    /** The helpers of the activities that are alive; they hear every change of state. */
    static final List<UiLifecycleHelper> liveHelpers = new ArrayList<UiLifecycleHelper>();

    private SessionState state;
    private final String accessToken;
    private final String userId;
    private final String userName;

    private Session(SessionState state, String accessToken, String userId, String userName) {
        this.state = state;
        this.accessToken = accessToken;
        this.userId = userId;
        this.userName = userName;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Opens the session that the last sign-in kept, or returns null when none was kept. */
    public static Session openActiveSessionFromCache(Context context) {
        SharedPreferences cache = cache(context);
        if (cache.getString("token", null) == null) {
            return null;
        }
        activeSession = new Session(SessionState.OPENED, cache.getString("token", null),
                cache.getString("id", null), cache.getString("name", null));
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Stand-in only: the account this device is signed into Facebook with. */
    public static void setDeviceAccount(String id, String name) {
        deviceAccountId = id;
        deviceAccountName = name;
    }

    /** Stand-in only: signs the device out; the session closes and nothing stays kept. */
    public static void signOutDevice(Context context) {
        deviceAccountId = null;
        deviceAccountName = null;
        cache(context).edit().clear().commit();
        if (activeSession != null) {
            activeSession.state = SessionState.CLOSED;
        }
        notifyHelpers(context, activeSession);
    }

    /** A LoginButton click: signs the device's account in, or fails with none. */
    public static void logIn(Context context) {
        if (deviceAccountId == null) {
            notifyHelpers(context, new Session(SessionState.CLOSED, null, null, null));
            return;
        }
        activeSession = new Session(SessionState.OPENED, UUID.randomUUID().toString(),
                deviceAccountId, deviceAccountName);
        cache(context).edit().putString("token", activeSession.accessToken)
                .putString("id", deviceAccountId).putString("name", deviceAccountName).commit();
        notifyHelpers(context, activeSession);
    }

    /** The signed-in user, or null when this session isn't open. */
    GraphUser getUser() {
        if (!isOpened()) {
            return null;
        }
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setProperty("id", userId);
        user.setProperty("name", userName);
        return user;
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
    }

    private static void notifyHelpers(Context context, Session session) {
        for (UiLifecycleHelper helper : new ArrayList<UiLifecycleHelper>(liveHelpers)) {
            if (helper.callback != null
                    && helper.activity.getApplicationContext() == context.getApplicationContext()) {
                helper.callback.call(session, session == null ? SessionState.CLOSED : session.state, null);
            }
        }
    }
}
