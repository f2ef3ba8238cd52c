/*
 * Records a yes/no answer for vermi seeding. Radio changes set Select to "1" or "0", and submit
 * writes that value to the session key vermi_seeding_index before finishing and starting
 * MainActivity. There is no validation, so "1" is stored if the radio group is never changed.
 */
package com.galsavio.dell.swminspectionjava.VermiSeeding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Seeding_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Defaults to "1" (yes) until a radio button reports a change.
     */
    String Select = "1";
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeding__main);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        findViewById(R.id.BtnSeedingSubmit).setOnClickListener(this);
        ((RadioGroup)findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
    }

    /**
     * Back on the first press returns to MainActivity without writing vermi_seeding_index.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            startActivity(new Intent(this,MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.BtnSeedingSubmit){
            // Stored as-is, with no check, then the screen is replaced by MainActivity.
            session.storeVal("vermi_seeding_index",Select);
            this.finish();
            startActivity(new Intent(this,MainActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unrecognised checkedId leaves Select unchanged.
        switch (checkedId) {
            case R.id.RadioBtnYes:
                Select = "1";
                break;
            case R.id.RadioBtnNo:
                Select = "0";
                break;
        }
    }
}
