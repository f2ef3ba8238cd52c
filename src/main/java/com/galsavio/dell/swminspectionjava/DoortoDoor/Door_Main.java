/*
 * Asks a single three-way door-to-door question and saves the answer in the session. The checked
 * radio button sets Select to "0", "1" or "2". On submit, Select is stored under "door_index" and
 * MainActivity is started in place of this screen.
 */
package com.galsavio.dell.swminspectionjava.DoortoDoor;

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

public class Door_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    SessionManager session;
    /**
     * Starts at "1", so if the user never touches the radio group, submit stores "1".
     */
    String Select = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door__main);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        Button BtnDoorSubmit = findViewById(R.id.BtnDoorSubmit);
        BtnDoorSubmit.setOnClickListener(this);

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reacts only to the first back event of a press, then replaces this screen with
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
            case R.id.BtnDoorSubmit:
                // Saves whichever option was checked last, for example "2" after the Part button.
                session.storeVal("door_index", Select);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button. Any id other than these three leaves Select
        // unchanged.
        switch (i) {
            case R.id.RadioBtnNo:
                Select = "0";
                break;
            case R.id.RadioBtnYes:
                Select = "1";
                break;
            case R.id.RadioBtnPart:
                Select = "2";
                break;
        }
    }
}
