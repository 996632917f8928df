/*
 * Gives every screen test a common setup and a set of helpers. Before each test it starts a fresh
 * SchoolServer on a free port, puts its address in the mimetia.server property, grants storage and
 * phone-state permissions, and resets external storage and the FileProvider root cache. Tests open
 * activities with start and move to the screen the app launched with follow. They drive the main
 * looper with waitFor and its variants until server replies show up as toasts, dialogs, fragments
 * or list rows. The texts helpers flatten visible TextViews into lines that assertions search, and
 * signIn chains these steps into one login.
 */
package in.ac.mimetia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import in.ac.mimetia.ui.Dashboard;
import in.ac.mimetia.ui.Login;
import server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the school server stand-in, started anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /**
     * Created anew in startServer and stopped in stopServer; tests may edit its data field before
     * a screen sends its request.
     */
    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so each test's server gets its own port.
        server = new SchoolServer(0, new File(SchoolServer.DATA_FILE));
        // The screens send their requests to the address in this property, so it must be set
        // before any screen is started.
        System.setProperty("mimetia.server", server.address());
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so screens that check these permissions find them
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // As on a device, the public folders (Download) lie in the external storage; the file
        // provider's roots, kept in a static cache, are made anew for each test's folders.
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage");
        // Both the storage root and its public folders point at the same temp directory, so a PDF
        // saved in Download lies under the root the file provider serves as external.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The cache field is reached by reflection with access forced; without the clear, a
        // content URI could be built from an earlier test's temp directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next test starts its own server on a new port with the
        // data file read again.
        server.stop();
    }

    /**
     * Extras are read as key, value pairs: start(Login.class, "id", "", "REDOX", "Login") puts id
     * as an empty string and REDOX as Login; an odd count throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    protected static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return start(screen, intent);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the app asked for last, checking that it is the expected one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> screen) {
        // Returns null when the app started nothing, and the next line then fails with a
        // NullPointerException rather than an assertion message.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The started intent is reused as it is, extras included, as the system would hand it to
        // the new screen.
        return start(screen, next);
    }

    /**
     * Runs the main looper, and the app's clock with it, until the condition holds, as replies
     * arrive from the server.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 10 s of wall time, sleeping 20 ms between rounds so server threads can
        // answer; each round moves the looper clock 50 ms, so at most 500 rounds move it at most
        // 25 s and delayed posts run too.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
        }
        throw new AssertionError("timed out");
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static AlertDialog waitForDialog() throws InterruptedException {
        // The latest dialog must be showing and must not be a ProgressDialog, because
        // ProgressDialog is an AlertDialog and a waiting spinner would otherwise pass as the
        // answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Read again after the wait; a caller expecting a new dialog must reset ShadowAlertDialog
        // first, as tapDay does, or an older dialog still showing satisfies the wait.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs the posted click handling, so the button's listener has acted when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text null, so assertEquals still compares
        // strings.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static DialogFragment waitForFragment(FragmentActivity screen, String tag) throws InterruptedException {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Throws ClassCastException if the fragment with this tag is not a DialogFragment.
        return (DialogFragment) fragment;
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Changes the state of the current active NetworkInfo in place; if no active network
        // exists, this throws NullPointerException.
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Signs in from an empty Login form and returns the Dashboard that opens. */
    protected Dashboard signIn(String username, String password) throws InterruptedException {
        // Starts Login with an empty id extra and REDOX set to Login.
        Login login = start(Login.class, "id", "", "REDOX", "Login");
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Waits for Login to finish and then expects the intent it started to open Dashboard;
        // tests later read the id and token extras from that intent.
        waitFor(login::isFinishing);
        return follow(Dashboard.class);
    }

    /** The row of a list at the position, scrolled into view. */
    protected static View row(RecyclerView list, int position) throws InterruptedException {
        // scrollToPosition only requests a layout; the wait lets the looper lay out the list so a
        // holder exists for the position.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts of every row of a list. */
    protected static String rowTexts(RecyclerView list) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // Each row is scrolled into view in turn, because a RecyclerView keeps views only for rows
        // on screen; an empty adapter gives an empty string.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.append(texts(row(list, i)));
        return out.toString();
    }

    /** The visible texts of a view and its children, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is invisible or gone also hides its children, so the whole subtree is
        // skipped; a visible TextView with empty text still adds a bare newline.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView)
                out.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    protected static void assertShows(View view, String... expected) {
        String shown = texts(view);
        // Only substrings are checked, in no order, so an expected 20 is also met by the 20 inside
        // 2026.
        for (String text : expected)
            assertTrue("missing \"" + text + "\" in:\n" + shown, shown.contains(text));
    }
}
