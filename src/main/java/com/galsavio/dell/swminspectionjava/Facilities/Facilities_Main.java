/*
 * Records three yes/no facility answers (water, electricity, garden) and saves them together in
 * the session. Each radio group's checked button sets its own field to "1" or "0", and every field
 * starts at "1". On submit the three values are joined into one comma-separated string under
 * "facilities_index" before MainActivity is started.
 */
package com.galsavio.dell.swminspectionjava.Facilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Facilities_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    SessionManager session;
    /**
     * Each field is "1" for the first button of its group and "0" for the second; an untouched
     * group keeps "1".
     */
    String Water_Select = "1", Electricity_Select = "1", Garden_Select = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facilities__main);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        Button BtnFacilitiedSubmit = findViewById(R.id.BtnFacilitiedSubmit);
        BtnFacilitiedSubmit.setOnClickListener(this);

        RadioGroup RG_Water = findViewById(R.id.RG_Water);
        RadioGroup RG_Current = findViewById(R.id.RG_Current);
        RadioGroup RG_Garden = findViewById(R.id.RG_Garden);

        RG_Water.setOnCheckedChangeListener(this);
        RG_Current.setOnCheckedChangeListener(this);
        RG_Garden.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acts only on the first back event of a press, then replaces this screen with
        // MainActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnFacilitiedSubmit:
                // The order is always water, electricity, garden; for example yes, no, yes gives
                // "1,0,1".
                String FIndex = Water_Select+","+Electricity_Select+","+Garden_Select;
                session.storeVal("facilities_index", FIndex);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.RB_Water1:
                Water_Select = "1";
                break;
            case R.id.RB_Water2:
                Water_Select = "0";
                break;
            case R.id.RB_Current1:
                Electricity_Select = "1";
                break;
            case R.id.RB_Current2:
                Electricity_Select = "0";
                break;
            case R.id.RB_Garden1:
                Garden_Select = "1";
                break;
            case R.id.RB_Garden2:
                Garden_Select = "0";
                break;
        }

    }
}
