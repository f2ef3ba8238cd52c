/*
 * Acts as the home screen of module tiles: onCreate builds the layout and InitViews opens the
 * Realm database, registers this activity as click listener on twelve image tiles and colours
 * eleven of them green when work is pending. Three tiles are judged by whether Realm holds offline
 * records of their type and eight by whether the session stores an index value for them; the
 * survey tile keeps its layout image. onClick closes the home screen and opens the module behind
 * the tapped tile. The sign-out menu item refuses to log out while any of the three offline record
 * types exist, otherwise it confirms, clears the session and returns to Login. The Realm opened in
 * InitViews is closed in onDestroy.
 */
package com.galsavio.dell.swminspectionjava;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import com.galsavio.dell.swminspectionjava.Realm.DryWasteRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.ShedderInsulator.Shedder_Main;
import com.galsavio.dell.swminspectionjava.SurveyDone.Survey_Main;
import com.galsavio.dell.swminspectionjava.VermiCompost.Compost_Main;
import com.galsavio.dell.swminspectionjava.VermiSeeding.Seeding_Main;
import com.galsavio.dell.swminspectionjava.Watchman.Watchman_Main;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "TAG";
    /**
     * Created in InitViews; it is read both to colour tiles and to decide whether the sign-out
     * menu is shown.
     */
    SessionManager session;
    MaterialDialog dialog = null;
    /**
     * Opened once in InitViews and shared by the tile colouring and the sign-out check, then
     * released in onDestroy.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InitViews();
    }

    /**
     * Closes the instance obtained in InitViews; this relies on onCreate having run InitViews,
     * since realm is only assigned there.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    /**
     * The menu is inflated only for a logged-in session, so sign_out can be chosen only then; true
     * is returned in both cases so the action bar menu is still displayed, empty or not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (session.isLoggedIn()) {
            getMenuInflater().inflate(R.menu.login_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.sign_out) {
            // Sign-out is blocked while any garbage, cattle or dry-waste record is still stored
            // offline, so unsent records are not left behind by a logout.
            try {
                RealmResults<GarbageRealm> garbageRealms = realm.where(GarbageRealm.class).findAll();
                RealmResults<CattleRealm> cattleRealms = realm.where(CattleRealm.class).findAll();
                RealmResults<DryWasteRealm> dryWasteRealms = realm.where(DryWasteRealm.class).findAll();
                if (garbageRealms.size() > 0 || cattleRealms.size() > 0 || dryWasteRealms.size() > 0) {
                    Toast.makeText(this, "ఆఫ్లైన్ డేటా ఉంది, దయచేసి మాడ్యూల్ పూర్తిచేయండి", Toast.LENGTH_SHORT).show();
                } else {
                    // No offline records remain, so the user is asked to confirm;
                    // cancelable(false) means the dialog can only be left through the Ok button.
                    new MaterialDialog.Builder(this)
                            .title("హెచ్చరిక")
                            .titleColor(getResources().getColor(R.color.appcolor))
                            .content("ఆఫ్లైన్లో అందుబాటులో ఉన్న డేటా క్లియర్ చేయబడుతుంది, మీరు ఇప్పటికీ లాగ్అవుట్ చేయాలనుకుంటున్నారా.")
                            .contentColor(getResources().getColor(R.color.red))
                            .positiveText("Ok")
                            .cancelable(false)
                            .positiveColor(getResources().getColor(R.color.appcolor))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The session is cleared before Login starts, so Login's
                                    // isLoggedIn check sees a logged-out user and shows the form
                                    // instead of redirecting back here.
                                    session.logoutUser();
                                    finish();
                                    startActivity(new Intent(MainActivity.this, Login.class));
                                }
                            })
                            .show();
                }
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in the check or dialog setup is only logged,
                // leaving the user on this screen without logging out.
                e.printStackTrace();
            }
        }
        // All items, sign_out included, are still handed to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once from onCreate; it must set session and realm before the menu or destroy callbacks
     * use them.
     */
    private void InitViews() {
        session = new SessionManager(this);
        // Realm.init has to run before getDefaultInstance, otherwise Realm has no context to open
        // its file with.
        Realm.init(this);
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            // When the default instance cannot be opened, a configuration with
            // deleteRealmIfMigrationNeeded is used, which deletes the stored database if its
            // schema no longer matches and so discards any offline records it held.
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // Every tile routes to the single onClick below, which tells them apart by view id.
        ImageView ImgGarbage = findViewById(R.id.ImgGarbage);
        ImgGarbage.setOnClickListener(this);
        ImageView ImgCattle = findViewById(R.id.ImgCattle);
        ImgCattle.setOnClickListener(this);
        ImageView ImgDryWaste = findViewById(R.id.ImgDryWaste);
        ImgDryWaste.setOnClickListener(this);
        ImageView ImgDoor = findViewById(R.id.ImgDoortoDoor);
        ImgDoor.setOnClickListener(this);
        ImageView ImgNadap = findViewById(R.id.ImgNadap);
        ImgNadap.setOnClickListener(this);
        ImageView ImgVermiSeeding = findViewById(R.id.ImgVermiSeeding);
        ImgVermiSeeding.setOnClickListener(this);
        ImageView ImgProcurement = findViewById(R.id.ImgProcurement);
        ImgProcurement.setOnClickListener(this);
        ImageView ImgCompost = findViewById(R.id.ImgCompost);
        ImgCompost.setOnClickListener(this);
        ImageView ImgPolythene = findViewById(R.id.ImgPolythene);
        ImgPolythene.setOnClickListener(this);
        ImageView ImgWatchman = findViewById(R.id.ImgWatchman);
        ImgWatchman.setOnClickListener(this);
        ImageView ImgAdditional = findViewById(R.id.ImgAdditional);
        ImgAdditional.setOnClickListener(this);
        ImageView ImgSurveyDone = findViewById(R.id.ImgSurveyDone);
        ImgSurveyDone.setOnClickListener(this);

        // For these three modules a green icon means Realm holds at least one offline record of
        // that type; zero records restore the normal icon, so the colour follows the stored data
        // on every launch.
        RealmResults<GarbageRealm> garbageRealms = realm.where(GarbageRealm.class).findAll();
        if (garbageRealms.size() > 0) {
            ImgGarbage.setImageDrawable(getResources().getDrawable(R.drawable.ic_garbage_green));
        } else {
            ImgGarbage.setImageDrawable(getResources().getDrawable(R.drawable.ic_garbage));
        }
        RealmResults<CattleRealm> cattleRealms = realm.where(CattleRealm.class).findAll();
        if (cattleRealms.size() > 0) {
            ImgCattle.setImageDrawable(getResources().getDrawable(R.drawable.ic_cattle_green));
        } else {
            ImgCattle.setImageDrawable(getResources().getDrawable(R.drawable.ic_cattle));
        }
        RealmResults<DryWasteRealm> dryWasteRealms = realm.where(DryWasteRealm.class).findAll();
        if (dryWasteRealms.size() > 0) {
            ImgDryWaste.setImageDrawable(getResources().getDrawable(R.drawable.ic_drywaste_green));
        }else {
            ImgDryWaste.setImageDrawable(getResources().getDrawable(R.drawable.ic_drywaste));
        }


        // For the remaining modules progress is kept in the session: the tile turns green only
        // when the key exists and its value is not an empty string.
        if (session.hasVal("door_index") && !session.getStrVal("door_index").equalsIgnoreCase("") && !session.getStrVal("door_index").equalsIgnoreCase(null)) {
            ImgDoor.setImageDrawable(getResources().getDrawable(R.drawable.ic_doortodoor_green));
        } else {
            ImgDoor.setImageDrawable(getResources().getDrawable(R.drawable.ic_doortodoor));
        }
        if (session.hasVal("nadap_index") && !session.getStrVal("nadap_index").equalsIgnoreCase("") && !session.getStrVal("nadap_index").equalsIgnoreCase(null)) {
            ImgNadap.setImageDrawable(getResources().getDrawable(R.drawable.ic_nadap_green));
        } else {
            ImgNadap.setImageDrawable(getResources().getDrawable(R.drawable.ic_nadap));
        }
        if (session.hasVal("vermi_seeding_index") && !session.getStrVal("vermi_seeding_index").equalsIgnoreCase("") && !session.getStrVal("vermi_seeding_index").equalsIgnoreCase(null)) {
            ImgVermiSeeding.setImageDrawable(getResources().getDrawable(R.drawable.ic_vermi_green));
        } else {
            ImgVermiSeeding.setImageDrawable(getResources().getDrawable(R.drawable.ic_vermi));
        }
        if (session.hasVal("compost_index") && !session.getStrVal("compost_index").equalsIgnoreCase("") && !session.getStrVal("compost_index").equalsIgnoreCase(null)) {
            ImgCompost.setImageDrawable(getResources().getDrawable(R.drawable.ic_compost_green));
        } else {
            ImgCompost.setImageDrawable(getResources().getDrawable(R.drawable.ic_compost));
        }
        if (session.hasVal("watchman_index") && !session.getStrVal("watchman_index").equalsIgnoreCase("") && !session.getStrVal("watchman_index").equalsIgnoreCase(null)) {
            ImgWatchman.setImageDrawable(getResources().getDrawable(R.drawable.ic_watchman_green));
        } else {
            ImgWatchman.setImageDrawable(getResources().getDrawable(R.drawable.ic_watchman));
        }
        // The facilities_index key controls the ImgAdditional tile, which opens Facilities_Main.
        if (session.hasVal("facilities_index") && !session.getStrVal("facilities_index").equalsIgnoreCase("") && !session.getStrVal("facilities_index").equalsIgnoreCase(null)) {
            ImgAdditional.setImageDrawable(getResources().getDrawable(R.drawable.ic_additional_green));
        } else {
            ImgAdditional.setImageDrawable(getResources().getDrawable(R.drawable.ic_additional));
        }
        // The shedder_index key controls the ImgPolythene tile, which opens Shedder_Main.
        if (session.hasVal("shedder_index") && !session.getStrVal("shedder_index").equalsIgnoreCase("") && !session.getStrVal("shedder_index").equalsIgnoreCase(null)) {
            ImgPolythene.setImageDrawable(getResources().getDrawable(R.drawable.ic_shedder_green));
        } else {
            ImgPolythene.setImageDrawable(getResources().getDrawable(R.drawable.ic_shedder));
        }
        if (session.hasVal("procurement_index") && !session.getStrVal("procurement_index").equalsIgnoreCase("") && !session.getStrVal("procurement_index").equalsIgnoreCase(null)) {
            ImgProcurement.setImageDrawable(getResources().getDrawable(R.drawable.ic_procurement_green));
        } else {
            ImgProcurement.setImageDrawable(getResources().getDrawable(R.drawable.ic_procurement));
        }
    }

    /**
     * Each tile id maps to one module activity; the home screen is closed first, so it is not left
     * behind on the back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImgGarbage:
                finish();
                startActivity(new Intent(MainActivity.this, Garbage_Main.class));
                break;
            case R.id.ImgCattle:
                finish();
                startActivity(new Intent(MainActivity.this, Cattle_Main.class));
                break;
            case R.id.ImgDryWaste:
                finish();
                startActivity(new Intent(MainActivity.this, DryWaste_Main.class));
                break;
            case R.id.ImgDoortoDoor:
                finish();
                startActivity(new Intent(MainActivity.this, Door_Main.class));
                break;
            case R.id.ImgNadap:
                finish();
                startActivity(new Intent(MainActivity.this, Nadaps_Main.class));
                break;
            case R.id.ImgVermiSeeding:
                finish();
                startActivity(new Intent(MainActivity.this, Seeding_Main.class));
                break;
            case R.id.ImgProcurement:
                finish();
                startActivity(new Intent(MainActivity.this, Procurement_Main.class));
                break;
            case R.id.ImgCompost:
                finish();
                startActivity(new Intent(MainActivity.this, Compost_Main.class));
                break;
            case R.id.ImgPolythene:
                finish();
                startActivity(new Intent(MainActivity.this, Shedder_Main.class));
                break;
            case R.id.ImgWatchman:
                finish();
                startActivity(new Intent(MainActivity.this, Watchman_Main.class));
                break;
            case R.id.ImgAdditional:
                finish();
                startActivity(new Intent(MainActivity.this, Facilities_Main.class));
                break;
            case R.id.ImgSurveyDone:
                finish();
                startActivity(new Intent(MainActivity.this, Survey_Main.class));
                break;

            // Views other than the twelve tiles should not reach this listener; if one does, it is
            // only logged and nothing opens.
            default:
                Log.d(TAG, "entered default");
                break;
        }
    }
}
