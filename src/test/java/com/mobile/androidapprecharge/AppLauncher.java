/*
 * Spawns the backend from stubs/Backend.java as a separate JVM logging to target/backend.log, and
 * polls port 8085 until it accepts. It then runs the app under Robolectric with a stack of
 * activities, following each started intent and unwinding finished screens. The loop prints each
 * screen and stops when the top activity neither starts anything nor can be popped.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;

/** The program's start (not a test; README: "Start the app"). It does the host's part: starts the
 *  stand-in backend, installs the content providers the manifest declares, starts the MAIN/LAUNCHER
 *  activity and then each activity the app asks for, delivering results back, and prints each screen
 *  it reaches with its visible text. It stops when the screen on top waits for a user. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The JVM from java.home runs the source file directly; redirectErrorStream puts stderr
        // into the same log.
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Backend.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        try {
            // At most 100 tries 100 ms apart, about 10 seconds; if the port never opens, the
            // launch goes on anyway.
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
            Application app = RuntimeEnvironment.getApplication();
            PackageManager packageManager = app.getPackageManager();
            // Loads each provider class that the manifest lists by name, and creates it with its
            // ProviderInfo.
            for (ProviderInfo provider : packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
            // Used as a stack: push adds a screen on top and peek gives the current one.
            Deque<Activity> activities = new ArrayDeque<>();
            Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
            activities.push(start(launch));
            while (true) {
                Activity top = activities.peek();
                // getNextStartedActivityForResult consumes the request, so each started intent is
                // handled once even when it is not followed.
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                // An intent without a component targets outside the app; it is only printed and
                // the loop moves on.
                if (next != null && next.intent.getComponent() == null) {
                    System.out.println("== leaves the app: " + next.intent);
                } else if (next != null) {
                    activities.push(start(next.intent));
                } else if (top.isFinishing() && activities.size() > 1) {
                    activities.pop();
                    // Hands the finished screen's result code and data to the screen below, as
                    // Android would on return.
                    shadowOf(activities.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    TestBackend.settle();
                    print(activities.peek());
                } else {
                    // Nothing started and nothing to pop: the top screen waits for input.
                    break;
                }
            }
        } finally {
            // In finally, so the backend process ends even when the launch throws.
            backend.destroy();
        }
    }

    /**
     * A completed connect means the port accepts; any exception counts as not yet listening.
     */
    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 8085)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Resolves the activity from the intent's component class name and runs setup, so the
        // screen is created, resumed and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestBackend.settle();
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printText(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints every shown TextView with text, which includes
     * buttons and edit fields.
     */
    private static void printText(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
