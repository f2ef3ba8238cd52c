/*
 * Serves as the entry screen: on launch it reads the saved session and, if a user is already
 * logged in, jumps straight to Selection or MainActivity depending on the stored panchayat value.
 * Otherwise it shows the login form, and the login button first makes sure every runtime
 * permission in perms is granted through EasyPermissions before running userLogin. userLogin
 * checks the two fields and network availability, then sends the credentials as query parameters
 * through Api.VolleyCallBack. A successful JSON reply is saved into SessionManager and its
 * userlevel picks the next screen, while every other outcome is shown in the shared popAlert
 * dialog.
 */
package com.galsavio.dell.swminspectionjava;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.API.Api;
import com.galsavio.dell.swminspectionjava.API.VolleyCallback;
import com.galsavio.dell.swminspectionjava.common.Helper;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class Login extends AppCompatActivity {
    /**
     * Single error dialog reused by every failure path; each caller overwrites its title and
     * content before show(), so the text always reflects the latest error.
     */
    public MaterialDialog popAlert;
    private MaterialDialog forgot,progDialog;
    private SessionManager session;
    /**
     * Activity reference kept for the toasts raised inside the anonymous callback classes, where
     * plain this would point to the callback.
     */
    final Context context = this;

    String mymobile = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(this);
        // An empty string, the text "null" or "0" for panchayat all mean no panchayat is stored
        // yet, so the user is sent to Selection instead of the home screen.
        if (session.isLoggedIn()) {
            if (session.getStrVal("panchayat").equalsIgnoreCase("") || session.getStrVal("panchayat").equalsIgnoreCase("null") || session.getStrVal("panchayat").equalsIgnoreCase("0")) {
                finish();
                startActivity(new Intent(this,Selection.class));
            }
            else {
                finish();
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        // finish() only schedules the activity to close and does not leave onCreate, so the layout
        // and dialogs below are still built even on the redirect path.
        setContentView(R.layout.activity_login);
        popAlert = new MaterialDialog.Builder(this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();
        progDialog = new MaterialDialog.Builder(this)
                .title("Logging In")
                .content("...")
                .progress(true, 0)
                .build();
        Button BtnLogin = findViewById(R.id.BtnLogin);
        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login runs only when all permissions are already held; a missing permission
                // starts the system request and the user has to tap again after granting.
                if (methodRequiresPermission(perms,111)){
                    userLogin();
                }else {
                    Toast.makeText(Login.this, "Please Grant required app permissions!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single back press closes the screen; held-down repeats are ignored. Returning false
        // for every key leaves the event to default handling as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private void userLogin() {

        TextInputEditText TvUsername = findViewById(R.id.TvUsername);
        String username = TvUsername.getText().toString();
        TextInputEditText TvPassword = findViewById(R.id.TvPassword);
        String password = TvPassword.getText().toString();

        // The password check runs only when the username passed, so just one message is shown at a
        // time; with both fields blank the alert reads "Username Cannot be empty". Whitespace-only
        // input counts as empty, but the untrimmed text is what gets sent.
        int err_code = 0;
        String error = "error";
        if (username.trim().length() == 0) {
            err_code++;
            error = "Username Cannot be empty";
        } if (err_code == 0 && password.trim().length() == 0) {
            err_code++;
            error = "Password Cannot be empty";
        }
        if (err_code > 0) {
            popAlert.setTitle("Oops! Errors Found");
            popAlert.setContent(error);
            popAlert.show();
        } else {
            // The connectivity check happens before any request is queued, so offline users get an
            // explanatory alert instead of a network error.
            if (Helper.isNetworkAvailable(this)){
                // Uri.encode escapes reserved characters so they cannot break the query string,
                // for example a username "a b&c" is sent as "a%20b%26c".
                final String url = getResources().getString(R.string.base_url) + "?login=1" + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
                Api.VolleyCallBack(new VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                                Log.d("TAG", "Updated in error Login : " + result);
                                    try {
                                        JSONObject js = new JSONObject(result);
                                        // The whole reply object is saved to the session first;
                                        // then userlevel decides the destination. Levels "2", "20"
                                        // and "13" go to MainActivity and any other value goes to
                                        // Selection.
                                        session.createLoginSession(js);
                                        String level = js.getString("userlevel");
                                        if (level.equalsIgnoreCase("2") || level.equalsIgnoreCase("20") || level.equalsIgnoreCase("13")){
                                            try {
                                                finish();
                                                startActivity(new Intent(Login.this, MainActivity.class));
                                            } catch (Exception e) {
                                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            finish();
                                            startActivity(new Intent(Login.this, Selection.class));
                                        }
                                    } catch (Exception e) {
                                        // If the body is not valid JSON or has no userlevel key,
                                        // the exception text is shown as a toast and the login
                                        // screen stays open.
                                        e.printStackTrace();
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                    }
                    @Override
                    public void onFailure(String result) {
                        popAlert.setTitle("Oops! Failed");
                        popAlert.setContent(result);
                        popAlert.show();
                    }

                    @Override
                    public void onError(String result) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setContent(result);
                        popAlert.show();
                    }

                    @Override
                    public void onException(String result) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setContent(result);
                        popAlert.show();
                    }
                },url,Login.this);
            } else {
                popAlert.setTitle("Connectivity Issues");
                popAlert.setContent("Please make sure that you are connected to an Active Internet connection to Login!");
                popAlert.show();
            }
        }
    }

    /**
     * Returns true only when every permission in perms is already held; otherwise it asks
     * EasyPermissions to show the request with code intPerCode and reports false right away.
     */
    private boolean methodRequiresPermission(String[] perms, int intPerCode) {
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // If do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Need these permissions", intPerCode, perms);
            return false;
        }
        return true;
    }
    /**
     * Instance field initializers run when the activity object is constructed, so this array is
     * filled before onCreate and the click handler can read it.
     */
    final String[] perms  = { Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result on lets EasyPermissions match it to the request made in
        // methodRequiresPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
