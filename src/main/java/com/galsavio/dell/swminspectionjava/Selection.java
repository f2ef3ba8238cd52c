/*
 * Lets the user pick a district, then a division, mandal and panchayat, from bundled raw JSON
 * files, saving each chosen id in the SessionManager. For each level, a Store method builds the
 * name list and the id/name list, keyed by the parent id read from the session. A Show method
 * lists the names in a single-choice dialog. Picking an item saves its id and empties only the
 * next level's list, so touching that picker reloads it from the new parent. Startup loads all
 * four levels once and hides pickers whose level is already stored. A panchayat pick opens
 * MainActivity.
 */
package com.galsavio.dell.swminspectionjava;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.Bean.Bean2;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Selection extends AppCompatActivity {

    SessionManager session;
    /**
     * Name lists shown in the dialogs; each is filled in the same order as the matching Bean2 list
     * on the next line, so an index means the same entry in both.
     */
    ArrayList<String> arrayList_district, arrayList_division, arrayList_mandal, arrayList_panchayat;
    /**
     * Id/name pairs used to turn a picked name back into its id.
     */
    ArrayList<Bean2> arrayList_bean_district, arrayList_bean_division, arrayList_bean_mandal, arrayList_bean_panchayat;
    /**
     * Empty until a Store method copies the parent id from the session or a dialog pick sets it.
     */
    String Dist_Id = "", Division_Id = "", Mandal_Id = "", Panchayat_Id = "";
    TextView TvDistName, TvDivName, TvMandal, TvPanchayat;
    String TAG = "TAG";
    public MaterialDialog popAlert, progDialog;
    HashMap<Integer, String> DistrictsMap;
    /**
     * Kept in fields so each selection callback can hide its own dialog; null until that picker is
     * first opened.
     */
    MaterialDialog panchdialog = null,mandaldialog = null,divdialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        arrayList_district = new ArrayList<>();
        arrayList_bean_district = new ArrayList<>();
        arrayList_division = new ArrayList<>();
        arrayList_bean_division = new ArrayList<>();
        arrayList_mandal = new ArrayList<>();
        arrayList_bean_mandal = new ArrayList<>();
        arrayList_panchayat = new ArrayList<>();
        arrayList_bean_panchayat = new ArrayList<>();
        TvDistName = findViewById(R.id.TvDistName);
        TvDistName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An empty list is reloaded from the session before showing. This covers a list
                // emptied by a district pick and a startup load that found no stored parent id.
                if (arrayList_district.size() > 0) {
                    ShowDistricts();
                } else {
                    StoreDistricts();
                    ShowDistricts();
                }
                // Returning false leaves the touch unconsumed, so the view still handles the event
                // itself.
                return false;
            }
        });
        TvDivName = findViewById(R.id.TvDivName);
        TvDivName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Emptied when a district is picked, so this branch rebuilds divisions for the
                // newly stored district.
                if (arrayList_division.size() > 0) {
                    ShowDivisions();
                } else {
                    StoreDivisions();
                    ShowDivisions();
                }
                return false;
            }
        });
        TvMandal = findViewById(R.id.TvMandal);
        TvMandal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Emptied when a division is picked; StoreMandals then reads the new division id
                // from the session.
                if (arrayList_mandal.size() > 0) {
                    ShowMandals();
                } else {
                    StoreMandals();
                    ShowMandals();
                }
                return false;
            }
        });
        TvPanchayat = findViewById(R.id.TvPanchayat);
        TvPanchayat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Emptied when a mandal is picked; StorePanchayats then reads the new mandal id
                // from the session.
                if (arrayList_panchayat.size() > 0) {
                    ShowPanchayats();
                } else {
                    StorePanchayats();
                    ShowPanchayats();
                }
                return false;
            }
        });

        popAlert = new MaterialDialog.Builder(this).
                title("Errors Found!").
                content("Please check your data!").
                positiveText("Ok").
                build();

        progDialog = new MaterialDialog.Builder(this).
                title("Logging In").
                content("...").
                progress(true, 0).build();
        DistrictsMap = new HashMap<>();

        // Each level reads its parent id from the session, so after a restart the stored chain
        // refills every list that has a parent. A level with no stored parent stays empty until
        // its parent is picked. Each Store method catches its own exceptions.
        try {
            StoreDistricts();
            StoreDivisions();
            StoreMandals();
            StorePanchayats();
        } catch (Exception e) {
            e.toString();
        }
        // Runs after loading, so hidden pickers still have their lists filled.
        CheckForUserLevel();
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1, then closes both
     * streams. On an IOException, the bytes read so far are returned. toString decodes with the
     * platform default charset.
     */
    public String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

    // Hides the pickers for levels already fixed in the session
    private void CheckForUserLevel() {
        // "", "0" and "null", in any case, all count as not set; the Store methods use the same
        // test. For example, a stored district "12" removes the district picker from the layout.
        if (session.getStrVal("district").equalsIgnoreCase("") || session.getStrVal("district").equalsIgnoreCase("0") || session.getStrVal("district").equalsIgnoreCase("null")) {
            TvDistName.setVisibility(View.VISIBLE);
            TvDistName.setEnabled(true);
        } else {
            TvDistName.setEnabled(false);
            TvDistName.setVisibility(View.GONE);
        }
        if (session.getStrVal("division").equalsIgnoreCase("") || session.getStrVal("division").equalsIgnoreCase("0") || session.getStrVal("division").equalsIgnoreCase("null")) {
            TvDivName.setEnabled(true);
            TvDivName.setVisibility(View.VISIBLE);
        } else {
            TvDivName.setEnabled(false);
            TvDivName.setVisibility(View.GONE);
        }
        if (session.getStrVal("mandal").equalsIgnoreCase("") || session.getStrVal("mandal").equalsIgnoreCase("0") || session.getStrVal("mandal").equalsIgnoreCase("null")) {
            TvMandal.setEnabled(true);
            TvMandal.setVisibility(View.VISIBLE);
        } else {
            TvMandal.setEnabled(false);
            TvMandal.setVisibility(View.GONE);
        }
        if (session.getStrVal("panchayat").equalsIgnoreCase("") || session.getStrVal("panchayat").equalsIgnoreCase("0") || session.getStrVal("panchayat").equalsIgnoreCase("null")) {
            TvPanchayat.setEnabled(true);
            TvPanchayat.setVisibility(View.VISIBLE);
        } else {
            TvPanchayat.setEnabled(false);
            TvPanchayat.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press closes the screen; repeats from a held key are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            finish();

        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sign-out item is inflated only for a logged-in session; returning true still lets
        // the menu show, empty, otherwise.
        if (session.isLoggedIn()) {
            getMenuInflater().inflate(R.menu.login_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calls logoutUser, closes this screen and opens Login in its place.
        if (item.getItemId() == R.id.sign_out) {
            try {
                session.logoutUser();
                finish();
                startActivity(new Intent(Selection.this, Login.class));
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * The panchayats file is a JSON object whose keys are mandal ids; each value is an array of
     * objects with "name" and "panid".
     */
    private void StorePanchayats() {
        try {
            String data = readTextFile(getResources().openRawResource(R.raw.panchayats));
            Log.d(TAG, data);

            JSONObject jsonObject = new JSONObject(data);
            // With no "mandal" value in the session, nothing is loaded and the lists keep their
            // contents.
            if (session.hasVal("mandal")) {
                String mandal_st = session.getStrVal("mandal");
                if (!mandal_st.equalsIgnoreCase("") && !mandal_st.equalsIgnoreCase("0") && !mandal_st.equalsIgnoreCase("null")) {
                    // Also sets Mandal_Id as a side effect of loading.
                    Mandal_Id = mandal_st;
                    // For a stored mandal "7", this reads the array under key "7". A missing key
                    // makes getJSONArray throw, which the catch below logs, and the lists are left
                    // as they were.
                    JSONArray jsonArray = jsonObject.getJSONArray(Mandal_Id);
                    // The lists are cleared only when the new array has entries, so an empty array
                    // keeps the old list and just shows a toast.
                    if (jsonArray.length() > 0) {
                        arrayList_panchayat.clear();
                        arrayList_bean_panchayat.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String name = jsonObject1.getString("name");
                            String id = jsonObject1.getString("panid");

                            Bean2 bean = new Bean2(id, name);

                            arrayList_bean_panchayat.add(bean);
                            arrayList_panchayat.add(name);

                        }
                    } else {
                        Toast.makeText(this, "Panchayat list is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "empty mandal from session");
                }
            }

        } catch (Exception e) {
            // Any parse or lookup failure ends up here, and the picker then opens with whatever
            // the list held before.
            Log.d(TAG, "Exception :" + e.toString());

        }
    }

    /**
     * Same as StorePanchayats, one level up. The mandals file is an object keyed by division id,
     * and each entry has "name" and "manid".
     */
    private void StoreMandals() {
        try {
            String data = readTextFile(getResources().openRawResource(R.raw.mandals));
            Log.d(TAG, data);

            JSONObject jsonObject = new JSONObject(data);
            if (session.hasVal("division")) {
                String division_st = session.getStrVal("division");
                if (!division_st.equalsIgnoreCase("") && !division_st.equalsIgnoreCase("0") && !division_st.equalsIgnoreCase("null")) {
                    Division_Id = division_st;
                    // For example, a stored division "4" reads the array under "4". A missing key
                    // throws and is logged below without touching the lists.
                    JSONArray jsonArray = jsonObject.getJSONArray(Division_Id);
                    // An empty array leaves the previous mandal list in place and only shows a
                    // toast.
                    if (jsonArray.length() > 0) {
                        arrayList_mandal.clear();
                        arrayList_bean_mandal.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String name = jsonObject1.getString("name");
                            String id = jsonObject1.getString("manid");

                            Bean2 bean = new Bean2(id, name);

                            arrayList_bean_mandal.add(bean);
                            arrayList_mandal.add(name);

                        }
                    } else {
                        Toast.makeText(this, "Mandal list is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "empty division from session");
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception :" + e.toString());

        }
    }

    /**
     * The divisions file is an object keyed by district id, and each entry has "name" and "divid".
     * It is loaded only when the session holds a usable district.
     */
    private void StoreDivisions() {
        try {
            String data = readTextFile(getResources().openRawResource(R.raw.divisions));
            Log.d(TAG, data);

            JSONObject jsonObject = new JSONObject(data);
            if (session.hasVal("district")) {
                String district_st = session.getStrVal("district");
                if (!district_st.equalsIgnoreCase("") && !district_st.equalsIgnoreCase("0") && !district_st.equalsIgnoreCase("null")) {
                    Dist_Id = district_st;
                    // For example, a stored district "12" reads the array under "12". A missing
                    // key throws and is caught below.
                    JSONArray jsonArray = jsonObject.getJSONArray(Dist_Id);
                    if (jsonArray.length() > 0) {
                        arrayList_division.clear();
                        arrayList_bean_division.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String name = jsonObject1.getString("name");
                            String id = jsonObject1.getString("divid");

                            Bean2 bean = new Bean2(id, name);

                            arrayList_bean_division.add(bean);
                            arrayList_division.add(name);
                        }
                    } else {
                        Toast.makeText(this, "Division is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "empty dist from session");
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception :" + e.toString());

        }
    }

    /**
     * The top level needs no parent id. The districts file is a plain JSON array of objects with
     * "name" and "id".
     */
    private void StoreDistricts() {
        try {
            String data = readTextFile(getResources().openRawResource(R.raw.districts));
            Log.d(TAG, data);

            JSONArray jsonArray = new JSONArray(data);
            // An empty array keeps any earlier list and shows a toast instead.
            if (jsonArray.length() > 0) {
                arrayList_district.clear();
                arrayList_bean_district.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String id = jsonObject.getString("id");

                    Bean2 bean = new Bean2(id, name);

                    arrayList_bean_district.add(bean);
                    arrayList_district.add(name);

                }
            } else {
                Toast.makeText(this, "District is empty", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception :" + e.toString());

        }
    }

    /**
     * The -1 passed below means no item starts out selected.
     */
    private void ShowDistricts() {
        new MaterialDialog.Builder(this)
                .title("Select Districts")
                .items(arrayList_district)
                .positiveColor(getResources().getColor(R.color.appcolor))
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.d("Selected", text + " - " + which);
                                String dist_name = String.valueOf(text);
                                TvDistName.setText(dist_name);
                                // The pick is matched back to its bean by case-insensitive name.
                                // The loop does not stop at the first match, so with two districts
                                // both named "X" with ids 3 and 5, Dist_Id and the session end up
                                // with 5.
                                for (int i = 0; i < arrayList_bean_district.size(); i++) {
                                    Bean2 bean = arrayList_bean_district.get(i);
                                    if (bean.getName().equalsIgnoreCase(dist_name)) {
                                        Dist_Id = bean.getId();
                                        // Storing the district does not reload divisions. The
                                        // list is emptied, so StoreDivisions reads this value when
                                        // the division list is next opened.
                                        session.storeVal("district", Dist_Id);
                                        // Only the division list is emptied here. Mandal and
                                        // panchayat lists keep their entries until their own
                                        // parent is picked again.
                                        arrayList_division.clear();
                                    }
                                }
                                // Closes the dialog as soon as an item is picked, so the Ok button
                                // is not needed.
                                dialog.hide();
                                return true;
                            }
                        })
                .positiveColor(getResources().getColor(R.color.appcolor))
                .positiveText("Ok")
                .build()
                .show();
    }

    /**
     * Same flow as ShowDistricts, but the dialog is kept in divdialog so the callback can hide it
     * through the field.
     */
    private void ShowDivisions() {
        divdialog = new MaterialDialog.Builder(this)
                .title("Select Division")
                .items(arrayList_division)
                .positiveColor(getResources().getColor(R.color.appcolor))
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.d("Selected", text + " - " + which);
                                String div_name = String.valueOf(text);
                                TvDivName.setText(div_name);
                                // With duplicate names, the last matching division's id is the one
                                // stored.
                                for (int i = 0; i < arrayList_bean_division.size(); i++) {
                                    Bean2 bean = arrayList_bean_division.get(i);
                                    if (bean.getName().equalsIgnoreCase(div_name)) {
                                        Division_Id = bean.getId();
                                        // Mandals are not reloaded here. The list is emptied, so
                                        // StoreMandals reads this value when it is next opened.
                                        session.storeVal("division", Division_Id);
                                        arrayList_mandal.clear();
                                    }
                                }
                                divdialog.hide();
                                return true;
                            }
                        })
                .positiveColor(getResources().getColor(R.color.appcolor))
                .positiveText("Ok")
                .build();
        divdialog.show();
    }

    /**
     * Same flow for mandals, with the dialog kept in mandaldialog.
     */
    private void ShowMandals() {
        mandaldialog = new MaterialDialog.Builder(this)
                .title("Select Mandal")
                .items(arrayList_mandal)
                .positiveColor(getResources().getColor(R.color.appcolor))
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.d("Selected", text + " - " + which);
                                String man_name = String.valueOf(text);
                                TvMandal.setText(man_name);
                                for (int i = 0; i < arrayList_bean_mandal.size(); i++) {
                                    Bean2 bean = arrayList_bean_mandal.get(i);
                                    if (bean.getName().equalsIgnoreCase(man_name)) {
                                        Mandal_Id = bean.getId();
                                        // Panchayats are not reloaded here. The list is emptied, so
                                        // StorePanchayats reads this value when it is next opened.
                                        session.storeVal("mandal", Mandal_Id);
                                        arrayList_panchayat.clear();
                                    }
                                }

                                mandaldialog.hide();
                                return true;
                            }
                        })
                .positiveColor(getResources().getColor(R.color.appcolor))
                .positiveText("Ok")
                .build();
        mandaldialog.show();
    }

    /**
     * Last level of the chain: a matched panchayat ends the selection flow.
     */
    private void ShowPanchayats() {
        panchdialog = new MaterialDialog.Builder(this)
                .title("Select Panchayat")
                .items(arrayList_panchayat)
                .positiveColor(getResources().getColor(R.color.appcolor))
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.d("Selected", text + " - " + which);
                                String pan_name = String.valueOf(text);
                                TvPanchayat.setText(pan_name);
                                // Matching is by case-insensitive name, as at the other levels. If
                                // no bean matches, nothing is stored and the screen stays open.
                                for (int i = 0; i < arrayList_bean_panchayat.size(); i++) {
                                    Bean2 bean = arrayList_bean_panchayat.get(i);
                                    if (bean.getName().equalsIgnoreCase(pan_name)) {
                                        Panchayat_Id = bean.getId();
                                        session.storeVal("panchayat", Panchayat_Id);
                                        // finish comes before startActivity, so Back from
                                        // MainActivity does not return here. The hide below still
                                        // runs after both calls.
                                        finish();
                                        startActivity(new Intent(Selection.this, MainActivity.class));

                                    }
                                }
                                panchdialog.hide();
                                return true;
                            }
                        })
                .positiveColor(getResources().getColor(R.color.appcolor))
                .positiveText("Ok")
                .build();
        panchdialog.show();
    }
}
