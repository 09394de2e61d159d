/*
 * Runs the app end to end by advancing Robolectric's paused main looper by hand. Each wait moves
 * simulated time forward and then checks for a started activity or for loaded rows. The texts and
 * collect pair walks a view tree depth-first to read what the screen shows. The finally block
 * stops the stub server whichever step throws.
 */
package com.tallania.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tallania.news.fengjie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/**
 * The start command (see README), not a test: starts the stub server, launches the manifest's launcher activity under
 * Robolectric with App as the Application, goes through the splash into the main screen, waits for the Home page to
 * load, prints what the screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's launcher entry, and its component class
            // name serves for both the printout and loading the activity class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName() + ", application: "
                    + app.getClass().getName());
            // asSubclass makes a launcher that is not an Activity fail right here, and setup()
            // takes the splash through create, start and resume.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = null;
            // At most ten one-second idles, so the splash gets up to ten seconds of simulated
            // time; the loop ends as soon as the splash has started an activity, and
            // getNextStartedActivity takes that intent off the queue.
            for (int i = 0; i < 10 && next == null; i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getClassName());
            // The main screen is built from the splash's own intent, so any extras the splash put
            // on it reach main as they would on a device.
            final Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Home is checked for loaded news by waiting until a list view under it shows any
            // non-empty text.
            final View home = main.findViewById(R.id.fragment0);
            TestSupport.idleUntil(() -> !texts(home, AbsListView.class).isEmpty());
            // The hundred rounds of 20 ms add up to about two seconds of looper time and two
            // seconds of wall-clock time.
            for (int i = 0; i < 100; i++) { // Glide's images arrive from its worker threads
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }

            System.out.println("title: " + ((TextView) main.findViewById(R.id.titlebar_text)).getText());
            // With no class given, every visible non-empty TextView under the layout is collected,
            // in layout order.
            System.out.println("tabs: " + texts(main.findViewById(R.id.toolbar_layout), null));
            System.out.println("channels: " + texts(main.findViewById(R.id.magic_indicator1), null));
            List<String> news = texts(home, AbsListView.class);
            // Math.min keeps subList in range when fewer than eight rows arrived.
            System.out.println("news: " + news.subList(0, Math.min(8, news.size())));

            View root = main.getWindow().getDecorView();
            // The bitmap takes the decor view's size from the layout pass that setup ran, and
            // under the NATIVE graphics mode draw() paints real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // a first frame starts the images' cross-fade, as a device's frames do
            // The 500 ms idle lets the cross-fade run before the second draw, so the saved picture
            // shows the finished images.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if that
            // target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/main-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /** The texts of the shown TextViews under view (only inside a view of the given class, when one is given). */
    private static List<String> texts(View view, Class<?> inside) {
        List<String> result = new ArrayList<>();
        // When no class is given, the in flag starts true, so every visible text counts from the
        // top.
        collect(view, inside, inside == null, result);
        return result;
    }

    private static void collect(View view, Class<?> inside, boolean in, List<String> result) {
        // A view that is not VISIBLE prunes its whole subtree, so text inside hidden or gone
        // containers is never reported.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        in = in || inside.isInstance(view);
        // Empty texts are skipped, so blank labels and placeholders add nothing to the result.
        if (in && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, depth-first, so the result follows the drawing
        // order of the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), inside, in, result);
            }
        }
    }
}
