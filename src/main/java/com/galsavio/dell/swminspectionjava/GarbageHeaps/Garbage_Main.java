/*
 * Lists every garbage record stored in the local Realm database as a scrolling list, or shows a
 * short toast when there are none. onCreate runs InitViews, which reads the session values, opens
 * the Realm, sets up the list and then calls CheckFOrOfflineGarbages. That method copies each
 * stored GarbageRealm into a Bean9 and hands the list to GarbageAdapter. The Realm instance opened
 * in InitViews is held for the activity's life and closed in onDestroy. The back button and the
 * back key both finish this screen and start MainActivity, while the floating button finishes it
 * and opens Maps.
 */
package com.galsavio.dell.swminspectionjava.GarbageHeaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.Adapter.GarbageAdapter;
import com.galsavio.dell.swminspectionjava.Bean.Bean9;
import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.Maps;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class Garbage_Main extends AppCompatActivity implements View.OnClickListener {

    RecyclerView RecyclerViewGarbage;
    String TAG = "TAG";
    /**
     * Opened in InitViews and closed in onDestroy, so every query in between runs against this one
     * instance.
     */
    Realm realm;
    SessionManager session;
    String username = "";
    String panchayatid = "";

    ArrayList<Bean9> GarbageArrayList;
    public MaterialDialog popAlert;
    Button BtnBack;
    GarbageAdapter garbageAdapter;
    FloatingActionButton FloatingButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garbage__main);

        InitViews();

    }

    @Override
    protected void onDestroy() {
        // Relies on InitViews having assigned realm during onCreate; if that never ran, realm is
        // null here and this call throws.
        realm.close();
        super.onDestroy();
    }

    private void InitViews() {

        BtnBack = findViewById(R.id.BtnBack);
        BtnBack.setOnClickListener(this);

        session = new SessionManager(this);
        username = session.getStrVal("username");
        panchayatid = session.getStrVal("panchayat");

        // Realm.init has to run before getDefaultInstance or getInstance below can hand out a
        // Realm.
        Realm.init(this);

        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            // Fall back to a realm that is recreated when its schema changed
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }
        FloatingButton = findViewById(R.id.FloatingButton);
        FloatingButton.setOnClickListener(this);
        RecyclerViewGarbage = findViewById(R.id.RecyclerViewGarbage);

        // A fixed size lets RecyclerView skip measuring itself again when the adapter's items
        // change.
        RecyclerViewGarbage.setHasFixedSize(true);

        RecyclerViewGarbage.setLayoutManager(new LinearLayoutManager(this));

        RecyclerViewGarbage.removeAllViews();

        popAlert = new MaterialDialog.Builder(this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();

        GarbageArrayList = new ArrayList<>();

        // Runs last because it fills GarbageArrayList and attaches the adapter, both of which need
        // the list and its layout manager set up above.
        CheckFOrOfflineGarbages();
    }

    /**
     * Reads every GarbageRealm row with no filter, so records of any user or panchayat appear.
     * With three stored rows, the list is cleared and refilled with three Bean9 objects in the
     * order the results return them, and a new adapter is attached. With zero rows, the list and
     * any adapter are left untouched and only the toast appears.
     */
    private void CheckFOrOfflineGarbages() {

        RealmResults<GarbageRealm> results = realm.where(GarbageRealm.class).findAll();
        int count = results.size();

        if (count > 0) {
            GarbageArrayList.clear();
            for (int i = 0; i < results.size(); i++) {

                GarbageRealm det = results.get(i);

                String uid = det.getKey("uid");
                String panch = det.getKey("panchayat");
                String lat = det.getKey("latitude");
                String longitud = det.getKey("longitude");
                String land = det.getKey("landmark");
                String rem = det.getKey("remarks");
                String img = det.getKey("image");
                String username = det.getKey("username");
                // The stored timestamp is not read here, so every Bean9 gets an empty time.
                String time = "";

                Bean9 bean9 = new Bean9(uid, panch, lat, longitud, land, rem, img, username, time);

                GarbageArrayList.add(bean9);
            }

            garbageAdapter = new GarbageAdapter(GarbageArrayList, this);
            RecyclerViewGarbage.setLayoutManager(new LinearLayoutManager(this));
            RecyclerViewGarbage.setAdapter(garbageAdapter);

        } else {

            Toast.makeText(this, "No data to display", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the first press counts; a held key repeats with a non-zero repeat count, and those
        // repeats are ignored.
        if ((i == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.BtnBack:
                finish();
                startActivity(new Intent(Garbage_Main.this, MainActivity.class));
                break;

            case R.id.FloatingButton:
                finish();
                // Passes "Garbage_Main" under the classname extra, naming this screen as the
                // caller to the Maps activity.
                startActivity(new Intent(Garbage_Main.this, Maps.class).putExtra("classname", "Garbage_Main"));
                break;
        }

    }
}
