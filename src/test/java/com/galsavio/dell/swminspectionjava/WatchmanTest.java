/*
 * Tests the watchman screen, which stores its answer under watchman_index and the photo name under
 * watchman_image. start builds the screen and clicks one answer, and submit clicks submit and runs
 * the main looper. Yes is accepted only with a photo, while No stores "0" with an empty image name
 * even after a photo was taken.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galsavio.dell.swminspectionjava.Watchman.Watchman_Main;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class WatchmanTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SwmServer server;
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = MapsTest.inspector(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Watchman_Main start(int answer) {
        Watchman_Main w = Robolectric.buildActivity(Watchman_Main.class).setup().get();
        w.findViewById(answer).performClick();
        return w;
    }

    private static void submit(Activity w) {
        w.findViewById(R.id.BtnWatchManSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yesWithPhotoIsStored() throws Exception {
        // The name returned for the photo must be the one stored as watchman_image, with index
        // "1".
        Watchman_Main w = start(R.id.RadioBtnYes);
        String name = MapsTest.photo(w, w.findViewById(R.id.ImgWatchman));
        MapsTest.uploaded(tmp.getRoot(), name);
        submit(w);
        assertEquals("1", session.getStrVal("watchman_index"));
        assertEquals(name, session.getStrVal("watchman_image"));
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesNeedsPhotoAndNoDropsIt() throws Exception {
        Watchman_Main w = start(R.id.RadioBtnYes);
        // Yes without a photo is refused: a toast appears, neither key is stored and no activity
        // starts.
        submit(w);
        assertEquals("గ్రీన్ గార్డ్ ఫోటో  తీయవలెను  ", ShadowToast.getTextOfLatestToast());
        assertFalse(session.hasVal("watchman_index") || session.hasVal("watchman_image"));
        assertNull(shadowOf(w).getNextStartedActivity());

        // The active network is cleared before the second photo, and the No answer is still
        // stored.
        shadowOf((ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MapsTest.photo(w, w.findViewById(R.id.ImgWatchman));
        w.findViewById(R.id.RadioBtnNo).performClick();
        submit(w);
        assertEquals("0", session.getStrVal("watchman_index"));
        // Choosing No drops the photo taken just before, so the image is stored as "".
        assertEquals("", session.getStrVal("watchman_image"));
    }
}
