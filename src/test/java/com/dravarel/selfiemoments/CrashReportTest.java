/*
 * Checks that an exception handed to ACRA shows the crash toast and then starts an email send
 * intent to the crash report address. ACRA is first reset to a fresh-process state, then the app
 * is created again.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CrashReportTest extends AppTest {

    @Test
    public void handledExceptionToastsAndMailsReport() throws Exception {
        // ACRA keeps the first application of this JVM: start it as a fresh process would.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        // Both static fields are cleared so that app.onCreate sets ACRA up again for this
        // application.
        ReflectionHelpers.setStaticField(ACRA.class, "configProxy", null);
        app.onCreate();

        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
        Intent[] mail = new Intent[1];
        // The mail intent comes after the toast and is not started at once, so the test polls for
        // it.
        waitFor(() -> (mail[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertArrayEquals(new String[] {"crash.reports@mail.example"}, mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
