/*
 * Shows which survey sections hold saved data on the device and uploads all of it to the server in
 * one form post. Garbage, cattle and dry-waste records come from Realm tables, while the other
 * eight sections come from text values kept in SessionManager under keys such as door_index.
 * CheckForDATA sets one status label per section and decides whether the alert panel or the data
 * panel is shown. The submit button calls it again, builds the form fields from the same sources
 * and hands them to the webService task. That task posts the fields off the main thread; on a
 * success reply it deletes the uploaded panchayat's Realm rows and, once the user confirms a
 * dialog, logs out and opens Login.
 */
package com.galsavio.dell.swminspectionjava.SurveyDone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.Login;
import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.DryWasteRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.github.kevinsawicki.http.HttpRequest;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both of its buttons, so onClick tells them apart by view id.
 */
public class Survey_Main extends AppCompatActivity implements View.OnClickListener {

    /**
     * Source of the eight non-Realm sections; each is read by key and counts as present only when
     * the key exists and its stored text is not empty.
     */
    SessionManager session;
    Button BtnSurveyDone;
    LinearLayout LLAlert, LLData;

    String TAG = "TAG";

    Button BtnBack;

    TextView TvGarbage, TvCattle;
    /**
     * TvPolythene reports the shedder_index section and TvGreenGuard the watchman_index section,
     * as CheckForDATA pairs them.
     */
    TextView TvDryData, TvDoortoDoor, TvNadap, TvVermiSeeding, TvProcurement,
            TvVermiCompost, TvPolythene, TvGreenGuard, TvFacilities;


    /**
     * Opened in InitViews and used on the main thread, both for the reads in CheckForDATA and
     * onClick and for the delete transaction in onPostExecute.
     */
    Realm realm;
    /**
     * Holds the last parsed server reply; it is assigned only in onPostExecute.
     */
    JSONObject result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey__main);

        InitViews();
    }


    /**
     * Realm is initialised and opened, and every label and panel is looked up, before CheckForDATA
     * runs, because that method queries realm and writes to the labels.
     */
    private void InitViews() {
        session = new SessionManager(Survey_Main.this);

        Realm.init(this);
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception E) {

            // Used when the default instance cannot be opened. This configuration deletes the
            // database instead of migrating it when the schema has changed, so any unsent records
            // stored in it are lost.
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        BtnSurveyDone = findViewById(R.id.BtnSurveyDone);
        BtnSurveyDone.setOnClickListener(this);

        BtnBack = findViewById(R.id.BtnBack);
        BtnBack.setOnClickListener(this);

        TvGarbage = findViewById(R.id.TvGarbage);
        TvCattle = findViewById(R.id.TvCattle);
        TvDryData = findViewById(R.id.TvDryData);
        TvDoortoDoor = findViewById(R.id.TvDoortoDoor);
        TvNadap = findViewById(R.id.TvNadap);
        TvVermiSeeding = findViewById(R.id.TvVermiSeeding);
        TvProcurement = findViewById(R.id.TvProcurement);
        TvVermiCompost = findViewById(R.id.TvVermiCompost);
        TvPolythene = findViewById(R.id.TvPolythene);
        TvGreenGuard = findViewById(R.id.TvGreenGuard);
        TvFacilities = findViewById(R.id.TvFacilities);

        LLAlert = findViewById(R.id.LLAlert);
        LLData = findViewById(R.id.LLData);

        // True when at least one of the eleven sections has data; the labels have already been
        // updated by this call.
        boolean b = CheckForDATA();

        // Exactly one of the two panels is visible: the data panel when something is saved,
        // otherwise the alert panel.
        if (b == true) {

            LLAlert.setVisibility(View.GONE);
            LLData.setVisibility(View.VISIBLE);

        } else if (b == false) {

            LLAlert.setVisibility(View.VISIBLE);
            LLData.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on its first press, not an auto-repeat, finishes this screen and opens
        // MainActivity, just as BtnBack does.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            Intent intent = new Intent(Survey_Main.this, MainActivity.class);
            finish();
            startActivity(intent);

        }

        // Every key, back included, returns false, so the event is never reported as consumed.
        return false;
    }

    // Updates each section's status label and reports whether any section has saved data.
    private boolean CheckForDATA() {

        // B is set in each branch but is rebuilt from Count at the end, so the return value is
        // simply Count > 0.
        boolean B = false;
        int Count = 0;

        // A table counts as present if it has any row at all, whatever its panchayat; the upload
        // later sends every row.
        RealmResults<GarbageRealm> results = realm.where(GarbageRealm.class
        )
                .findAll();

        if (results.size() > 0) {
            Log.d(TAG, "garbage data available");
            Count += 1;

            B = true;
            TvGarbage.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvGarbage.setText(getResources().getString(R.string.notavailableofdata));
        }


        RealmResults<CattleRealm> results1 = realm.where(CattleRealm.class
        )
                .findAll();

        if (results1.size() > 0) {
            Log.d(TAG, "cattle data available");
            Count += 1;

            B = true;
            TvCattle.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvCattle.setText(getResources().getString(R.string.notavailableofdata));
        }

        RealmResults<DryWasteRealm> results2 = realm.where(DryWasteRealm.class
        )
                .findAll();

        if (results2.size() > 0) {
            Log.d(TAG, "drywaste data available");
            Count += 1;

            B = true;
            TvDryData.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvDryData.setText(getResources().getString(R.string.notavailableofdata));
        }

        // The same three-part test guards the same key in onClick, so a section marked available
        // here is the one whose value is sent there.
        if (session.hasVal("door_index") &&
                !session.getStrVal("door_index").equalsIgnoreCase("") &&
                !session.getStrVal("door_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "door to door data available");
            Count += 1;

            B = true;

            TvDoortoDoor.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvDoortoDoor.setText(getResources().getString(R.string.notavailableofdata));

        }

        if (session.hasVal("nadap_index") &&
                !session.getStrVal("nadap_index").equalsIgnoreCase("") &&
                !session.getStrVal("nadap_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "nadap data available");
            Count += 1;

            B = true;

            TvNadap.setText(getResources().getString(R.string.availableofdata));

        } else {
            TvNadap.setText(getResources().getString(R.string.notavailableofdata));
        }

        if (session.hasVal("vermi_seeding_index") &&
                !session.getStrVal("vermi_seeding_index").equalsIgnoreCase("") &&
                !session.getStrVal("vermi_seeding_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "seeding data available");
            Count += 1;

            B = true;

            TvVermiSeeding.setText(getResources().getString(R.string.availableofdata));

        } else {
            TvVermiSeeding.setText(getResources().getString(R.string.notavailableofdata));

        }

        if (session.hasVal("compost_index") &&
                !session.getStrVal("compost_index").equalsIgnoreCase("") &&
                !session.getStrVal("compost_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "vermi compost data available");
            Count += 1;

            B = true;

            TvVermiCompost.setText(getResources().getString(R.string.availableofdata));

        } else {
            TvVermiCompost.setText(getResources().getString(R.string.notavailableofdata));
        }

        // The watchman_index key drives the green guard label.
        if (session.hasVal("watchman_index") &&
                !session.getStrVal("watchman_index").equalsIgnoreCase("") &&
                !session.getStrVal("watchman_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "green guard data available");
            Count += 1;

            B = true;

            TvGreenGuard.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvGreenGuard.setText(getResources().getString(R.string.notavailableofdata));

        }

        if (session.hasVal("facilities_index") &&
                !session.getStrVal("facilities_index").equalsIgnoreCase("") &&
                !session.getStrVal("facilities_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "additional facilities data available");
            Count += 1;

            B = true;

            TvFacilities.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvFacilities.setText(getResources().getString(R.string.notavailableofdata));

        }

        // The shedder_index key drives the TvPolythene label.
        if (session.hasVal("shedder_index") &&
                !session.getStrVal("shedder_index").equalsIgnoreCase("") &&
                !session.getStrVal("shedder_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "shedder data available");
            Count += 1;

            B = true;

            TvPolythene.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvPolythene.setText(getResources().getString(R.string.notavailableofdata));

        }

        if (session.hasVal("procurement_index") &&
                !session.getStrVal("procurement_index").equalsIgnoreCase("") &&
                !session.getStrVal("procurement_index").equalsIgnoreCase(null)) {
            Log.d(TAG, "procurement data available");
            Count += 1;

            B = true;

            TvProcurement.setText(getResources().getString(R.string.availableofdata));

        } else {

            TvProcurement.setText(getResources().getString(R.string.notavailableofdata));

        }


        // With eleven sections, Count runs from 0 to 11; for example, one garbage row plus a
        // door_index value gives 2 and a true result.
        if (Count > 0) {
            B = true;
        } else {
            B = false;
        }

        return B;
    }


    /**
     * BtnBack returns to MainActivity; BtnSurveyDone builds the survey form and posts it.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.BtnBack) {

            Intent intent = new Intent(Survey_Main.this, MainActivity.class);
            finish();
            startActivity(intent);

        } else if (id == R.id.BtnSurveyDone) {

            // Running the check again also refreshes every status label before anything is sent.
            boolean hasData = CheckForDATA();

             // With nothing saved, the form still goes out under the same field names: garbage,
             // cattle and drywaste become [], and others becomes
             // [{"doortodoor":{},"nadap":{},...}] with eight empty section objects.
             if (hasData == false) {

                try {


                    JSONObject jsonObject = new JSONObject();

                    JSONArray garbagearray = new JSONArray();
                    JSONArray cattlearray = new JSONArray();
                    JSONArray drywastearray = new JSONArray();
                    JSONArray othersArray = new JSONArray();

                    JSONObject doortodoor = new JSONObject();
                    JSONObject nadap = new JSONObject();
                    JSONObject vermiseeding = new JSONObject();
                    JSONObject vermicompost = new JSONObject();
                    JSONObject greenguard = new JSONObject();
                    JSONObject facilities = new JSONObject();
                    JSONObject shedder = new JSONObject();
                    JSONObject procurement = new JSONObject();

                    // LinkedHashMap keeps insertion order, so the fields are written to the form
                    // as garbage, cattle, drywaste, others, swm_survey.
                    final Map<String, String> map = new LinkedHashMap<>();

                    map.put("garbage", garbagearray.toString());
                    map.put("cattle", cattlearray.toString());
                    map.put("drywaste", drywastearray.toString());


                    jsonObject.put("doortodoor", doortodoor);
                    jsonObject.put("nadap", nadap);
                    jsonObject.put("vermiseeding", vermiseeding);
                    jsonObject.put("vermicompost", vermicompost);
                    jsonObject.put("greenguard", greenguard);
                    jsonObject.put("facilities", facilities);
                    jsonObject.put("shedder", shedder);
                    jsonObject.put("procurement", procurement);

                    // others is an array holding a single object, with one key for each of the
                    // eight session sections.
                    othersArray.put(jsonObject);

                    map.put("others", othersArray.toString());

                    map.put("swm_survey", "true");

                    Log.d(TAG, "final data : " + map);

                    // A new task object is created for each submit, because an AsyncTask instance
                    // can be executed only once.
                    new webService().execute(map);

                } catch (Exception E) {

                    Toast.makeText(Survey_Main.this, "error :" + E.toString(), Toast.LENGTH_SHORT).show();
                }

            } else {

                try {

                    JSONObject jsonObject = new JSONObject();

                    JSONArray garbagearray = new JSONArray();
                    JSONArray cattlearray = new JSONArray();
                    JSONArray drywastearray = new JSONArray();
                    JSONArray othersArray = new JSONArray();

                    JSONObject doortodoor = new JSONObject();
                    JSONObject nadap = new JSONObject();
                    JSONObject vermiseeding = new JSONObject();
                    JSONObject vermicompost = new JSONObject();
                    JSONObject greenguard = new JSONObject();
                    JSONObject facilities = new JSONObject();
                    JSONObject shedder = new JSONObject();
                    JSONObject procurement = new JSONObject();


                    // Every stored garbage row is sent, whatever its panchayat; afterwards only
                    // the rows whose panchayat matches the reply are deleted.
                    RealmResults<GarbageRealm> results = realm.where(GarbageRealm.class
                    )
                            .findAll();

                    if (results.size() > 0) {


                        for (int i = 0; i < results.size(); i++) {

                            JSONObject jsonObject1 = new JSONObject();

                            GarbageRealm sh = results.get(i);

                            // The nine fields are copied into a flat object under the same names
                            // used for cattle and dry waste, so a new field has to be added in all
                            // three loops to reach the server in each list.
                            jsonObject1.put("panchayat", String.valueOf(sh.getKey("panchayat")));
                            jsonObject1.put("username", String.valueOf(sh.getKey("username")));
                            jsonObject1.put("uid", String.valueOf(sh.getKey("uid")));
                            jsonObject1.put("latitude", String.valueOf(sh.getKey("latitude")));
                            jsonObject1.put("longitude", String.valueOf(sh.getKey("longitude")));
                            jsonObject1.put("timestamp", String.valueOf(sh.getKey("timestamp")));
                            jsonObject1.put("image", String.valueOf(sh.getKey("image")));
                            jsonObject1.put("landmark", String.valueOf(sh.getKey("landmark")));
                            jsonObject1.put("remarks", String.valueOf(sh.getKey("remarks")));


                            garbagearray.put(jsonObject1);

                        }

                        Log.d(TAG, "garbage data added : " + garbagearray);
                    }

                    RealmResults<CattleRealm> results1 = realm.where(CattleRealm.class
                    )
                            .findAll();

                    if (results1.size() > 0) {


                        for (int i = 0; i < results1.size(); i++) {

                            JSONObject jsonObject2 = new JSONObject();

                            CattleRealm sh = results1.get(i);

                            jsonObject2.put("panchayat", String.valueOf(sh.getKey("panchayat")));
                            jsonObject2.put("username", String.valueOf(sh.getKey("username")));
                            jsonObject2.put("uid", String.valueOf(sh.getKey("uid")));
                            jsonObject2.put("latitude", String.valueOf(sh.getKey("latitude")));
                            jsonObject2.put("longitude", String.valueOf(sh.getKey("longitude")));
                            jsonObject2.put("timestamp", String.valueOf(sh.getKey("timestamp")));
                            jsonObject2.put("image", String.valueOf(sh.getKey("image")));
                            jsonObject2.put("landmark", String.valueOf(sh.getKey("landmark")));
                            jsonObject2.put("remarks", String.valueOf(sh.getKey("remarks")));


                            cattlearray.put(jsonObject2);

                        }

                        Log.d(TAG, "cattle data added : " + cattlearray);
                    }

                    RealmResults<DryWasteRealm> results2 = realm.where(DryWasteRealm.class
                    )
                            .findAll();

                    if (results2.size() > 0) {


                        for (int i = 0; i < results2.size(); i++) {

                            JSONObject jsonObject3 = new JSONObject();

                            DryWasteRealm sh = results2.get(i);

                            jsonObject3.put("panchayat", String.valueOf(sh.getKey("panchayat")));
                            jsonObject3.put("username", String.valueOf(sh.getKey("username")));
                            jsonObject3.put("uid", String.valueOf(sh.getKey("uid")));
                            jsonObject3.put("latitude", String.valueOf(sh.getKey("latitude")));
                            jsonObject3.put("longitude", String.valueOf(sh.getKey("longitude")));
                            jsonObject3.put("timestamp", String.valueOf(sh.getKey("timestamp")));
                            jsonObject3.put("image", String.valueOf(sh.getKey("image")));
                            jsonObject3.put("landmark", String.valueOf(sh.getKey("landmark")));
                            jsonObject3.put("remarks", String.valueOf(sh.getKey("remarks")));


                            drywastearray.put(jsonObject3);

                        }

                        Log.d(TAG, "drywaste data added : " + drywastearray);
                    }


                    // Each session section becomes an object holding the raw stored value, or an
                    // empty string when the section is absent, so the server always receives the
                    // key.
                    if (session.hasVal("door_index") &&
                            !session.getStrVal("door_index").equalsIgnoreCase("") &&
                            !session.getStrVal("door_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "door to door data available");

                        doortodoor.put("doortodoor",
                                session.getStrVal("door_index"));

                    } else {

                        doortodoor.put("doortodoor", "");

                    }

                    if (session.hasVal("nadap_index") &&
                            !session.getStrVal("nadap_index").equalsIgnoreCase("") &&
                            !session.getStrVal("nadap_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "nadap data available");

                        nadap.put("nadap",
                                session.getStrVal("nadap_index"));

                    } else {
                        nadap.put("nadap", "");
                    }

                    if (session.hasVal("vermi_seeding_index") &&
                            !session.getStrVal("vermi_seeding_index").equalsIgnoreCase("") &&
                            !session.getStrVal("vermi_seeding_index").equalsIgnoreCase(null)) {

                        vermiseeding.put("vermiseeding",
                                session.getStrVal("vermi_seeding_index"));

                    } else {
                        vermiseeding.put("vermiseeding", "");

                    }

                    if (session.hasVal("compost_index") &&
                            !session.getStrVal("compost_index").equalsIgnoreCase("") &&
                            !session.getStrVal("compost_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "vermi compost data available");

                        vermicompost.put("vermicompost",
                                session.getStrVal("compost_index"));


                        // compost_kgs has no presence check of its own; it is sent with whatever
                        // getStrVal returns whenever compost_index is non-empty.
                        vermicompost.put("vermicompost_kgs",
                                session.getStrVal("compost_kgs"));

                    } else {
                        vermicompost.put("vermicompost", "");
                        vermicompost.put("vermicompost_kgs", "");
                    }

                    if (session.hasVal("watchman_index") &&
                            !session.getStrVal("watchman_index").equalsIgnoreCase("") &&
                            !session.getStrVal("watchman_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "green guard data available");

                        greenguard.put("greenguard",
                                session.getStrVal("watchman_index"));


                        // watchman_image is read the same way, tied only to the presence of
                        // watchman_index.
                        greenguard.put("greenguard_image",
                                session.getStrVal("watchman_image"));

                    } else {
                        greenguard.put("greenguard", "");
                        greenguard.put("greenguard_image", "");
                    }

                    if (session.hasVal("facilities_index") &&
                            !session.getStrVal("facilities_index").equalsIgnoreCase("") &&
                            !session.getStrVal("facilities_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "additional facilities data available");

                        if (session.hasVal("facilities_index")) {

                            // Stored as "water,electricity,garden"
                            // At least three comma-separated parts are expected. Java's split
                            // drops trailing empty strings, so "yes,no," gives two elements and
                            // split[2] throws ArrayIndexOutOfBoundsException. The catch below then
                            // shows a toast and nothing is posted.
                            String[] split = session.getStrVal("facilities_index").split(",");

                            facilities.put("water", split[0]);

                            facilities.put("electricity", split[1]);

                            facilities.put("garden", split[2]);


                        } else {
                            facilities.put("water", "");
                            facilities.put("electricity", "");
                            facilities.put("garden", "");
                        }

                    } else {

                        facilities.put("water", "");
                        facilities.put("electricity", "");
                        facilities.put("garden", "");

                    }

                    if (session.hasVal("shedder_index") &&
                            !session.getStrVal("shedder_index").equalsIgnoreCase("") &&
                            !session.getStrVal("shedder_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "shedder data available");

                        if (session.hasVal("shedder_index")) {

                            // The value is split by position into image, available and working, so
                            // "a.jpg,yes,no" gives shedder_image a.jpg, shedder_available yes and
                            // shedder_working no. As with facilities, fewer than three parts makes
                            // an index throw, and the catch below stops the upload.
                            String[] split = session.getStrVal("shedder_index").split(",");

                            shedder.put("shedder_image", split[0]);

                            shedder.put("shedder_available", split[1]);

                            shedder.put("shedder_working", split[2]);

                        } else {

                            shedder.put("shedder_image", "");
                            shedder.put("shedder_available", "");
                            shedder.put("shedder_working", "");
                        }

                    } else {

                        shedder.put("shedder_image", "");
                        shedder.put("shedder_available", "");
                        shedder.put("shedder_working", "");


                    }

                    if (session.hasVal("procurement_index") &&
                            !session.getStrVal("procurement_index").equalsIgnoreCase("") &&
                            !session.getStrVal("procurement_index").equalsIgnoreCase(null)) {
                        Log.d(TAG, "procurement data available");


                        if (session.hasVal("procurement_index")) {

                            // Same positional split: "1,0,2" gives power_auto 1, try_cycle 0 and
                            // dustbin 2.
                            String[] split = session.getStrVal("procurement_index").split(",");

                            procurement.put("power_auto", split[0]);

                            procurement.put("try_cycle", split[1]);

                            procurement.put("dustbin", split[2]);

                        } else {

                            procurement.put("power_auto", "");

                            procurement.put("try_cycle", "");

                            procurement.put("dustbin", "");

                        }

                    } else {

                        procurement.put("power_auto", "");
                        procurement.put("try_cycle", "");
                        procurement.put("dustbin", "");


                    }

                    final Map<String, String> map = new LinkedHashMap<>();

                    // Each array is turned into text here, so the server receives JSON inside a
                    // single form field rather than nested form keys.
                    map.put("garbage", garbagearray.toString());
                    map.put("cattle", cattlearray.toString());
                    map.put("drywaste", drywastearray.toString());

                    jsonObject.put("doortodoor", doortodoor);
                    jsonObject.put("nadap", nadap);
                    jsonObject.put("vermiseeding", vermiseeding);
                    jsonObject.put("vermicompost", vermicompost);
                    jsonObject.put("greenguard", greenguard);
                    jsonObject.put("facilities", facilities);
                    jsonObject.put("shedder", shedder);
                    jsonObject.put("procurement", procurement);

                    othersArray.put(jsonObject);

                    map.put("others", othersArray.toString());

                    map.put("swm_survey", "true");

                    Log.d(TAG, "final data : " + map);

                    new webService().execute(map);

                } catch (Exception E) {

                    // Any JSON or index failure while building ends up here, so nothing is posted
                    // and the user sees the exception text.
                    Log.d(TAG, E.toString());

                    Toast.makeText(Survey_Main.this, "Error occured : " + E.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }

    }


    /**
     * Takes the form map, posts it on a background thread and handles the reply on the main
     * thread, where it can touch realm and the views.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... maps) {

            // Only the first map passed to execute is posted.
            return postData(maps[0]);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String s) {

            Log.d(TAG, "HTTP Request Result: " + s);

            try {

                // The reply must be a JSON object with a result field. Non-JSON text or a missing
                // key throws and leads to the exception toast, while postData's failure default
                // parses to result failed and leads to the retry toast.
                result = new JSONObject(s);
                String result1 = result.getString("result");


                // Only the exact text success counts; any other value keeps all local data.
                if (result1.equals("success")) {

                    // The reply must also name the panchayat, or getString throws here before
                    // anything is deleted.
                    String panchayat = result.getString("panchayat");


                    // All three deletions run in one transaction on the activity's realm, so they
                    // commit together or are rolled back together if one throws.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            // Rows are matched on a panchayat field equal to the reply's value;
                            // rows of any other panchayat stay on the device.
                            RealmResults<GarbageRealm> results = realm
                                    .where(GarbageRealm.class)
                                    .equalTo("panchayat", panchayat)
                                    .findAll();

                            RealmResults<CattleRealm> results1 = realm
                                    .where(CattleRealm.class)
                                    .equalTo("panchayat", panchayat)
                                    .findAll();

                            RealmResults<DryWasteRealm> results2 = realm
                                    .where(DryWasteRealm.class)
                                    .equalTo("panchayat", panchayat)
                                    .findAll();

                            if (results.size() > 0) {
                                results.deleteAllFromRealm();
                            }

                            if (results1.size() > 0) {
                                results1.deleteAllFromRealm();
                            }

                             if (results2.size() > 0) {
                                results2.deleteAllFromRealm();
                            }



                        }
                    });


                    // Marked not cancelable, so back and outside touches do not close it. The Ok
                    // button, which logs out, opens Login and finishes this screen, is the only
                    // way on.
                    new MaterialDialog.Builder(Survey_Main.this).
                            title("మీ రికార్డ్ ఆన్లైన్లో విజయవంతంగా సేవ్ చేయబడింది")
                            .titleColor(getResources().getColor(R.color.appcolor))
                            .content("ఇప్పుడు మీరు ఇంకొక పంచాయితీ కోసం లాగ్అవుట్ చేసి లాగిన్ చేయవచ్చు")
                            .contentColor(getResources().getColor(R.color.appcolor))
                            .positiveText("Ok")
                            .cancelable(false)
                            .positiveColor(getResources().getColor(R.color.appcolor))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    session.logoutUser();
                                    Intent i = new Intent(Survey_Main.this, Login.class);
                                    startActivity(i);
                                    finish();

                                }
                            }).show();

                } else {

                    // A non-success result leaves every record in place, so pressing submit again
                    // resends the same data.
                    Toast.makeText(Survey_Main.this, "సమర్పణ విఫలమైంది దయచేసి మళ్ళీ ప్రయత్నించండి", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception E) {

                Toast.makeText(Survey_Main.this, "Exception :" + E.toString(), Toast.LENGTH_SHORT).show();

                E.printStackTrace();
            }

        }

        /**
         * Runs on the background thread. It returns the raw response body, or the fixed failed
         * JSON if building or sending the request throws.
         */
        public String postData(Map maps) {

            // This local result shadows the activity's result field, which is set only in
            // onPostExecute.
            String result = "{\"result\":\"failed\"}";

            try {

                // Posts the map as a URL-encoded form to the base_url string resource, writing
                // each entry as a name=value pair.
                HttpRequest request =
                        HttpRequest
                                .post(getResources().getString(R.string.base_url))
                                .form(maps);

                // body() returns the reply text whatever the HTTP status, so an error response is
                // handed to onPostExecute like any other reply.
                result = request.body();

                Log.d("RESPONSE", result.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }
}
