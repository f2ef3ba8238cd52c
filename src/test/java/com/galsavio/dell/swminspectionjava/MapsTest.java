/*
 * Robolectric tests of the Maps screen, which records a GPS-tagged photo entry for the module
 * named in its "classname" extra. Each test logs in as the inspector and starts the local server.
 * Helpers play the camera app and the media provider, push GPS fixes through the shadow
 * LocationManager and read saved Realm rows. Maps is expected to start FusionBroadCast and show
 * fixes from it and from GPS. When online it uploads the compressed photo. On submit it saves a
 * row to the module's table and opens that module's list.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.CattleDung.Cattle_Main;
import com.galsavio.dell.swminspectionjava.DryWaste.DryWaste_Main;
import com.galsavio.dell.swminspectionjava.GarbageHeaps.Garbage_Main;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.DryWasteRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.galsavio.dell.swminspectionjava.common.FusionBroadCast;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SwmServer server;

    /** Logs in as the inspector (panchayat 1111), grants the device parts and starts the server. */
    static SwmServer inspector(File data) throws Exception {
        // org.json accepts single quotes and bare keys. createLoginSession stores every value as a
        // string, so panchayat reads back as "1111".
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(new JSONObject("{username:'inspector',"
                + "userlevel:'2',district:'1',division:'11',mandal:'111',panchayat:'1111'}"));
        TestSupport.device();
        return TestSupport.server(data);
    }

    /** The device's media provider: for a target SDK below 30 the platform swaps a file:// EXTRA_OUTPUT for the content Uri its scan returns. */
    public static class Media extends ContentProvider {
        /**
         * call answers every method with a content Uri whose authority is "media" and whose path
         * is arg, placed under EXTRA_STREAM. The other operations do nothing and return null or 0.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(arg).build());
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Acts as the camera app for a tap on trigger: writes a 1600x1200 JPEG to EXTRA_OUTPUT; returns its name. */
    static String photo(Activity a, View trigger) throws Exception {
        return photo(a, trigger, () -> a);
    }

    /** As photo(a, trigger), the result going to the screen that back gives (a recreated one, say). */
    static String photo(Activity a, View trigger, Supplier<Activity> back) throws Exception {
        // Media is registered before the click, so it is in place when the camera intent is built.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        trigger.performClick();
        // The click must start the camera for a result; cam keeps the intent and request code for
        // receiveResult.
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // EXTRA_OUTPUT must be a file path inside swm_ins_new on external storage, and the picture
        // is written there.
        File out = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "swm_ins_new"), out.getParentFile());
        try (FileOutputStream s = new FileOutputStream(out)) {
            // Writes a 1600x1200 image at JPEG quality 90 to that file, as a camera app would
            // before returning.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, s);
        }
        // RESULT_OK arrives with no data intent, so Maps must find the photo through the path it
        // chose, not through the result.
        shadowOf(back.get()).receiveResult(cam.intent, Activity.RESULT_OK, null);
        return out.getName();
    }

    /** Waits for the upload of the photo's compressed copy (swm_ins), then checks what the server and the app keep. */
    static void uploaded(File data, String name) throws Exception {
        // compressed is Maps' copy under swm_ins; got is where the server keeps uploads, under
        // data/images.
        File compressed = new File(Environment.getExternalStorageDirectory(), "swm_ins/" + name), got = new File(data, "images/" + name);
        byte[] sent = Files.readAllBytes(compressed.toPath());
        // Waits until the server holds the file and the latest dialog has closed.
        TestSupport.waitFor(() -> got.isFile() && !ShadowDialog.getLatestDialog().isShowing());
        // The server must hold the compressed copy byte for byte, not the original.
        assertArrayEquals(sent, Files.readAllBytes(got.toPath()));
        assertEquals(name, new SessionManager(RuntimeEnvironment.getApplication()).getStrVal("image"));
        // After upload, both the compressed copy and the original in swm_ins_new must be deleted.
        assertFalse(compressed.exists() || new File(Environment.getExternalStorageDirectory(), "swm_ins_new/" + name).exists());
    }

    @Before
    public void setUp() throws Exception {
        server = inspector(tmp.getRoot());
        // GPS is enabled so that Maps can register its location listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<Maps> screen(String classname) {
        // setup runs the whole start-up through resume and visible; classname selects the module,
        // and later its table and list screen.
        return Robolectric.buildActivity(Maps.class, new Intent(app, Maps.class).putExtra("classname", classname)).setup();
    }

    private Maps start(String classname) {
        return screen(classname).get();
    }

    /** A GPS fix 2 s after the last (listeners asked for 1 s intervals drop closer ones). */
    private void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy 12 m shows as "12.0" and is well inside the 5000 m limit that stops the
        // service.
        l.setAccuracy(12);
        l.setTime(System.currentTimeMillis());
        // The location manager needs both a wall-clock time and an elapsed-realtime stamp to
        // deliver a fix.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <E extends RealmObject> List<E> rows(Class<E> table) {
        // Initialises Realm with the app context so that the default instance opens the store Maps
        // writes to.
        Realm.init(app);
        return Realm.getDefaultInstance().where(table).findAll();
    }

    /**
     * Fills both text fields and submits. The confirmation dialog must name panchayat 1111 from
     * the session, and confirming it must open the module's list screen.
     */
    private void submit(Maps maps, Class<?> list) {
        ((EditText) maps.findViewById(R.id.EtLandMark)).setText("Near the tank");
        ((EditText) maps.findViewById(R.id.EtRemarks)).setText("Heap of 2 tonnes");
        maps.findViewById(R.id.BtnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your panchayat for record is : 1111", done.getContentView().getText().toString());
        done.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gpsTaggedPhotoRecordIsUploadedAndSaved() throws Exception {
        Maps maps = start("Garbage_Main");
        // Building Maps starts FusionBroadCast. Robolectric only records that start, so the test
        // builds the service itself from the same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FusionBroadCast.class.getName(), service.getComponent().getClassName());
        // create runs onCreate, which registers the stop receiver and requests fused updates.
        ServiceController<FusionBroadCast> fusion = Robolectric.buildService(FusionBroadCast.class, service).create().startCommand(0, 1);

        fix(16.3067, 80.4365);
        assertEquals("16.3067", ((TextView) maps.findViewById(R.id.TvLatitude)).getText().toString());
        assertEquals("80.4365", ((TextView) maps.findViewById(R.id.TvLongitude)).getText().toString());
        assertEquals("12.0", ((TextView) maps.findViewById(R.id.TvAccuracy)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        LatLng at = map[0].getMarkers().get(0).getPosition();
        assertEquals(16.3067, at.latitude, 0);
        assertEquals(80.4365, at.longitude, 0);
        // the service's broadcast reached Maps: a fix within 5000 m stops the service and its updates
        assertTrue(shadowOf(fusion.get()).isStoppedBySelf());
        // A later fix must not produce another BROADCAST_ACTION intent, because the service has
        // already removed its updates.
        fix(16.3067, 80.4365);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> FusionBroadCast.BROADCAST_ACTION.equals(i.getAction())).count());

        String name = photo(maps, maps.findViewById(R.id.ImgCamera));
        // Online here, so the compressed photo is uploaded before submit.
        uploaded(tmp.getRoot(), name);

        submit(maps, Garbage_Main.class);
        List<GarbageRealm> saved = rows(GarbageRealm.class);
        assertEquals(1, saved.size());
        GarbageRealm row = saved.get(0);
        // Session fields, the fix, the photo name and both text entries all end up in the one row.
        assertEquals("1111", row.getKey("panchayat"));
        assertEquals("inspector", row.getKey("username"));
        assertEquals("16.3067", row.getKey("latitude"));
        assertEquals("80.4365", row.getKey("longitude"));
        assertEquals(name, row.getKey("image"));
        assertEquals("Near the tank", row.getKey("landmark"));
        assertEquals("Heap of 2 tonnes", row.getKey("remarks"));
    }

    @Test
    public void submitNeedsPhotoThenFix() throws Exception {
        Maps maps = start("Garbage_Main");
        maps.findViewById(R.id.BtnSubmit).performClick();
        // With no photo, submit only shows a toast; the photo check comes before the GPS check.
        assertEquals("Request to capture  image", ShadowToast.getTextOfLatestToast());
        // Offline, so the photo is not uploaded but still counts for submit. With no fix yet, the
        // GPS toast follows and no row is saved.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        photo(maps, maps.findViewById(R.id.ImgCamera));
        maps.findViewById(R.id.BtnSubmit).performClick();
        assertEquals("Request to capture GPS", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(GarbageRealm.class).isEmpty());
    }

    @Test
    public void photoSurvivesScreenRecreatedWhileCameraIsOpen() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Maps> screen = screen("Garbage_Main");
        // The result goes to a recreated Maps, so the pending photo name must survive the
        // recreation and reach the saved row.
        String name = photo(screen.get(), screen.get().findViewById(R.id.ImgCamera), () -> screen.recreate().get());
        fix(16.3, 80.4);
        submit(screen.get(), Garbage_Main.class);
        assertEquals(name, rows(GarbageRealm.class).get(0).getKey("image"));
    }

    @Test
    public void coarseFixesAddNoListenersAndClosingReleasesThem() {
        ActivityController<Maps> screen = screen("Garbage_Main");
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Accuracy 6000 m is past the 5000 m limit: the values still show, but nothing stops the
        // service. The broadcast is sent twice to check that a repeat fix adds no receiver or
        // listener.
        Intent coarse = new Intent(FusionBroadCast.BROADCAST_ACTION).putExtra("Lat", "16.3").putExtra("Lon", "80.4").putExtra("Accuracy", "6000.0");
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(coarse);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("16.3", ((TextView) screen.get().findViewById(R.id.TvLatitude)).getText().toString());
        assertEquals(1, shadowOf(app).getReceiversForIntent(coarse).size());
        assertEquals(1, gps.getLocationUpdateListeners().size());
        // Destroying the screen must unregister its receiver and remove every GPS listener.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(coarse).isEmpty());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void classnamePicksCattleOrDryWasteTable() throws Exception {
        // Offline so that no upload has to be waited for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String classname : new String[] {"Cattle_Main", "DryWaste_Main"}) {
            Maps maps = start(classname);
            // Here the fix comes before the photo, the reverse of the other tests, and submit
            // still succeeds.
            fix(16.3, 80.4);
            photo(maps, maps.findViewById(R.id.ImgCamera));
            submit(maps, classname.equals("Cattle_Main") ? Cattle_Main.class : DryWaste_Main.class);
        }
        assertEquals(1, rows(CattleRealm.class).size());
        assertEquals(1, rows(DryWasteRealm.class).size());
        // GarbageRealm stays empty, so the table follows classname for both modules.
        assertTrue(rows(GarbageRealm.class).isEmpty());
    }
}
