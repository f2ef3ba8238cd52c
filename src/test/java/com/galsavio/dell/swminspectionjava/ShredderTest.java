/*
 * Tests the shredder screen, which stores its answer under shedder_index as one comma-joined
 * string of photo name, available flag and working flag. setUp starts the server from
 * MapsTest.inspector and builds the screen before each test. submit clicks submit, requires
 * MainActivity to start, and returns the stored string.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galsavio.dell.swminspectionjava.ShedderInsulator.Shedder_Main;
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

import swmserver.SwmServer;

@RunWith(RobolectricTestRunner.class)
public class ShredderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SwmServer server;
    private Shedder_Main shredder;

    @Before
    public void setUp() throws Exception {
        server = MapsTest.inspector(tmp.getRoot());
        shredder = Robolectric.buildActivity(Shedder_Main.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String submit() {
        shredder.findViewById(R.id.BtnShedderSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(shredder).getNextStartedActivity().getComponent().getClassName());
        return new SessionManager(RuntimeEnvironment.getApplication()).getStrVal("shedder_index");
    }

    @Test
    public void photoIsUploadedAndStoredWithAnswers() throws Exception {
        // RB4 makes the photo view visible; the name returned for the photo must then lead the
        // stored answer.
        shredder.findViewById(R.id.RB4).performClick();
        assertEquals(View.VISIBLE, shredder.findViewById(R.id.ImgShedder).getVisibility());
        String name = MapsTest.photo(shredder, shredder.findViewById(R.id.ImgShedder));
        MapsTest.uploaded(tmp.getRoot(), name);
        // The stored answer is the photo name, then available 1, then working 0, e.g.
        // "<name>,1,0".
        assertEquals(name + ",1,0", submit());
    }

    @Test
    public void notAvailableHidesWorkingQuestion() {
        // RB2 hides the working question and its group. The answer is stored with an empty photo
        // slot, available 0 and working 1, giving ",0,1".
        shredder.findViewById(R.id.RB2).performClick();
        assertEquals(View.GONE, shredder.findViewById(R.id.Tv2).getVisibility());
        assertEquals(View.GONE, shredder.findViewById(R.id.RG2).getVisibility());
        assertEquals(",0,1", submit());
    }
}
