/*
 * Checks the offline list screens, each of which shows one Realm table as RecyclerView rows of
 * uid, landmark and remarks. Each row's image is loaded through Picasso. The floating button opens
 * Maps with the screen's class name, and the back button opens MainActivity. store writes rows
 * through TestSupport.row, and the helpers text, image and next read back a row's labels, its
 * image state and the next started activity. setUp starts the server under the temporary folder
 * and sets up Picasso's provider; tearDown stops the server.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavio.dell.swminspectionjava.CattleDung.Cattle_Main;
import com.galsavio.dell.swminspectionjava.DryWaste.DryWaste_Main;
import com.galsavio.dell.swminspectionjava.GarbageHeaps.Garbage_Main;
import com.galsavio.dell.swminspectionjava.Realm.CattleRealm;
import com.galsavio.dell.swminspectionjava.Realm.GarbageRealm;
import com.squareup.picasso.PicassoProvider;


import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineListsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SwmServer server;

    @Before
    public void setUp() throws Exception {
        server = MapsTest.inspector(tmp.getRoot());
        // Picasso gets its context through this content provider, so it has to be set up before
        // any list binds an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void store(Class<? extends io.realm.RealmObject> table, String uid, String landmark, String remarks) {
        // Every row gets panchayat "1111" and an image named after its uid, e.g. uid g1a2b3 gives
        // "g1a2b3.jpg".
        TestSupport.row(table, "uid", uid, "panchayat", "1111", "landmark", landmark, "remarks", remarks, "image", uid + ".jpg");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 0 while loading, -1 for a fetched bitmap, else the resource shown. */
    private static int image(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.ImgGarbage)).getDrawable();
        // An ImageView that has no drawable yet counts as 0 (still loading).
        int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        // The loading placeholder also maps to 0, so the wait loop below treats it as not
        // finished.
        return res == R.drawable.loading ? 0 : res;
    }

    private static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // The classname extra is appended when present, e.g. the Garbage list's floating button
        // gives "<Maps class>:Garbage_Main".
        return next.getComponent().getClassName() + (next.hasExtra("classname") ? ":" + next.getStringExtra("classname") : "");
    }

    @Test
    public void garbageListShowsStoredRowsAndNavigates() throws Exception {
        File images = tmp.newFolder("images");
        store(GarbageRealm.class, "g1a2b3", "Bus stand", "Large heap");
        store(GarbageRealm.class, "g4c5d6", "Market", "Cleared");
        // The file name matches the image field that store gave the first row, so only that row's
        // fetch can succeed.
        try (FileOutputStream out = new FileOutputStream(new File(images, "g1a2b3.jpg"))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Garbage_Main list = Robolectric.buildActivity(Garbage_Main.class).setup().get();
        // Idling lets the list finish binding its rows before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.RecyclerViewGarbage);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Both rows are laid out as children 0 and 1 in the order they were stored.
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals("g1a2b3", text(first, R.id.TvTitle));
        assertEquals("Bus stand", text(first, R.id.Tvlandmark));
        assertEquals("Large heap", text(first, R.id.TvRemarks));
        assertEquals("g4c5d6", text(second, R.id.TvTitle));
        assertEquals("Market", text(second, R.id.Tvlandmark));
        assertEquals("Cleared", text(second, R.id.TvRemarks));
        // Picasso fetches image_access_url + image (the server holds only the first); it batches results for 200 ms of the paused clock
        TestSupport.waitFor(() -> {
            // Each pass advances the paused clock by 100 ms, so two passes cover the 200 ms
            // batching window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image(first) != 0 && image(second) != 0;
        });
        // The first row shows the fetched bitmap, and the second, whose file is absent, shows the
        // error drawable.
        assertEquals(-1, image(first));
        assertEquals(R.drawable.error, image(second));

        // The floating button passes its own screen's name to Maps, and Back returns to
        // MainActivity.
        list.findViewById(R.id.FloatingButton).performClick();
        assertEquals(Maps.class.getName() + ":Garbage_Main", next(list));
        list.findViewById(R.id.BtnBack).performClick();
        assertEquals(MainActivity.class.getName(), next(list));
    }

    @Test
    public void eachListShowsOnlyItsOwnTable() {
        // Only the cattle table gets a row, so the Garbage and DryWaste tables stay empty in this
        // test.
        store(CattleRealm.class, "c1d2e3", "Dairy lane", "Dung pile");

        Cattle_Main cattle = Robolectric.buildActivity(Cattle_Main.class).setup().get();
        RecyclerView rv = cattle.findViewById(R.id.RecyclerViewGarbage);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("c1d2e3", text(rv.getChildAt(0), R.id.TvTitle));
        cattle.findViewById(R.id.FloatingButton).performClick();
        assertEquals(Maps.class.getName() + ":Cattle_Main", next(cattle));

        for (Class<? extends Activity> empty : java.util.List.of(DryWaste_Main.class, Garbage_Main.class)) {
            // Toasts are reset so that each screen's message is checked on its own rather than
            // left over from the previous one.
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(empty).setup().get();
            // An empty table leaves the adapter unset and shows the "No data to display" toast
            // instead.
            assertNull(((RecyclerView) a.findViewById(R.id.RecyclerViewGarbage)).getAdapter());
            assertEquals("No data to display", ShadowToast.getTextOfLatestToast());
            // On the empty DryWaste list, the floating button still opens Maps with that screen's
            // name.
            if (a instanceof DryWaste_Main) {
                a.findViewById(R.id.FloatingButton).performClick();
                assertEquals(Maps.class.getName() + ":DryWaste_Main", next(a));
            }
        }
    }
}
