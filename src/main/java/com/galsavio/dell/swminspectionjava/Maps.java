/*
 * Runs one inspection entry screen. It gets a GPS fix, lets the user photograph the site and
 * uploads the photo when online. It then saves the fix, photo name, landmark and remarks as a
 * local Realm record for the category named by the launching intent's "classname" extra. Location
 * arrives by two routes: the FusionBroadCast service's broadcast and a fused-location callback
 * started from onConnected; both write finallat, finallong and accuracy and redraw the map through
 * setUpMap. The photo flow runs through CaptureImage, onActivityResult and uploadService, and
 * keeps the tag and file name in SessionManager so they survive the camera round trip. Validate
 * needs a photo name and a non-zero fix before it writes the record and returns to the category's
 * list screen, as the back key also does.
 */
package com.galsavio.dell.swminspectionjava;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.CattleDung.Cattle_Main;
import com.galsavio.dell.swminspectionjava.DryWaste.DryWaste_Main;
import com.galsavio.dell.swminspectionjava.GarbageHeaps.Garbage_Main;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.DryWasteRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.common.FusionBroadCast;
import com.galsavio.dell.swminspectionjava.common.Helper;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import id.zelory.compressor.Compressor;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the map, location, GoogleApiClient and click callbacks itself, so every client built
 * here (in EnableGPSAutoMatically and in buildGoogleApiClient) reports to the same onConnected and
 * onConnectionFailed.
 */
public class Maps extends FragmentActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request code for the camera intent; onActivityResult checks it in both the success branch
     * and the cancel branch.
     */
    private static final int TAKE_PICTURE = 100;
    TextView TvLatitude,TvLongitude,TvAccuracy;
    /**
     * 0 means "no fix yet": setUpMap and Validate treat a coordinate that is exactly 0 as missing.
     * Both onLocationChanged and the broadcast receiver overwrite these.
     */
    private double finallat=0, finallong=0;
    /**
     * Text form of the latest accuracy, from the broadcast's "Accuracy" extra or
     * String.valueOf(Location.getAccuracy()); the receiver parses it back with Double.parseDouble.
     */
    String accuracy="0";
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Interval values in milliseconds, applied by createLocationRequest.
     */
    private static final long INTERVAL = 1000;
    private static final long FASTEST_INTERVAL = 500;
    /**
     * Non-null once the receiver has been registered; onDestroy unregisters only in that case, so
     * a screen where Play services was missing does not unregister a receiver it never registered.
     */
    private IntentFilter mIntentFilter;
    SessionManager session;
    String TAG ="TAG";
    /**
     * Photo base name: the session's "division" value followed by five random characters; the
     * camera file is <tag>P.jpg.
     */
    public String tag;
    ImageView ImgCamera,ImgCamera2;
    private Uri mUri;
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Checked as a group by methodRequiresPermission with request code 111, before the camera
     * opens and in onConnected.
     */
    final String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
    /**
     * Name of the current photo, "<tag>P.jpg". Validate treats "" or "null" as "no photo";
     * CaptureImage sets it, onActivityResult reloads it from the session, and each failure or
     * cancel path resets it to "".
     */
    private String file_name="";
    private String file_name2="";
    /**
     * progress is the spinner uploadService shows before and dismisses after an upload; it is
     * non-cancelable so it stays up while the request runs.
     */
    MaterialDialog progress,progressgps,popAlert;
    /**
     * Opened in InitViews and closed in onDestroy; Validate writes records through it on the UI
     * thread.
     */
    Realm realm;
    /**
     * Set together in startLocationUpdates; a non-null callback means fused updates were
     * requested, which is what onDestroy checks before removing them.
     */
    FusedLocationProviderClient mfusedClient;
    LocationCallback mLocationCallback;
    EditText EtLandMark,EtRemarks;
    Button BtnSubmit;
    /**
     * Chooses the Realm model and the list screen to return to: "Garbage_Main" and "Cattle_Main"
     * are matched case-insensitively, and any other string goes to the dry waste screen.
     */
    String classname = "";

    /**
     * The map is requested asynchronously, so location fixes that arrive before onMapReady fall to
     * setUpMapIfNeeded instead of drawing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garbage__maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        InitViews(savedInstanceState);
    }

    /**
     * Realm.init must run before any Realm instance is opened, which is why it comes first here.
     */
    private void InitViews(Bundle savedInstanceState) {
        session = new SessionManager(Maps.this);
        Realm.init(this);
        try {
            realm = Realm.getDefaultInstance();
        }catch (Exception e){
            // If the default instance cannot be opened, a configuration that deletes the database
            // file when a schema migration is needed is used instead, so saved records not yet
            // used elsewhere are lost in that case.
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }
        TvLatitude = findViewById(R.id.TvLatitude);
        TvLongitude = findViewById(R.id.TvLongitude);
        TvAccuracy = findViewById(R.id.TvAccuracy);
        ImgCamera = findViewById(R.id.ImgCamera);
        ImgCamera.setOnClickListener(this);
        EtLandMark = findViewById(R.id.EtLandMark);
        EtRemarks = findViewById(R.id.EtRemarks);
        BtnSubmit = findViewById(R.id.BtnSubmit);
        BtnSubmit.setOnClickListener(this);
        // Both calls start asynchronous work; their results come back through onResult,
        // onConnected and the broadcast receiver after onCreate returns.
        EnableGPSAutoMatically();
        LocationUpdates();

        progress = new MaterialDialog.Builder(Maps.this)
                .title("Fetching Data")
                .content("...")
                .cancelable(false)
                .progress(true, 0)
                .build();
        progressgps = new MaterialDialog.Builder(Maps.this)
                .title("Getting GPS..")
                .content("...")
                .cancelable(false)
                .progress(true, 0)
                .build();
        popAlert=new MaterialDialog.Builder(Maps.this)
                .title("Errors Found!")
                .content("Please check your data!")
                .positiveText("Ok")
                .build();
        // Clears values left by an earlier visit, so only a photo taken on this screen can be
        // picked up in onActivityResult. A screen recreated while the camera is open keeps them.
        if (savedInstanceState == null) {
            session.storeVal("swm_tag","");
            session.storeVal("swm_file_name","");
            session.storeVal("swm_mUri","");
        }

        Intent myIntent = getIntent();
        if(myIntent!=null){
            // getStringExtra returns null when the launcher did not put a "classname" extra.
            classname = myIntent.getStringExtra("classname");
        }else {
            classname = "";
        }
    }

    /**
     * Each release is guarded by the same field that marks its setup, so it runs only for what
     * this screen actually started; the Realm is closed last, after the location sources are
     * stopped.
     */
    @Override
    protected void onDestroy() {
        if (mIntentFilter != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (mLocationCallback != null) {
            mfusedClient.removeLocationUpdates(mLocationCallback);
        }
        realm.close();
        super.onDestroy();
    }

    /**
     * On the first back press (repeat count 0) this closes the screen and opens the list screen
     * chosen by classname. It returns false for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(classname.equalsIgnoreCase("Garbage_Main")){
                finish();
                startActivity(new Intent(Maps.this,Garbage_Main.class));
            }else if(classname.equalsIgnoreCase("Cattle_Main")){
                finish();
                startActivity(new Intent(Maps.this,Cattle_Main.class));
            }else{
                finish();
                startActivity(new Intent(Maps.this,DryWaste_Main.class));
            }
        }
        return false;
    }

    /**
     * Scroll gestures are turned off so the camera stays on the fix. If a fix already arrived, it
     * is drawn at once; otherwise setUpMap just logs, because the coordinates are still 0.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        if (mMap != null) {
            setUpMap(accuracy);
        } else {
            setUpMapIfNeeded();
        }
    }

    /**
     * Uses its own GoogleApiClient, with this activity as callback, so its connection also
     * triggers onConnected. The 30 s / 5 s request here is used only to check the device settings
     * for high accuracy; setAlwaysShow(true) asks for the settings dialog to be shown. Updates are
     * requested elsewhere.
     */
    private void EnableGPSAutoMatically() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but the user can fix them from a dialog.
                        try {
                            // Ask to turn on GPS automatically
                            status.startResolutionForResult(Maps.this,1000);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings cannot be fixed from here, so no dialog is shown.
                        break;
                }
            }
        });
    }

    /**
     * Registers the receiver and starts the FusionBroadCast service before building the client.
     * The receiver and onProviderEnabled call this again, so it can run more than once per screen;
     * the receiver is registered on the first run only, and unregistered in onDestroy.
     */
    private void LocationUpdates() {
        // When Play services is unavailable, isGooglePlayServicesAvailable has already shown its
        // error dialog; nothing is started and no receiver is registered.
        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(this, "Update Google Play Services", Toast.LENGTH_SHORT).show();
        } else {
            if (mIntentFilter == null) {
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(FusionBroadCast.BROADCAST_ACTION);
                registerReceiver(broadcastReceiver, mIntentFilter);
            }
            // The service is started on every call, including the repeated calls from the receiver
            // and onProviderEnabled.
            startService(new Intent(this, FusionBroadCast.class));
            createLocationRequest();
            // Each call builds and connects a new client and stores it in mGoogleApiClient in
            // place of the earlier one; its onConnected then starts fused updates.
            buildGoogleApiClient();
        }
    }

    /**
     * Builds a 1000 ms / 500 ms high-accuracy request into mLocationRequest; startLocationUpdates
     * creates its own request before asking for updates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Synchronized on the activity, so two callers cannot build and assign clients at the same
     * time.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * For any status other than SUCCESS it shows Play services' own error dialog (request code 0)
     * and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both coordinates must be non-zero, so a fix with latitude exactly 0 counts as missing.
     * Callers call this only when mMap is set. The map is cleared first so at most one marker is
     * shown. The marker title reflects network state at draw time, and the camera jumps to zoom 16
     * without animation.
     */
    private void setUpMap(String accuracy) {
        if(finallat != 0 && finallong != 0) {
            if (mMap != null) {
                mMap.clear();
            }

            if(Helper.isNetworkAvailable(Maps.this)){
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(finallat, finallong)).title("GPS Tag #").draggable(false);
                mMap.addMarker(markerOptions);
            }else{
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(finallat, finallong)).title("Offline").draggable(false);
                mMap.addMarker(markerOptions);
            }

            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(finallat, finallong), 16));
            mMap.setPadding(0, 0, 20, 20);
            TvLatitude.setText(String.valueOf(finallat));
            TvLongitude.setText(String.valueOf(finallong));
            TvAccuracy.setText(String.valueOf(accuracy));

        }
        else
        {
            Log.d(TAG,"lat and long are empty");
        }
    }

    /**
     * Requests the map again only while mMap is still null; onMapReady then draws whatever fix is
     * stored at that time.
     */
    private void setUpMapIfNeeded() {

        if (mMap == null) {

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }
    }

    /**
     * Fed by the fused callback with the newest location of each batch. Accuracy is stored as
     * text, e.g. 12.5f becomes "12.5", and passed to setUpMap for display.
     */
    @Override
    public void onLocationChanged(Location location) {

        finallat = location.getLatitude();
        finallong = location.getLongitude();
        Log.d(TAG,"Firing onLocationChanged............................"+"lat :"+String.valueOf(finallat)+ "----long :"+String.valueOf(finallong)+ "---Accuracy :"+accuracy);
        accuracy = String.valueOf(location.getAccuracy());
        if (mMap != null) {
            setUpMap(accuracy);
        } else {
            setUpMapIfNeeded();
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Toast.makeText(this,String.valueOf(i)+"provider : "+ s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-runs LocationUpdates, which starts the service again and builds another client.
     */
    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(this, "GPS Switched ON", Toast.LENGTH_SHORT).show();
        LocationUpdates();
    }

    @Override
    public void onProviderDisabled(String s) {
        Toast.makeText(this,"GPS Switched OFF",Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs for every client built with this activity as callback, but tests mGoogleApiClient, the
     * newest one. If that client is connected, fused updates start. If not, and all permissions
     * are granted, LocationUpdates builds yet another client. With missing permissions,
     * EasyPermissions starts a request and the toast shows. If no client exists yet, one is built.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient != null) {
            Log.d("TAG","onConnected - isConnected ...............: "+ mGoogleApiClient.isConnected());
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            } else if (methodRequiresPermission(perms,111)){
                LocationUpdates();
            }else {
                Toast.makeText(this, "Please provide required permissions", Toast.LENGTH_SHORT).show();
            }
        } else
            buildGoogleApiClient();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection Suspended: " + String.valueOf(i));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "GPS connection failed", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    /**
     * Returns true only if every permission in the array is granted. Otherwise it starts the
     * system request and returns false, so the caller's action is skipped and has to be retried
     * after the answer arrives in onRequestPermissionsResult.
     */
    public boolean methodRequiresPermission(String[] perms, int requestcode) {
        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        } else {
            Log.d(TAG, "Requesting permissions");
            EasyPermissions.requestPermissions(this, "Need these permissions", requestcode, perms);
            return false;
        }
    }

    /**
     * Results go to EasyPermissions first. If fine location is now granted, a client is built only
     * when none exists, and the map's my-location layer is switched on when the map is ready.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * The request sets only the priority. Results are delivered on the calling thread's looper and
     * passed to onLocationChanged. Only the first call adds the callback; onDestroy removes it.
     */
    protected void startLocationUpdates() {

        // Create the location request
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without fine location this method only logs; fused updates wait for a later onConnected.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A new client calls onConnected once connected, which calls back into this method.
            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }else{
                // Checking mLocationCallback makes this block run at most once per screen, however
                // many clients connect and call in.
                if (mGoogleApiClient != null && mLocationCallback == null) {
                    mfusedClient = LocationServices.getFusedLocationProviderClient(this);
                    mLocationCallback = new LocationCallback() {

                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            onLocationChanged(locationResult.getLastLocation());
                        }
                    };
                    mfusedClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                            Looper.myLooper());
                    Log.d(TAG, "Requesting location updates");
                }
            }
        }
        Log.d(TAG,"Location update started ..............: ");
    }

    /**
     * Handles fixes pushed by FusionBroadCast as string extras "Lat", "Lon" and "Accuracy";
     * registered in LocationUpdates and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().trim().equalsIgnoreCase(FusionBroadCast.BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                String lat = bundle.getString("Lat");
                String lon = bundle.getString("Lon");
                accuracy = bundle.getString("Accuracy");

                System.out.println("lat........" + lat);
                System.out.println("lon........" + lon);
                System.out.println("accuracy........" + accuracy);

                // 5000 is the cut-off: e.g. "12.0" passes and ends the service's updates, while
                // "7000" restarts LocationUpdates. In both cases the fix is stored and drawn, so
                // Validate can save a fix whose accuracy is above the cut-off.
                if (Double.parseDouble(accuracy) <= 5000) {
                    // Stops updates on a new FusionBroadCast instance and also sends a broadcast
                    // with action "stop".
                    new FusionBroadCast().stopLocationUpdates();
                    Intent arg = new Intent();
                    arg.setAction("stop");
                    sendBroadcast(arg);
                    Log.e("Accuracy reached",accuracy.toString());
                    finallat=Double.parseDouble(lat);
                    finallong=Double.parseDouble(lon);
                    if (mMap != null) {
                        setUpMap(accuracy);
                    } else {
                        setUpMapIfNeeded();
                    }
                } else {
                    // Restarts the service and builds another client so a better fix can arrive;
                    // the coarse one is still shown meanwhile.
                    LocationUpdates();
                    finallat=Double.parseDouble(lat);
                    finallong=Double.parseDouble(lon);
                    Toast.makeText(context, "Accuracy is high ", Toast.LENGTH_SHORT).show();
                    Log.e("TAG",accuracy.toString());
                    if (mMap != null) {
                        setUpMap(accuracy);
                    } else {
                        setUpMapIfNeeded();
                    }
                }
            }
        }
    };

    /**
     * The camera needs all permissions in perms; if any is missing, the tap only starts the
     * request and has to be repeated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ImgCamera:
                 if (methodRequiresPermission(perms, 111)) {
                    CaptureImage(1);
                }
                break;
            case R.id.BtnSubmit:
                Validate();
                break;
        }
    }

    /**
     * Requires at least 10 MB free on external storage. The img_line argument does not affect what
     * happens.
     */
    private void CaptureImage(int img_line) {
        if (getAvailableSpaceInMB() >= 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Allow passing a file:// Uri to the camera app
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new" );

            if (!path.exists() && !path.mkdirs()) {
                Log.d("Report", "Dirs not made");
            }
            // Example: division "D1" and random "a9k2x" give tag "D1a9k2x", file name
            // "D1a9k2xP.jpg" in swm_ins_new.
            tag=session.getStrVal("division") + getRandomString(5);
            File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new" , tag +"P" +".jpg");
            file_name=tag + "P" + ".jpg" ;
            Log.d("StartCapture", "File: " + Environment.getExternalStorageDirectory() + "/swm_ins_new" + tag +"P" +".jpg");
            i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdImageMainDirectory));
            mUri= Uri.fromFile(sdImageMainDirectory);
            // Saved before launching the camera because this screen may be recreated while the
            // camera app is in front; onActivityResult reads the name and tag back from the
            // session, not from fields.
            session.storeVal("swm_tag", String.valueOf(tag));
            session.storeVal("swm_file_name", String.valueOf(file_name));
            session.storeVal("swm_mUri",String.valueOf(mUri));
            startActivityForResult(i, TAKE_PICTURE);

        }
        else
        {
            Toast.makeText(this, "Memory full kindly empty some space", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each character is drawn uniformly from the 36 allowed characters with a fresh Random, so
     * size 5 gives 36^5 = 60,466,176 possible strings. Size 0 returns "" and a negative size
     * throws from the StringBuilder constructor.
     */
    public static String getRandomString(final int sizeOfRandomString){
        final Random random=new Random();
        final StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The added separator stops sibling
     * folders from matching: base "/s/swm_ins/" does not prefix "/s/swm_ins_new/a.jpg". The folder
     * itself is not counted as inside, and getCanonicalPath may throw IOException.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Each factor is cast to long before multiplying so large volumes do not overflow int. Integer
     * division floors to whole MiB: 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which
     * is 7812 MB.
     */
    public static long getAvailableSpaceInMB() {
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long availableSpace = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();
        return availableSpace / SIZE_MB;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success branch runs for any request code; only TAKE_PICTURE does work here, and the
        // log at the end runs for every RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE){
                try {
                    File f = new File(Environment.getExternalStorageDirectory() + "/swm_ins/");
                    if (!f.exists()) {
                        if (f.mkdirs()) {
                            Log.d("TAG", "Successfully created the parent dir:" + f.getName());
                        } else {
                            Log.d("TAG", "Failed to create the parent dir:" + f.getName());
                        }
                    }
                    // Read from the session, so a photo taken before this screen was recreated is
                    // still found; the source path is rebuilt from the tag the same way
                    // CaptureImage built it.
                    file_name=session.getStrVal("swm_file_name");
                    tag=session.getStrVal("swm_tag");
                    File sourceFile = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new", tag + "P" + ".jpg");


                    try {
                        // The compressed copy is written to swm_ins under the same file name, at
                        // JPEG quality 75 and at most 960 by 720; the original stays in
                        // swm_ins_new.
                        File compressedImageFile = new Compressor(Maps.this)
                                .setQuality(75)
                                .setMaxHeight(720)
                                .setMaxWidth(960)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + "/swm_ins/")
                                .compressToFile(sourceFile,file_name);
                        Log.e("TAG",compressedImageFile.toString());
                        // The thumbnail is scaled to 120 by 120 without filtering and then
                        // center-cropped in the view.
                        Bitmap myBitmapPG = new Compressor(Maps.this).compressToBitmap(compressedImageFile);
                        Bitmap bitmapResizedPG = Bitmap.createScaledBitmap(myBitmapPG, 120, 120, false);
                        ImgCamera.setImageBitmap(bitmapResizedPG);
                        ImgCamera.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImgCamera.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.d(TAG,e.toString());
                        // No compressed copy: the catch below forgets the photo, so nothing is
                        // uploaded or saved with its name.
                        throw e;
                    }

                    // Offline, the compressed copy stays in swm_ins and no upload is attempted;
                    // Validate still saves the record with this file name.
                    if (Helper.isNetworkAvailable(this)) {
                        Map<String, String> map_img = new LinkedHashMap<>();
                        map_img.put("filename", file_name);
                        map_img.put("username", session.getStrVal("username"));
                        map_img.put("uploadFile", "true");
                        Log.d(TAG, "Image upload params :" + map_img.toString());
                        new uploadService(1).execute(map_img);
                    }
                } catch (NullPointerException ex) {
                    // Both catches reset the field and the three session values the same way, so
                    // Validate refuses to save until a new photo is taken.
                    file_name="";
                    session.storeVal("swm_tag", "");
                    session.storeVal("swm_file_name", "");
                    session.storeVal("swm_mUri", "");
                    ex.printStackTrace();
                }catch (Exception ex) {
                    file_name="";
                    session.storeVal("swm_tag", "");
                    session.storeVal("swm_file_name", "");
                    session.storeVal("swm_mUri", "");
                    ex.printStackTrace();
                }
            }
            Log.d("ActivityResult",
                    "Result data: " + file_name + ", "+ "Image saved to:" + mUri
            );

        }
        else if (requestCode == TAKE_PICTURE) {
            file_name="";
            session.storeVal("swm_tag", "");
            session.storeVal("swm_file_name", "");
            session.storeVal("swm_mUri", "");
            mUri=null;
            Toast.makeText(Maps.this, "Image Capture Cancelled ", Toast.LENGTH_SHORT).show();
        }
    }

    private class uploadService extends AsyncTask<Map, Integer, String> {
        String local_image_name="";
        /**
         * With from == 1 the name is copied when the task is created, so a later photo changing
         * file_name does not change what this task uploads; any other value leaves the name empty.
         */
        public uploadService(int from) {

            if (from == 1) {
                local_image_name=file_name;
            }
        }
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner covers the whole
            // request.
            progress.setTitle("Uploading Image to Server");
            progress.show();
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d("TAG", "HTTP Request Result: " + result);
            try {
                JSONObject jsonimage = new JSONObject(result);
                // Only a "success" result stores the server's filename under "image" and deletes
                // local files; the default failed response from postData skips all of this.
                if (jsonimage.getString("result").trim().equals("success")) {
                    session.storeVal("image",jsonimage.getString("filename"));
                    Toast.makeText(Maps.this, "Image Uploaded!", Toast.LENGTH_SHORT).show();
                    String target_dir = Environment.getExternalStorageDirectory() + "/swm_ins/" + jsonimage.getString("filepath");
                    File to_delete1 = new File(target_dir);
                    // The server's filepath is joined to each folder, and the file is deleted only
                    // when its canonical path stays inside that folder; a filepath that resolves
                    // outside is left untouched.
                    if (isInsideDir(new File(Environment.getExternalStorageDirectory() + "/swm_ins/"), to_delete1) && to_delete1.exists()) {
                        to_delete1.delete();
                        Log.d("ImageDeleted", "image deleted.");
                    }
                    String target_dir2 = Environment.getExternalStorageDirectory() + "/swm_ins_new/" + jsonimage.getString("filepath");
                    File to_delete2 = new File(target_dir2);
                    if (isInsideDir(new File(Environment.getExternalStorageDirectory() + "/swm_ins_new/"), to_delete2) && to_delete2.exists()) {
                        to_delete2.delete();
                        Log.d("2ImageDeleted", "image deleted.");
                    }
                    Log.d("ImageUpload", "image uploaded, calling java.");
                }
            } catch (Exception ex) {
                // A body that is not JSON, or a success reply missing "filename" or "filepath",
                // ends here and shows the exception text in a toast.
                ex.printStackTrace();
                Toast.makeText(Maps.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        public String postData(Map params) {
            // Returned unchanged if building or sending the request throws, so onPostExecute sees
            // a failed result instead of null.
            String response = "{\"result\":\"failed\"}";

            try {
                String target_dir = Environment.getExternalStorageDirectory() + "/swm_ins/" + local_image_name;
                // Sends a multipart POST to the URL in the new_image_url string resource,
                // attaching the compressed copy from swm_ins under the image name along with the
                // session's username.
                HttpRequest request = HttpRequest.post(getResources().getString(R.string.new_image_url))
                        .part("filename", local_image_name)
                        .part("username", session.getStrVal("username"))
                        .part("uploadFile", "true")
                        .part("image", local_image_name, new File(target_dir));

                if (request.ok()) {
                    System.out.println("Status was updated");
                }
                // The body is read whatever the HTTP status, so onPostExecute decides by the
                // "result" field, not by request.ok().
                response = request.body();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;

        }
    }

    private void Validate() {

        // equalsIgnoreCase(null) is always false, so the checks that count are "" and the text
        // "null".
        if (file_name.equalsIgnoreCase("") || file_name.equalsIgnoreCase(null) || file_name.equalsIgnoreCase("null")) {
                Toast.makeText(this, "Request to capture  image", Toast.LENGTH_SHORT).show();
        }else {
            // A fix is required as well; with either coordinate exactly 0 the user is asked to
            // capture GPS instead.
            if (finallat != 0 && finallong != 0) {
                try {
                    // uid is six random characters; unixTime is whole seconds since the epoch.
                    final String uid = getRandomString(6);
                    long unixTime = System.currentTimeMillis() / 1000L;
                    final String LandMark = EtLandMark.getText().toString().trim().replace("\\s", "");
                    final String Remarks = EtRemarks.getText().toString().trim().replace("\\s", "");
                    if (classname.equalsIgnoreCase("Garbage_Main")) {
                        // executeTransaction runs synchronously on this thread and is cancelled if
                        // the block throws, so no partial record is kept; the exception then
                        // reaches the catch below. All three branches store the same nine keys in
                        // their own model.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                GarbageRealm user = realm.createObject(GarbageRealm.class);
                                user.setKey("panchayat", session.getStrVal("panchayat"));
                                user.setKey("username", session.getStrVal("username"));
                                user.setKey("uid", uid);
                                user.setKey("latitude", String.valueOf(finallat));
                                user.setKey("longitude", String.valueOf(finallong));
                                user.setKey("timestamp", String.valueOf(unixTime));
                                user.setKey("image", file_name);
                                user.setKey("landmark", LandMark);
                                user.setKey("remarks", Remarks);
                            }
                        });

                        // Shown non-cancelable so the only way on is Ok, which closes this screen
                        // and opens the matching list screen.
                        new MaterialDialog.Builder(this)
                                .title("\u0c2e\u0c40 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c35\u0c3f\u0c1c\u0c2f\u0c35\u0c02\u0c24\u0c02\u0c17\u0c3e \u0c06\u0c2b\u0c4d\u0c32\u0c48\u0c28\u0c4d\u0c32\u0c4b \u0c38\u0c47\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f")
                                .titleColor(getResources().getColor(R.color.appcolor))
                                .content("Your panchayat for record is : " + session.getStrVal("panchayat"))
                                .contentColor(getResources().getColor(R.color.appcolor))
                                .positiveText("Ok")
                                .cancelable(false)
                                .positiveColor(getResources().getColor(R.color.appcolor))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                        startActivity(new Intent(Maps.this,Garbage_Main.class));
                                    }
                                }).show();

                    } else if (classname.equalsIgnoreCase("Cattle_Main")) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                CattleRealm user = realm.createObject(CattleRealm.class);
                                user.setKey("panchayat", session.getStrVal("panchayat"));
                                user.setKey("username", session.getStrVal("username"));
                                user.setKey("uid", uid);
                                user.setKey("latitude", String.valueOf(finallat));
                                user.setKey("longitude", String.valueOf(finallong));
                                user.setKey("timestamp", String.valueOf(unixTime));
                                user.setKey("image", file_name);
                                user.setKey("landmark", LandMark);
                                user.setKey("remarks", Remarks);
                            }
                        });
                        new MaterialDialog.Builder(this)
                                .title("\u0c2e\u0c40 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c35\u0c3f\u0c1c\u0c2f\u0c35\u0c02\u0c24\u0c02\u0c17\u0c3e \u0c06\u0c2b\u0c4d\u0c32\u0c48\u0c28\u0c4d\u0c32\u0c4b \u0c38\u0c47\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f")
                                .titleColor(getResources().getColor(R.color.appcolor))
                                .content("Your panchayat for record is : " + session.getStrVal("panchayat"))
                                .contentColor(getResources().getColor(R.color.appcolor))
                                .positiveText("Ok")
                                .cancelable(false)
                                .positiveColor(getResources().getColor(R.color.appcolor))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                        startActivity(new Intent(Maps.this,Cattle_Main.class));
                                    }
                                }).show();

                    } else {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                DryWasteRealm user = realm.createObject(DryWasteRealm.class);
                                user.setKey("panchayat", session.getStrVal("panchayat"));
                                user.setKey("username", session.getStrVal("username"));
                                user.setKey("uid", uid);
                                user.setKey("latitude", String.valueOf(finallat));
                                user.setKey("longitude", String.valueOf(finallong));
                                user.setKey("timestamp", String.valueOf(unixTime));
                                user.setKey("image", file_name);
                                user.setKey("landmark", LandMark);
                                user.setKey("remarks", Remarks);
                            }
                        });
                        new MaterialDialog.Builder(this)
                                .title("\u0c2e\u0c40 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c35\u0c3f\u0c1c\u0c2f\u0c35\u0c02\u0c24\u0c02\u0c17\u0c3e \u0c06\u0c2b\u0c4d\u0c32\u0c48\u0c28\u0c4d\u0c32\u0c4b \u0c38\u0c47\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f")
                                .titleColor(getResources().getColor(R.color.appcolor))
                                .content("Your panchayat for record is : " + session.getStrVal("panchayat"))
                                .contentColor(getResources().getColor(R.color.appcolor))
                                .positiveText("Ok")
                                .cancelable(false)
                                .positiveColor(getResources().getColor(R.color.appcolor))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                        startActivity(new Intent(Maps.this,DryWaste_Main.class));
                                    }
                                }).show();

                    }
                } catch (Exception e) {
                    // Reached when the Realm write or the dialog setup throws; the screen stays
                    // open with the entered data.
                    Toast.makeText(this, "Offline Saving Exception" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Request to capture GPS", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
