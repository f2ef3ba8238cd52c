/*
 * Collects three three-way answers from separate radio groups and saves them in the session as one
 * comma-separated string under procurement_index, then returns to MainActivity. A single
 * onCheckedChanged listener serves all three groups. It tells them apart by the checked button's
 * id and updates Select_Poweauto, Select_Trycycle or Select_Dustbin. Each answer starts at "1", so
 * a group the user never touches contributes "1".
 */
package com.galsavio.dell.swminspectionjava.Procurement;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Procurement_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    RadioGroup RG1, RG2, RG3;
    /**
     * Each value is "1", "0" or "2", for the first, second or third button of its group.
     */
    String Select_Poweauto = "1";
    String Select_Trycycle = "1";
    String Select_Dustbin = "1";
    SessionManager session ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procurement__main);

        InitViews();
    }

    private void InitViews() {

        session = new SessionManager(this);

        findViewById(R.id.BtnProcurementSubmit).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.RG1)).setOnCheckedChangeListener(this);
        ((RadioGroup) findViewById(R.id.RG2)).setOnCheckedChangeListener(this);
        ((RadioGroup) findViewById(R.id.RG3)).setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only an initial back press, not key repeats, finishes this screen and opens
        // MainActivity.
        if ((i == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.BtnProcurementSubmit:
                // The order is fixed as Select_Poweauto, Select_Trycycle, Select_Dustbin. For
                // example, picking the third auto button, leaving the cycle group alone and
                // picking the second dustbin button gives "2,1,0".
                String combined_index = Select_Poweauto + "," + Select_Trycycle + "," + Select_Dustbin;
                session.storeVal("procurement_index", combined_index);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The switch looks at the button id alone, so the radioGroup argument is not needed. Ids
        // outside these nine leave all three values unchanged.
        switch (i) {

            case R.id.RB_auto_1:
                Select_Poweauto = "1";
                break;

            case R.id.RB_auto_2:
                Select_Poweauto = "0";
                break;

            case R.id.RB_auto_3:
                Select_Poweauto = "2";
                break;

            case R.id.RB_cycle_1:
                Select_Trycycle = "1";
                break;

            case R.id.RB_cycle_2:
                Select_Trycycle = "0";
                break;

            case R.id.RB_cycle_3:
                Select_Trycycle = "2";
                break;

            case R.id.RB_dust_1:
                Select_Dustbin = "1";
                break;

            case R.id.RB_dust_2:
                Select_Dustbin = "0";
                break;

            case R.id.RB_dust_3:
                Select_Dustbin = "2";
                break;

        }
    }
}
