package com.galsavio.dell.swminspectionjava;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmObject;
import swmserver.SwmServer;

/**
 * What the tests supply as the device and the world would: granted permissions, free storage, the
 * stand-in server on the port that the app's strings name, and time for the main looper to run.
 */
public class TestSupport {

    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Grants every permission the app asks for and reports 400 MB free on external storage. */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Starts the stand-in server on 127.0.0.1:8181 with its data in dataDir. */
    public static SwmServer server(File dataDir) {
        SwmServer server = new SwmServer(8181, dataDir);
        server.start();
        return server;
    }

    /** Stores one offline row of the model, its fields set by setKey from the field, value pairs. */
    public static void row(Class<? extends RealmObject> model, String... fieldValues) {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Object row = realm.createObject(model);
            try {
                Method setKey = model.getMethod("setKey", String.class, String.class);
                for (int i = 0; i < fieldValues.length; i += 2) {
                    setKey.invoke(row, fieldValues[i], fieldValues[i + 1]);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper until the condition holds (background work such as HTTP goes on meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
