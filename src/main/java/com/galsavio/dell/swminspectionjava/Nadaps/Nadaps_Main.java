/*
 * Asks one yes/no question through a radio group and saves the answer in the session under
 * nadap_index, then returns to MainActivity. The answer is "1" for yes or "0" for no. Select
 * starts at "1", so submitting without touching the group saves yes.
 */
package com.galsavio.dell.swminspectionjava.Nadaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Nadaps_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    SessionManager session;
    /**
     * Holds the current answer; onCheckedChanged updates it and onClick stores it.
     */
    String Select = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nadaps__main);

        InitViews();
    }

    private void InitViews() {


        session = new SessionManager(this);

        findViewById(R.id.BtnNadapSubmit).setOnClickListener(this);
        RadioGroup RG = findViewById(R.id.radioGroup);
        RG.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the first back press, with a repeat count of zero, leaves for MainActivity.
        if ((i == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.BtnNadapSubmit:
                session.storeVal("nadap_index", Select);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any other checked id leaves Select unchanged. For example, choosing No and then
        // submitting stores "0".
        switch (i) {

            case R.id.RadioBtnYes:
                Select = "1";
                break;

            case R.id.RadioBtnNo:
                Select = "0";
                break;
        }

    }
}
