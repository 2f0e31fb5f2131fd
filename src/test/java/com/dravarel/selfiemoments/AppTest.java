package com.dravarel.selfiemoments;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import s3.S3Server;

/** What every test plays as the host: a fresh process, the backend, S3, and waiting on the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackendShadow.class, instrumentedPackages = "org.apache.http")
public abstract class AppTest {

    Application app;
    S3Server s3;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        s3 = S3Server.start(app.getString(R.string.s3_endpoint));
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
        Session.signOutDevice(app);
        ReflectionHelpers.setStaticField(com.dravarel.selfiemoments.storage.S3Manager.class, "effectsCache", null);
        BackendShadow.replies.clear();
        BackendShadow.posted.clear();
    }

    @After
    public void stopS3() throws Exception {
        s3.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps the view that shows the word (its text or description), as a person would. */
    static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(found.get(0).performClick());
    }

    /** Waits until the AsyncTasks started so far have delivered their results. */
    static void waitForAsyncTasks() throws Exception {
        boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Runs ffmpeg as the test's own tool, to make media files. */
    static File ffmpeg(File out, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        command[command.length - 1] = out.getPath();
        out.getParentFile().mkdirs();
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            fail("ffmpeg failed");
        }
        return out;
    }
}
