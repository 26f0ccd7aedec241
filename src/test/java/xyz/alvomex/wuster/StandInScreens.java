/*
 * Base class for screen tests that start MainActivity. Each test class gets one StandInServer,
 * with its address set in the wuster.server property before the tests and cleared after. Glide is
 * reset before each test, and the test's activity is closed after it.
 */
package xyz.alvomex.wuster;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import xyz.alvomex.wuster.activities.MainActivity;

/** Screen tests from MainActivity against a stand-in server of their own, which the app's one setting points at. */
public abstract class StandInScreens {
    protected static StandInServer server;
    /**
     * Set by subclasses when they build the activity; if it is left null, nothing is closed after
     * the test.
     */
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wuster.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("wuster.server");
        server.stop();
    }

    /** Glide outlives a test and would keep the client, so the server port, of the test that first used it. */
    @Before
    public void freshGlide() {
        Glide.tearDown();
    }

    @After
    public void closeActivity() {
        if (controller != null) controller.pause().stop().destroy();
    }
}
