/*
 * Robolectric tests of the Login screen against SwmServer, a local server backed by a temporary
 * folder. They cover an inspector login that stores the reply and opens MainActivity, and a
 * refused login whose message shows in popAlert before an officer login goes to Selection. They
 * also cover the local checks that stop any request (blank fields, no network, missing
 * permissions) and the immediate redirect of a user who is already logged in.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SwmServer server;
    /**
     * Reads the same preferences file that the activity writes, so the checks see what Login
     * stored.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Fills both fields, taps the button and runs queued main-looper tasks. Server replies arrive
     * later, which is why the network tests also call waitFor.
     */
    private static void logIn(Login login, String username, String password) {
        ((TextView) login.findViewById(R.id.TvUsername)).setText(username);
        ((TextView) login.findViewById(R.id.TvPassword)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void inspectorLogsInToDashboard() throws Exception {
        // device() is needed before logging in; missingPermissionsSendNoRequest shows that without
        // it the permission check stops the login.
        TestSupport.device();
        server = TestSupport.server(tmp.getRoot());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, "inspector", "insp123");
        // peek, rather than get, leaves the intent in place for next() to read.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(session.isLoggedIn());
        // These values come from the server's reply, each stored under its own key.
        assertEquals("1111", session.getStrVal("panchayat"));
        assertEquals("2", session.getStrVal("userlevel"));
    }

    @Test
    public void serverRefusalShowsItsErrorThenOfficerGoesToSelection() throws Exception {
        TestSupport.device();
        server = TestSupport.server(tmp.getRoot());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, "officer", "wrong");
        TestSupport.waitFor(() -> login.popAlert.isShowing());
        // The server's error text is shown as sent, and nothing is stored in the session.
        assertEquals("Invalid username or password", login.popAlert.getContentView().getText().toString());
        assertFalse(session.isLoggedIn());

        login.popAlert.getActionButton(DialogAction.POSITIVE).performClick();
        logIn(login, "officer", "off123");
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A userlevel of "1" from the officer's reply leads to Selection instead of the dashboard.
        assertEquals(Selection.class.getName(), next(login));
        assertEquals("1", session.getStrVal("userlevel"));
    }

    @Test
    public void emptyFieldsAndOfflineShowPopups() {
        TestSupport.device();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A username of a single space counts as empty, so the field is trimmed before the check.
        logIn(login, " ", "insp123");
        assertTrue(login.popAlert.isShowing());
        assertEquals("Username Cannot be empty", login.popAlert.getContentView().getText().toString());
        logIn(login, "inspector", "");
        assertEquals("Password Cannot be empty", login.popAlert.getContentView().getText().toString());

        // With no active network the alert title becomes Connectivity Issues and no ProgressDialog
        // opens, so no request was started.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "inspector", "insp123");
        assertEquals("Connectivity Issues", login.popAlert.getTitleView().getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void missingPermissionsSendNoRequest() {
        // device() is not called here, so permissions are not granted. A toast asks for them and a
        // permission request is made instead of a login.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, "inspector", "insp123");
        assertEquals("Please Grant required app permissions!!", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(login).getLastRequestedPermission());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void loggedInUserIsRoutedOnAtOnce() throws Exception {
        // With userlevel "1" and an empty panchayat, Login finishes inside onCreate and goes to
        // Selection. After a panchayat is stored, the same user goes straight to MainActivity.
        session.createLoginSession(new JSONObject("{\"userlevel\":\"1\",\"panchayat\":\"\"}"));
        Login login = Robolectric.buildActivity(Login.class).create().get();
        assertTrue(login.isFinishing());
        assertEquals(Selection.class.getName(), next(login));
        session.storeVal("panchayat", "1111");
        login = Robolectric.buildActivity(Login.class).create().get();
        assertEquals(MainActivity.class.getName(), next(login));
    }
}
