/*
 * Robolectric tests of MainActivity, the dashboard, for a logged-in inspector whose session is
 * created before each test. They check that each of the twelve tiles starts its module's screen,
 * and that a tile shows its green drawable once its module holds data. They also check that
 * sign-out is refused while offline Realm rows exist, and that otherwise it clears the whole
 * session and returns to Login.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.CattleDung.Cattle_Main;
import com.galsavio.dell.swminspectionjava.DoortoDoor.Door_Main;
import com.galsavio.dell.swminspectionjava.DryWaste.DryWaste_Main;
import com.galsavio.dell.swminspectionjava.Facilities.Facilities_Main;
import com.galsavio.dell.swminspectionjava.GarbageHeaps.Garbage_Main;
import com.galsavio.dell.swminspectionjava.Nadaps.Nadaps_Main;
import com.galsavio.dell.swminspectionjava.Procurement.Procurement_Main;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.ShedderInsulator.Shedder_Main;
import com.galsavio.dell.swminspectionjava.SurveyDone.Survey_Main;
import com.galsavio.dell.swminspectionjava.VermiCompost.Compost_Main;
import com.galsavio.dell.swminspectionjava.VermiSeeding.Seeding_Main;
import com.galsavio.dell.swminspectionjava.Watchman.Watchman_Main;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // Every value in this reply is stored as a string, and isLoggedIn becomes true.
        session.createLoginSession(new JSONObject().put("username", "inspector").put("userlevel", "2").put("panchayat", "1111"));
    }

    @Test
    public void eachTileOpensItsModule() {
        Object[][] tiles = {{R.id.ImgGarbage, Garbage_Main.class}, {R.id.ImgCattle, Cattle_Main.class},
                {R.id.ImgDryWaste, DryWaste_Main.class}, {R.id.ImgDoortoDoor, Door_Main.class},
                {R.id.ImgNadap, Nadaps_Main.class}, {R.id.ImgVermiSeeding, Seeding_Main.class},
                {R.id.ImgProcurement, Procurement_Main.class}, {R.id.ImgCompost, Compost_Main.class},
                {R.id.ImgPolythene, Shedder_Main.class}, {R.id.ImgWatchman, Watchman_Main.class},
                {R.id.ImgAdditional, Facilities_Main.class}, {R.id.ImgSurveyDone, Survey_Main.class}};
        // A fresh MainActivity is built for each tile, so getNextStartedActivity sees only the one
        // intent that this click started.
        for (Object[] tile : tiles) {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tileTurnsGreenOnceItsModuleHoldsData() {
        // A module keyed on a stored index counts as filled even for "0", but not for an empty
        // string. Garbage counts as filled from a Realm row instead. Cattle has neither, so it
        // keeps its plain icon.
        session.storeVal("door_index", "0");
        session.storeVal("nadap_index", "");
        TestSupport.row(GarbageRealm.class);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.ic_doortodoor_green, drawableOf(main, R.id.ImgDoortoDoor));
        assertEquals(R.drawable.ic_garbage_green, drawableOf(main, R.id.ImgGarbage));
        assertEquals(R.drawable.ic_nadap, drawableOf(main, R.id.ImgNadap));
        assertEquals(R.drawable.ic_cattle, drawableOf(main, R.id.ImgCattle));
    }

    @Test
    public void signOutIsRefusedWhileOfflineRowsExist() {
        // A single Cattle row in Realm is enough to block sign-out.
        TestSupport.row(CattleRealm.class);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signOut(main);
        // The refusal is only a toast: no confirmation dialog opens and the session stays.
        assertEquals("ఆఫ్లైన్ డేటా ఉంది, దయచేసి మాడ్యూల్ పూర్తిచేయండి", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void signOutConfirmedLogsOutToLogin() {
        // Session values alone, unlike Realm rows, do not block sign-out; sign-out wipes them.
        session.storeVal("door_index", "1");
        session.storeVal("compost_kgs", "25");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signOut(main);
        // The user is still logged in at this point, because logging out waits for the dialog's
        // positive button.
        assertTrue(session.isLoggedIn());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the main-looper tasks queued by the click before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.isLoggedIn());
        // Even the panchayat key from the login reply is gone, since logoutUser clears the whole
        // preferences file.
        assertFalse(session.hasVal("door_index") || session.hasVal("compost_kgs") || session.hasVal("panchayat"));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drives the options menu as the framework would: fill a MenuBuilder, select the sign_out
     * item, then run queued main-looper tasks so that any toast or dialog is shown.
     */
    private void signOut(Activity main) {
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.sign_out));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads back which drawable resource the ImageView was given, so icons are compared as
     * resource ids.
     */
    private static int drawableOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
