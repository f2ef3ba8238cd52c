/*
 * Shows the splash layout for one second, then routes by session state. A session that is not
 * logged in goes to Login. A logged-in session with a usable stored panchayat goes to
 * MainActivity, and any other logged-in session goes to Selection. The Handler is a field so
 * onDestroy can cancel the pending route.
 */
package com.galsavio.dell.swminspectionjava;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before the route check runs.
     */
    private static int SPLASH_TIME_OUT = 1000;
    private SessionManager session;
    /**
     * Created during construction on the main thread, so the delayed Runnable runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        session = new SessionManager(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session.isLoggedIn()) {
                    // A stored panchayat other than "", "0" or "null" means selection is complete.
                    // Without one, the user goes back to Selection.
                    if (!session.getStrVal("panchayat").equalsIgnoreCase("") && !session.getStrVal("panchayat").equalsIgnoreCase("null") && !session.getStrVal("panchayat").equalsIgnoreCase("0")) {
                        finish();
                        startActivity(new Intent(Splash.this, MainActivity.class));
                    } else {
                        finish();
                        startActivity(new Intent(Splash.this, Selection.class));
                    }
                } else {
                    Intent i = new Intent(Splash.this, Login.class);
                    startActivity(i);
                }
                // The Login branch relies on this call to close the splash; the other branches
                // have already called finish.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends opens no screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
