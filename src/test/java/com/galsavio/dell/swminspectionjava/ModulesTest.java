/*
 * Drives each yes/no inspection screen through Robolectric and checks the answer code that the
 * screen writes into SessionManager once it starts MainActivity. answer builds a screen, clicks
 * the given radio buttons in order, and hands off to submit. submit clicks the submit button, runs
 * the main looper and returns the next started Intent. Every assertion then reads the stored value
 * back through the session built in setUp.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galsavio.dell.swminspectionjava.DoortoDoor.Door_Main;
import com.galsavio.dell.swminspectionjava.Facilities.Facilities_Main;
import com.galsavio.dell.swminspectionjava.Nadaps.Nadaps_Main;
import com.galsavio.dell.swminspectionjava.Procurement.Procurement_Main;
import com.galsavio.dell.swminspectionjava.VermiCompost.Compost_Main;
import com.galsavio.dell.swminspectionjava.VermiSeeding.Seeding_Main;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private SessionManager session;

    @Before
    public void setUp() {
        // Permissions and free external storage are registered before any screen is built in a
        // test.
        TestSupport.device();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void doorToDoorStoresNoPartAndYes() {
        // No stores "0" and Part stores "2". The third call clicks No and then Yes and gets "1",
        // so the last click in the group decides the stored answer.
        assertEquals("0", answer(Door_Main.class, R.id.BtnDoorSubmit, "door_index", R.id.RadioBtnNo));
        assertEquals("2", answer(Door_Main.class, R.id.BtnDoorSubmit, "door_index", R.id.RadioBtnPart));
        assertEquals("1", answer(Door_Main.class, R.id.BtnDoorSubmit, "door_index", R.id.RadioBtnNo, R.id.RadioBtnYes));
    }

    @Test
    public void nadapsStoresNoAndYes() {
        assertEquals("0", answer(Nadaps_Main.class, R.id.BtnNadapSubmit, "nadap_index", R.id.RadioBtnNo));
        assertEquals("1", answer(Nadaps_Main.class, R.id.BtnNadapSubmit, "nadap_index", R.id.RadioBtnNo, R.id.RadioBtnYes));
    }

    @Test
    public void vermiSeedingStoresNoAndYes() {
        assertEquals("0", answer(Seeding_Main.class, R.id.BtnSeedingSubmit, "vermi_seeding_index", R.id.RadioBtnNo));
        assertEquals("1", answer(Seeding_Main.class, R.id.BtnSeedingSubmit, "vermi_seeding_index", R.id.RadioBtnNo, R.id.RadioBtnYes));
    }

    @Test
    public void vermiCompostYesStoresTheKilograms() {
        // No radio button is clicked here, yet index "1" is expected below, so the screen's
        // starting choice yields 1.
        Activity compost = Robolectric.buildActivity(Compost_Main.class).setup().get();
        ((EditText) compost.findViewById(R.id.EtKgs)).setText("25");
        // A null Intent would throw here, so this line also proves that a screen was started.
        assertEquals(MainActivity.class.getName(), submit(compost, R.id.BtnCompostSubmit).getComponent().getClassName());
        assertEquals("1", session.getStrVal("compost_index"));
        assertEquals("25", session.getStrVal("compost_kgs"));
    }

    @Test
    public void vermiCompostRefusesNoKilogramsAndNoClearsThem() {
        // An empty entry and "0" are both refused. No activity starts (submit returns null), the
        // toast appears, and neither compost key is written.
        for (String kgs : new String[] {"", "0"}) {
            Activity compost = Robolectric.buildActivity(Compost_Main.class).setup().get();
            ((EditText) compost.findViewById(R.id.EtKgs)).setText(kgs);
            assertNull(submit(compost, R.id.BtnCompostSubmit));
            assertEquals("కంపోస్ట్ (ఇన్ Kgs) లో ఎంటర్ చేయండి ", ShadowToast.getTextOfLatestToast());
            assertFalse(session.hasVal("compost_index") || session.hasVal("compost_kgs"));
        }
        // The kilograms are stored first, so the No path is seen to overwrite them with "" rather
        // than leave 25 behind.
        session.storeVal("compost_kgs", "25");
        assertEquals("0", answer(Compost_Main.class, R.id.BtnCompostSubmit, "compost_index", R.id.RadioBtnNo));
        assertEquals("", session.getStrVal("compost_kgs"));
    }

    @Test
    public void procurementStoresAutoCycleDustbinInOrder() {
        // Answers are joined with commas in auto, cycle, dustbin order. RB_auto_2 gives 0 in the
        // first slot and RB_cycle_3 gives 2 in the second. The untouched dustbin group keeps its
        // starting value of 1.
        assertEquals("0,2,1", answer(Procurement_Main.class, R.id.BtnProcurementSubmit, "procurement_index", R.id.RB_auto_2, R.id.RB_cycle_3));
    }

    @Test
    public void facilitiesStoresWaterElectricityGardenInOrder() {
        // Only RB_Current2 is clicked, so electricity becomes 0 while water and garden keep 1,
        // giving "1,0,1".
        assertEquals("1,0,1", answer(Facilities_Main.class, R.id.BtnFacilitiedSubmit, "facilities_index", R.id.RB_Current2));
    }

    // Checks the radio buttons in turn, submits, and gives the stored answer once MainActivity is started.
    private String answer(Class<? extends Activity> screen, int submitId, String key, int... checks) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int id : checks) activity.findViewById(id).performClick();
        assertEquals(MainActivity.class.getName(), submit(activity, submitId).getComponent().getClassName());
        return session.getStrVal(key);
    }

    private static Intent submit(Activity activity, int submitId) {
        activity.findViewById(submitId).performClick();
        // Idling runs the work that the click queued on the main looper, so any activity start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when nothing was started, which the compost refusal test relies on;
        // reading it also consumes that Intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
