/*
 * Stand-in for the Facebook SDK 3.x FacebookDialog (a social service, not rebuilt here): present()
 * starts the share dialog as an activity for result, with the action type and the action's
 * properties in its intent; the result's extras tell how the dialog ended.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.OpenGraphAction;

import java.util.Map;

public class FacebookDialog {

    public static final String ACTION_PLATFORM = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String EXTRA_ACTION_TYPE = "com.facebook.platform.extra.ACTION_TYPE";
    public static final String EXTRA_PREVIEW_PROPERTY_NAME = "com.facebook.platform.extra.PREVIEW_PROPERTY_NAME";
    public static final String EXTRA_ACTION = "com.facebook.platform.extra.ACTION";
    public static final String EXTRA_DID_COMPLETE = "com.facebook.platform.extra.DID_COMPLETE";
    public static final String EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
    public static final String EXTRA_POST_ID = "com.facebook.platform.extra.POST_ID";
    public static final String EXTRA_ERROR = "com.facebook.platform.status.ERROR_TYPE";
    static final int REQUEST_CODE = 0xface;

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {

        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class OpenGraphActionDialogBuilder {

        private final Activity activity;
        private final Intent intent = new Intent(ACTION_PLATFORM);

        public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String actionType,
                                            String previewPropertyName) {
            this.activity = activity;
            Bundle properties = new Bundle();
            for (Map.Entry<String, Object> property : action.asMap().entrySet()) {
                // Every value is flattened to its String.valueOf text, so a null becomes "null".
                // This stub also never checks that the action holds the preview property, which
                // the Facebook SDK's builder requires.
                properties.putString(property.getKey(), String.valueOf(property.getValue()));
            }
            intent.putExtra(EXTRA_ACTION_TYPE, actionType);
            intent.putExtra(EXTRA_PREVIEW_PROPERTY_NAME, previewPropertyName);
            intent.putExtra(EXTRA_ACTION, properties);
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        // Every dialog uses the one fixed request code, so UiLifecycleHelper matches a result to
        // its pending call by that code alone.
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean(EXTRA_DID_COMPLETE, false);
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }

    public static String getNativeDialogPostId(Bundle result) {
        return result.getString(EXTRA_POST_ID);
    }
}
