/*
 * Tests the final survey screen. It summarizes what was recorded, sends the offline Realm rows and
 * the stored session answers to the server as one JSON body, and on success shows a dialog whose
 * positive button logs out. setUp grants device permissions, logs in an inspector for panchayat
 * 1111, and opens the default Realm so tests can count rows afterwards. Only the test that needs
 * the server starts it, which is why tearDown checks for null. addRow stores a row with just a
 * panchayat and uid.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.SurveyDone.Survey_Main;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;
import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private SwmServer server;
    private SessionManager session;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(new JSONObject().put("username", "inspector").put("userlevel", "2").put("panchayat", "1111"));
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void surveySendsRowsAndAnswersThenLogsOut() throws Exception {
        // The server is started only in this test; the refusal test runs without one, so its
        // submission fails.
        server = TestSupport.server(data.getRoot());
        addRow(GarbageRealm.class, "1111", "g1");
        addRow(GarbageRealm.class, "1111", "g2");
        addRow(CattleRealm.class, "2222", "c1");
        // The answers use the same comma-joined formats that the module screens store.
        String[][] answers = {{"door_index", "1"}, {"facilities_index", "1,0,1"}, {"shedder_index", "img.jpg,1,0"},
                {"procurement_index", "1,0,2"}, {"compost_index", "1"}, {"compost_kgs", "25"}, {"watchman_index", "1"}, {"watchman_image", "w.jpg"}};
        for (String[] a : answers) session.storeVal(a[0], a[1]);
        Activity survey = Robolectric.buildActivity(Survey_Main.class).setup().get();
        // Once something is stored, the data panel replaces the alert.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.LLData).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.LLAlert).getVisibility());
        String yes = survey.getString(R.string.availableofdata), no = survey.getString(R.string.notavailableofdata);
        int[] tvs = {R.id.TvGarbage, R.id.TvCattle, R.id.TvDryData, R.id.TvDoortoDoor, R.id.TvNadap, R.id.TvVermiSeeding,
                R.id.TvProcurement, R.id.TvVermiCompost, R.id.TvPolythene, R.id.TvGreenGuard, R.id.TvFacilities};
        // Dry waste, Nadap and Vermi seeding have nothing stored, so those three show the
        // not-available text.
        String[] expected = {yes, yes, no, yes, no, no, yes, yes, yes, yes, yes};
        for (int i = 0; i < tvs.length; i++) assertEquals(expected[i], ((TextView) survey.findViewById(tvs[i])).getText().toString());

        survey.findViewById(R.id.BtnSurveyDone).performClick();
        // The submission completes off the main thread, so the test polls until the result dialog
        // appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server keeps each survey it receives as a file under surveys, and exactly one is
        // expected.
        File[] surveys = new File(data.getRoot(), "surveys").listFiles();
        assertEquals(1, surveys.length);
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(surveys[0].toPath()), "UTF-8"));
        JSONArray garbage = sent.getJSONArray("garbage");
        assertEquals(2, garbage.length());
        // Rows are sent in insertion order, so g2 is second.
        assertEquals("g2", garbage.getJSONObject(1).getString("uid"));
        assertEquals("1111", garbage.getJSONObject(0).getString("panchayat"));
        // The cattle row is sent with its own panchayat 2222, not the session's 1111.
        assertEquals("2222", sent.getJSONArray("cattle").getJSONObject(0).getString("panchayat"));
        assertEquals(0, sent.getJSONArray("drywaste").length());
        JSONObject others = sent.getJSONArray("others").getJSONObject(0);
        // Comma-joined answers are split into named fields. For example, facilities "1,0,1"
        // becomes water 1, electricity 0 and garden 1, and procurement "1,0,2" becomes power_auto
        // 1, try_cycle 0 and dustbin 2. Nadap and vermi seeding, which were never stored, are sent
        // as "".
        String[][] fields = {{"doortodoor", "doortodoor", "1"}, {"nadap", "nadap", ""}, {"vermiseeding", "vermiseeding", ""},
                {"vermicompost", "vermicompost", "1"}, {"vermicompost", "vermicompost_kgs", "25"},
                {"greenguard", "greenguard", "1"}, {"greenguard", "greenguard_image", "w.jpg"},
                {"facilities", "water", "1"}, {"facilities", "electricity", "0"}, {"facilities", "garden", "1"},
                {"shedder", "shedder_image", "img.jpg"}, {"shedder", "shedder_available", "1"}, {"shedder", "shedder_working", "0"},
                {"procurement", "power_auto", "1"}, {"procurement", "try_cycle", "0"}, {"procurement", "dustbin", "2"}};
        // The failure message names the group and field, e.g. "facilities.water".
        for (String[] f : fields) assertEquals(f[0] + "." + f[1], f[2], others.getJSONObject(f[0]).getString(f[1]));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("మీ రికార్డ్ ఆన్లైన్లో విజయవంతంగా సేవ్ చేయబడింది", dialog.getTitleView().getText().toString());
        // After success the garbage rows are gone, while the cattle row remains.
        assertEquals(0, realm.where(GarbageRealm.class).findAll().size());
        assertEquals(1, realm.where(CattleRealm.class).findAll().size());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button both logs out and removes the stored answers before Login opens.
        assertTrue(!session.isLoggedIn() && !session.hasVal("door_index"));
        assertEquals(Login.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSurveyKeepsTheRows() {
        addRow(GarbageRealm.class, "1111", "g1");
        Activity survey = Robolectric.buildActivity(Survey_Main.class).setup().get();
        survey.findViewById(R.id.BtnSurveyDone).performClick();
        String refusal = "సమర్పణ విఫలమైంది దయచేసి మళ్ళీ ప్రయత్నించండి";
        // The refusal toast is polled for, since the failure is reported after background work.
        TestSupport.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // On refusal no dialog is shown, the row is kept and the user stays logged in.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, realm.where(GarbageRealm.class).findAll().size());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void nothingSavedShowsTheAlertAndBackGoesToDashboard() {
        Activity survey = Robolectric.buildActivity(Survey_Main.class).setup().get();
        // With no rows and no answers stored, the alert is shown in place of the data panel.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.LLAlert).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.LLData).getVisibility());
        survey.findViewById(R.id.BtnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
    }

    private void addRow(Class<? extends io.realm.RealmObject> model, String panchayat, String uid) {
        TestSupport.row(model, "panchayat", panchayat, "uid", uid);
    }
}
