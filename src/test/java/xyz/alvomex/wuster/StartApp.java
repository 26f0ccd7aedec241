/*
 * Starts the app once under Robolectric and lets its start-up work run for about two seconds. It
 * then draws the window into a bitmap and writes it out as a PNG.
 */
package xyz.alvomex.wuster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import xyz.alvomex.wuster.activities.MainActivity;

/**
 * The start command: the stand-in server, then the app as Android starts it (App, then the
 * launcher MainActivity), and a picture of its screen in target/screenshots/start.png.
 * Run with {@code mvn -q -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static StandInServer server;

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

    @Test
    public void start() throws Exception {
        {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 40 rounds of running the main looper, with a 50 ms sleep between them, give the
            // background calls to the server about two seconds to post their results.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
            // qualifiers fix; at xhdpi, with 2 px per dp, the width is 720 px. NATIVE graphics
            // mode is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/start.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of the started app: " + file.getAbsolutePath());
        }
    }
}
