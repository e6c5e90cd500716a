/*
 * Runs the start test and dumps the screen it reaches. start launches the app, prints the visible
 * text views of the first activity, and optionally signs in with the login system property. It
 * then prints either the next activity's views or the reason the app stayed on the login screen.
 */
package com.dalnenex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric: starts the backend stand-in, points the
 * gateway setting at it, resolves the launcher activity from the manifest, launches it and prints
 * the texts of the views the screen shows.
 * Run: mvn -q test-compile exec:exec@start [-Dlogin=USER,password,cid] (signs in and shows the next screen)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * JUnitCore runs the Robolectric test from an ordinary main method. The exit code is 0 on
     * success and 1 on any failure, after the traces are printed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity screen = TestSupport.launch().get();
        print(screen);
        String login = System.getProperty("login", "");
        if (login.isEmpty()) return;
        // The value is split into at most three fields, so the company ID may contain commas. A
        // value with fewer than two commas, such as "ann,pw", makes the fields[2] read below
        // throw.
        String[] fields = login.split(",", 3);
        Intent next = TestSupport.signIn(screen, fields[0], fields[1], fields[2], false);
        // With no next intent, the answer is an alert's message when the latest dialog is an
        // AlertDialog, and otherwise the text of the latest toast.
        if (next == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Still on the login screen" + (dialog instanceof AlertDialog
                    ? ": " + shadowOf((AlertDialog) dialog).getMessage() : ", toast: " + ShadowToast.getTextOfLatestToast()));
        } else {
            // The next activity is built from the intent's component class, the same way launch
            // builds the launcher activity.
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown is skipped together with all of its children.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            // A name is printed only for ids at or above 0x7f000000; views without an id, or with
            // lower ids, print none.
            String id = view.getId() == View.NO_ID || view.getId() < 0x7f000000 ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            CharSequence text = ((TextView) view).getText();
            // Empty text falls back to the content description when there is one; otherwise the
            // empty text is printed.
            System.out.println("[" + view.getClass().getSimpleName() + id + "] " + (text.length() == 0 && view.getContentDescription() != null
                    ? view.getContentDescription() : text));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
