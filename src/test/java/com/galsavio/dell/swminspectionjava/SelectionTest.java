/*
 * Tests the place picker, where four text views open MaterialDialog lists for district, division,
 * mandal and panchayat. Each list is narrowed by the level picked above it, and picking a
 * panchayat stores all four codes in the session and starts MainActivity. start seeds the session
 * from a login reply before building Selection. open sends a touch-down to a view and returns the
 * newest dialog, and pick clicks the named item and then the positive button.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private Selection start(String reply) throws Exception {
        // The login reply has to be stored before the screen is built, since the userlevel and
        // preset levels in it decide which pickers show.
        session.createLoginSession(new JSONObject(reply));
        return Robolectric.buildActivity(Selection.class).setup().get();
    }

    private static MaterialDialog open(Activity activity, int id) {
        // A single ACTION_DOWN at (5,5) opens the list. Idling lets the dialog appear before
        // getLatestDialog is read.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog dialog, String name) {
        ViewGroup list = dialog.getRecyclerView();
        // The row is found by the position of its name in getItems, so the first match wins if a
        // name repeats.
        list.getChildAt(dialog.getItems().indexOf(name)).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void officerPicksPlaceDownToPanchayat() throws Exception {
        Selection selection = start("{\"username\":\"officer\",\"userlevel\":\"1\",\"district\":\"\",\"division\":\"\",\"mandal\":\"\",\"panchayat\":\"\"}");
        pick(open(selection, R.id.TvDistName), "Guntur");
        assertEquals("Guntur", ((TextView) selection.findViewById(R.id.TvDistName)).getText().toString());
        // "Guntur" is the name of both a district and one of its divisions.
        pick(open(selection, R.id.TvDivName), "Guntur");
        pick(open(selection, R.id.TvMandal), "Pedakakani");
        pick(open(selection, R.id.TvPanchayat), "Nambur");
        // Each code extends its parent's: district 1, division 11, mandal 111, panchayat 1111.
        assertEquals("1", session.getStrVal("district"));
        assertEquals("11", session.getStrVal("division"));
        assertEquals("111", session.getStrVal("mandal"));
        assertEquals("1111", session.getStrVal("panchayat"));
        assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachListFollowsTheLevelPickedAboveIt() throws Exception {
        Selection selection = start("{\"username\":\"officer\",\"userlevel\":\"1\",\"district\":\"\",\"division\":\"\",\"mandal\":\"\",\"panchayat\":\"\"}");
        pick(open(selection, R.id.TvDistName), "Guntur");
        pick(open(selection, R.id.TvDivName), "Guntur");
        pick(open(selection, R.id.TvMandal), "Pedakakani");
        // Dismissing without a choice leaves the panchayat unpicked, so no activity starts before
        // the district is changed.
        open(selection, R.id.TvPanchayat).dismiss();
        // Picking another district must rebuild the division, mandal and panchayat lists from the
        // new choice.
        pick(open(selection, R.id.TvDistName), "Krishna");
        MaterialDialog divisions = open(selection, R.id.TvDivName);
        assertEquals(List.of("Vijayawada", "Machilipatnam"), divisions.getItems());
        pick(divisions, "Machilipatnam");
        MaterialDialog mandals = open(selection, R.id.TvMandal);
        assertEquals(List.of("Machilipatnam", "Pedana"), mandals.getItems());
        pick(mandals, "Pedana");
        assertEquals(List.of("Pedana", "Kaptanapalem"), open(selection, R.id.TvPanchayat).getItems());
        // The mandal code follows the latest pick: Pedana gives "222".
        assertEquals("222", session.getStrVal("mandal"));
    }

    @Test
    public void levelsFixedAtLoginAreHidden() throws Exception {
        // A user at level 5 with district and division already set sees those two views hidden.
        // Mandal and panchayat come as the text "null" and stay pickable, and the mandal list is
        // built from division 11.
        Selection selection = start("{\"username\":\"divisional\",\"userlevel\":\"5\",\"district\":\"1\",\"division\":\"11\",\"mandal\":\"null\",\"panchayat\":\"null\"}");
        assertEquals(View.GONE, selection.findViewById(R.id.TvDistName).getVisibility());
        assertEquals(View.GONE, selection.findViewById(R.id.TvDivName).getVisibility());
        assertEquals(View.VISIBLE, selection.findViewById(R.id.TvMandal).getVisibility());
        assertEquals(View.VISIBLE, selection.findViewById(R.id.TvPanchayat).getVisibility());
        assertEquals(List.of("Pedakakani", "Tadikonda"), open(selection, R.id.TvMandal).getItems());
    }

    @Test
    public void signOutClearsSessionAndOpensLogin() throws Exception {
        Selection selection = start("{\"username\":\"officer\",\"userlevel\":\"1\",\"panchayat\":\"\"}");
        // Sign-out leaves the session logged out with username read back as "", and opens Login.
        shadowOf(selection).clickMenuItem(R.id.sign_out);
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getStrVal("username"));
        assertEquals(Login.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }
}
