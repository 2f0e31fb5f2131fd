/*
 * Launches StartActivity with a launcher intent, idles the main looper, then builds whichever
 * activity it started and prints that screen's name and its visible text. Nothing is asserted; the
 * output is the whole result.
 */
package com.dravarel.selfiemoments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README, not a test: launches StartActivity as Android would (with the S3
 * stand-in running), lets its start run and prints the screen the app lands on.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Same half-second idle as the tests, so the hand-over to the next screen has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth-first in child order. A TextView, including a Button, prints its
     * text; any other view prints its content description if it has one, so labelled image views
     * still show.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        // Checked apart from the branches above, so a container with a content description is
        // printed and its children are visited as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
