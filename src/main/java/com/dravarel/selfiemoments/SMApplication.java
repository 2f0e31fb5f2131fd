/*
 * Application class that starts ACRA crash reporting when the process starts. The annotation makes
 * a crash show a toast and limits reports to the app version, Android version, phone model, custom
 * data, stack trace and logcat.
 */
package com.dravarel.selfiemoments;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	mailTo = "crash.reports@mail.example",
	resToastText = R.string.crash_toast_text,
	mode = ReportingInteractionMode.TOAST,
	formKey = "",
	customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT}
	)
public class SMApplication extends Application {
	
	private static Context appContext = null;
	
	@Override
    public void onCreate() {
		
		// ACRA is initialized before super.onCreate, so reporting is active for the rest of
		// application startup.
		ACRA.init(this);
        super.onCreate();
    }
}
