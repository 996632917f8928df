/*
 * Runs the app end to end so a person can watch its screens. It starts a SchoolServer, points the
 * mimetia.server property at it, grants the same permissions as the tests, and follows activities
 * from the package's launch intent. Each screen is built with its intent and its visible texts are
 * printed. The main looper then runs until that screen starts another activity or five seconds
 * pass. When no new activity starts, the loop ends and the server stops.
 */
package in.ac.mimetia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the school server stand-in on a port (system property "port",
 * 0 for any free one) with the app pointed at it, then the manifest's launcher activity with the
 * permissions a user grants. It lets the app go on by itself and prints each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when the port property is unset or not a number.
        SchoolServer server = new SchoolServer(Integer.getInteger("port", 0), new File(SchoolServer.DATA_FILE));
        System.setProperty("mimetia.server", server.address());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // The class named in the intent is loaded by name and must be an Activity, or
            // asSubclass throws ClassCastException.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(screen);
            // Cleared so that only an activity started by this screen keeps the loop going.
            next = null;
            // Polls every 100 ms for up to 5 s of wall time; idle() runs only work already due and
            // does not move the looper clock ahead.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's children are skipped along with it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out here, unlike in ScreenTestBase.texts, which writes a bare line
        // for them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
