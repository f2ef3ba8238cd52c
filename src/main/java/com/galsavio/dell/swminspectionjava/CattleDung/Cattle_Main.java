/*
 * Lists the cattle-dung records saved on the device in a local Realm database and lets the user
 * open the map screen to add another or go back to the main screen. onCreate calls InitViews,
 * which reads the session values, opens the Realm instance and prepares the list view. It then
 * calls CheckFOrOfflineCattle, which copies every stored CattleRealm row into a Bean9 and hands
 * the list to CattleAdapter. The Realm instance opened in InitViews is shared by that query and is
 * closed in onDestroy.
 */
package com.galsavio.dell.swminspectionjava.CattleDung;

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
import com.galsavio.dell.swminspectionjava.Adapter.CattleAdapter;
import com.galsavio.dell.swminspectionjava.Bean.Bean9;
import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.Maps;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class Cattle_Main extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds one Bean9 per stored CattleRealm row, in the order the query returns them.
     */
    ArrayList<Bean9> GarbageArrayList;
    CattleAdapter cattleAdapter;
    FloatingActionButton FloatingButton;
    RecyclerView RecyclerViewGarbage;
    public MaterialDialog popAlert;
    SessionManager session;
    String TAG = "TAG", username = "", panchayatid = "";
    /**
     * Opened in InitViews and closed in onDestroy; the query in CheckFOrOfflineCattle needs it
     * open.
     */
    Realm realm;
    Button BtnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cattle__main);
        InitViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the instance obtained in InitViews so the Realm file is not left open after the
        // screen goes away.
        realm.close();
        super.onDestroy();
    }

    private void InitViews() {
        session = new SessionManager(this);
        BtnBack = findViewById(R.id.BtnBack);
        BtnBack.setOnClickListener(this);
        username = session.getStrVal("username");
        panchayatid = session.getStrVal("panchayat");
        // Realm must be initialised with a context before getDefaultInstance is called, or that
        // call throws.
        Realm.init(Cattle_Main.this);
        // If the default instance cannot be opened, for example after the stored schema changed,
        // the fallback configuration deletes the database when a migration is needed, so saved
        // offline records are lost in that case.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        FloatingButton = findViewById(R.id.FloatingButton);
        FloatingButton.setOnClickListener(this);
        RecyclerViewGarbage = findViewById(R.id.RecyclerViewGarbage);
        RecyclerViewGarbage.setHasFixedSize(true);
        RecyclerViewGarbage.setLayoutManager(new LinearLayoutManager(this));
        // Clears any child views left in the list before an adapter is attached.
        RecyclerViewGarbage.removeAllViews();

        popAlert = new MaterialDialog.Builder(Cattle_Main.this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();

        // The list must exist before the query below fills it.
        GarbageArrayList = new ArrayList<Bean9>();
        CheckFOrOfflineCattle();
    }

    private void CheckFOrOfflineCattle() {
        // findAll takes every cattle row, with no filter on the session username or panchayat.
        RealmResults<CattleRealm> results = realm.where(CattleRealm.class).findAll();
        if (results.size() > 0) {
            // Emptying the list first keeps a second call from duplicating entries.
            GarbageArrayList.clear();
            for (int i = 0; i < results.size(); i++) {
                CattleRealm row = results.get(i);
                String uid = row.getKey("uid");
                String panchayat = row.getKey("panchayat");
                String latitude = row.getKey("latitude");
                String longitude = row.getKey("longitude");
                String landmark = row.getKey("landmark");
                String remarks = row.getKey("remarks");
                String image = row.getKey("image");
                String username = row.getKey("username");
                // The row is not asked for a time, so each bean gets an empty time string.
                String time = "";
                Bean9 bean9 = new Bean9(uid, panchayat, latitude, longitude, landmark, remarks,
                        image, username, time);
                GarbageArrayList.add(bean9);
            }
            cattleAdapter = new CattleAdapter(GarbageArrayList, this);
            RecyclerViewGarbage.setLayoutManager(new LinearLayoutManager(this));
            RecyclerViewGarbage.setAdapter(cattleAdapter);
        } else {
            Toast.makeText(this, "No data to display", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acting only when the repeat count is 0 means a held back key opens MainActivity once.
        // Finishing first keeps this screen from staying on the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FloatingButton:
                finish();
                // The classname extra tells Maps which screen opened it.
                startActivity(new Intent(this, Maps.class)
                        .putExtra("classname", "Cattle_Main"));
                break;
            case R.id.BtnBack:
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }
}
