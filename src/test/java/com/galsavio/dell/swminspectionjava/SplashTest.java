/*
 * Checks where the splash screen sends the user. It goes to Login with no session, to Selection
 * when the logged-in user's panchayat is empty, and to MainActivity when a panchayat is set. Each
 * test advances the main looper by one second before reading the next started activity, so any
 * start that the splash schedules within that time is seen.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Launches the app from the launcher activity that the manifest declares, as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    @SuppressWarnings("unchecked")
    public void launchGoesToLoginWhenLoggedOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, so the test follows whatever activity
        // is declared as the launcher rather than naming Splash.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named by the intent is loaded by reflection; the unchecked cast is why the
        // warning is suppressed.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchRoutesLoggedInUserByPanchayat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(context);
        // An empty panchayat sends even a logged-in user to Selection to pick a place.
        session.createLoginSession(new JSONObject("{\"username\":\"officer\",\"userlevel\":\"1\",\"panchayat\":\"\"}"));
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Selection.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Logging in again replaces the first session, and a fresh Splash is built to read the new
        // panchayat "1111".
        session.createLoginSession(new JSONObject("{\"username\":\"inspector\",\"userlevel\":\"2\",\"panchayat\":\"1111\"}"));
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
