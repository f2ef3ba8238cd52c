/*
 * Asks whether compost is present and, if it is, how many kilograms, then saves the answer to
 * SessionManager and returns to MainActivity. The radio group sets Select to "1" or "0" and shows
 * or hides the kilogram field. Submit checks the field only when Select is "1", stores
 * compost_index and compost_kgs, finishes this screen and starts MainActivity. The back key also
 * returns to MainActivity, but it stores nothing.
 */
package com.galsavio.dell.swminspectionjava.VermiCompost;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

public class Compost_Main extends AppCompatActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Current radio answer, "1" for yes and "0" for no; it starts at "1", so the kilogram field is
     * required on submit even if the radio group is never touched.
     */
    String Select = "1";
    EditText EtKgs;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compost__main);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        findViewById(R.id.BtnCompostSubmit).setOnClickListener(this);
        ((RadioGroup)findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        EtKgs = findViewById(R.id.EtKgs);
        // Shown at start so the field agrees with the initial Select value of "1".
        EtKgs.setVisibility(View.VISIBLE);
    }
    /**
     * Acts only on the first back press (repeat count 0): it finishes this screen and opens
     * MainActivity without storing anything, and it returns false in every case.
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
        if(v.getId() == R.id.BtnCompostSubmit){
            if(Select.equalsIgnoreCase("1")){
                String Kgs = EtKgs.getText().toString().trim();
                // Blank input and the exact text "0" are rejected with a toast; any other text,
                // for example "00" or "2.5", is stored as typed after trimming.
                if(Kgs.equalsIgnoreCase("") || Kgs.equalsIgnoreCase(null) || Kgs.equalsIgnoreCase("0")){
                    Toast.makeText(this, "కంపోస్ట్ (ఇన్ Kgs) లో ఎంటర్ చేయండి ", Toast.LENGTH_SHORT).show();
                }else {
                    // Both keys are written before finishing so MainActivity can read them from
                    // the session.
                    session.storeVal("compost_index", Select);
                    session.storeVal("compost_kgs", Kgs);
                    this.finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
            }else{
                // On "no", an empty kilogram value overwrites anything stored by an earlier
                // submit.
                session.storeVal("compost_index", Select);
                session.storeVal("compost_kgs", "");
                this.finish();
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known button IDs change Select; any other ID leaves the current answer and
        // field visibility as they are.
        switch (checkedId) {
            case R.id.RadioBtnYes:
                Select = "1";
                EtKgs.setVisibility(View.VISIBLE);
                break;
            case R.id.RadioBtnNo:
                Select = "0";
                EtKgs.setVisibility(View.GONE);
                break;
        }
    }
}
