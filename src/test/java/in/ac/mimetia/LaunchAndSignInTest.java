/*
 * Covers the path from launch to the dashboard. Splash requests permissions and, once they are
 * granted, moves on to SchoolSplashActivity. Its start button checks the app version with the
 * server and then opens Login or ChooseStudent. Login stores the student through DatabaseHelper
 * and opens Dashboard. Before starting the screen under test, a test changes server.data, the
 * shadow application's permissions or the network state, because each screen reads these when it
 * calls.
 */
package in.ac.mimetia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.service.PushTokenService;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.ui.ChooseStudent;
import in.ac.mimetia.ui.Dashboard;
import in.ac.mimetia.ui.Login;
import in.ac.mimetia.ui.SchoolSplashActivity;
import in.ac.mimetia.ui.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, push registration, version check, sign in, choose student. */
public class LaunchAndSignInTest extends ScreenTestBase {

    @Test
    public void launchWithPermissionsOpensSchoolSplashAfterTheWait() throws Exception {
        Splash splash = start(Splash.class);
        // Nothing is started at once; the splash waits before it moves on, so the test polls until
        // it finishes.
        assertNull(shadowOf(app).peekNextStartedActivity());
        waitFor(splash::isFinishing);
        follow(SchoolSplashActivity.class);
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseGrantOpensSettings() throws Exception {
        // Refusing only phone state is enough for PermissionHelper to request both permissions
        // with code 100.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The grant results 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED,
        // so storage is granted and phone state is refused, which brings up the dialog.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, new int[]{0, -1});
        AlertDialog dialog = waitForDialog();
        assertEquals("Need Multiple Permissions", shadowOf(dialog).getTitle());
        // Earlier intents are cleared so that the next one read is the one the dialog's button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on the app's own package.
        assertEquals("package:in.ac.mimetia", settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, pausing and resuming must make the splash check again and go on to the
        // school splash.
        controller.pause().resume().postResume();
        waitFor(splash::isFinishing);
        follow(SchoolSplashActivity.class);
    }

    @Test
    public void pushTokenIsKeptAnnouncedAndSentAtLogin() throws Exception {
        Splash splash = start(Splash.class);
        // The token callback is called directly on a created service, and the main looper is then
        // idled to run the work it posted.
        Robolectric.buildService(PushTokenService.class).create().get().onNewToken("push-token-1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The token must be stored in the "birla" preferences under "regId", the "global" topic
        // subscribed, and the server must later receive the token with the student's enrollment
        // number at sign in.
        assertEquals("push-token-1", app.getSharedPreferences("birla", 0).getString("regId", ""));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        signIn("MIM1001", "secret1");
        assertEquals("push-token-1", server.pushIds.get("MIM1001"));
        splash.finish();
    }

    @Test
    public void versionCheckOfflineShowsNoInternet() throws Exception {
        SchoolSplashActivity splash = start(SchoolSplashActivity.class);
        // The network is switched off after the screen starts, so the refusal comes from the
        // click's own check.
        setOnline(false);
        splash.findViewById(R.id.get_start).performClick();
        waitForToast("Internet is not Available");
    }

    @Test
    public void versionCheckGoesOnToLoginOrChooseStudent() throws Exception {
        start(SchoolSplashActivity.class).findViewById(R.id.get_start).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // With no stored student the check opens Login with an empty "id". After two sign-ins the
        // same click opens ChooseStudent.
        assertEquals("", follow(Login.class).getIntent().getStringExtra("id"));
        signIn("MIM1001", "secret1");
        signIn("MIM2002", "secret2");
        start(SchoolSplashActivity.class).findViewById(R.id.get_start).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        follow(ChooseStudent.class);
    }

    @Test
    public void versionCheckForcedAndOptionalUpdates() throws Exception {
        // With stableVersion set to 5 the dialog is the forced one, and its positive button opens
        // the store page for the package.
        server.data.getAsJsonObject("school").add("stableVersion", new JsonPrimitive(5));
        start(SchoolSplashActivity.class).findViewById(R.id.get_start).performClick();
        AlertDialog forced = waitForDialog();
        assertEquals("Newer version is available. Please update your app to continue.", message(forced));
        press(forced, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=in.ac.mimetia", shadowOf(app).getNextStartedActivity().getDataString());

        // Clears the dialog shadows so that waitForDialog returns the new dialog rather than the
        // forced one.
        ShadowAlertDialog.reset();
        server.data.getAsJsonObject("school").add("stableVersion", new JsonPrimitive(1));
        // With stableVersion 1 and currentVersion 2 the dialog is the optional one, and declining
        // it continues to Login.
        server.data.getAsJsonObject("school").add("currentVersion", new JsonPrimitive(2));
        start(SchoolSplashActivity.class).findViewById(R.id.get_start).performClick();
        AlertDialog optional = waitForDialog();
        assertEquals("Newer version is available. Do you want to update your app.", message(optional));
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        follow(Login.class);
    }

    @Test
    public void versionErrorReplyShowsItsMessage() throws Exception {
        // An unqid the server does not know makes it answer with an error message, which the
        // screen shows as a toast.
        server.data.getAsJsonObject("school").add("unqid", new JsonPrimitive("OTHER"));
        start(SchoolSplashActivity.class).findViewById(R.id.get_start).performClick();
        waitForToast("Unknown school.");
    }

    @Test
    public void signInStoresTheStudentAndOpensDashboard() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        assertEquals("Dashboard", dashboard.getIntent().getStringExtra("REDOX"));
        assertTrue(dashboard.getIntent().getStringExtra("token").length() > 0);
        DatabaseHelper store = new DatabaseHelper(app);
        // Querying with the dashboard's local id finds the stored student. Blank filters return
        // every row, and the password is kept as it was typed.
        assertEquals("STU1", store.queryStudents(dashboard.getIntent().getStringExtra("id"), "", "").get(0).getUser().getUnqid());
        assertEquals("secret1", store.queryStudents("", "", "").get(0).getUser().getmPassword());
    }

    @Test
    public void signInErrors() throws Exception {
        Login login = start(Login.class, "id", "", "REDOX", "Login");
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        login.findViewById(R.id.login).performClick();
        // With both fields empty, both errors are set and no activity starts.
        assertEquals("Enter Enrollment No.", username.getError());
        assertEquals("Enter Password", password.getError());
        assertNull(shadowOf(app).getNextStartedActivity());

        username.setText("MIM1001");
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password gives a toast and leaves Login open.
        waitForToast("Invalid enrollment no. or password.");
        assertFalse(login.isFinishing());

        signIn("MIM1001", "secret1");
        login = start(Login.class, "id", "", "REDOX", "Login");
        ((TextView) login.findViewById(R.id.username)).setText("MIM1001");
        ((TextView) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // Signing in a student who is already stored gives a dialog and adds no second row.
        assertEquals("Oops! Look like user is already logged in.", message(waitForDialog()));
        assertEquals(1, new DatabaseHelper(app).queryStudents("", "", "").size());
    }

    @Test
    public void loginFormControls() throws Exception {
        signIn("MIM1001", "secret1");
        String id = new DatabaseHelper(app).queryStudents("", "", "").get(0).getLocalId();
        Login login = start(Login.class, "id", id, "REDOX", "Login");
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        // The stored 7-character password is drawn as seven asterisks. The eye icon switches to
        // plain text and back to the mask.
        assertEquals("*******", password.getLayout().getText().toString());
        ImageView eye = login.findViewById(R.id.eye);
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertEquals("*******", password.getTransformationMethod().getTransformation(password.getText(), password).toString());

        // add_student clears both fields and makes the enrollment field editable again.
        login.findViewById(R.id.add_student).performClick();
        assertEquals("", username.getText().toString());
        assertEquals("", password.getText().toString());
        assertTrue(username.isEnabled());

        login.findViewById(R.id.website).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void chooseStudentListsEachAndSignsInThePickedOne() throws Exception {
        signIn("MIM1001", "secret1");
        signIn("MIM2002", "secret2");
        ChooseStudent chooser = start(ChooseStudent.class);
        RecyclerView list = chooser.findViewById(R.id.school_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second stored student, queried by its local id and unqid, must match exactly one
        // row.
        OtpResponse.DataNew second = new DatabaseHelper(app).queryStudents("", "", "").get(1);
        assertEquals(1, new DatabaseHelper(app).queryStudents(second.getLocalId(), "", second.getUnqid()).size());
        assertShows(list, "Mimetia Public School", "12", "Asha Verma", "V A", "Rohan Mehta", "XI B");
        // Clicking the second row opens Login filled in with that student's credentials and the
        // enrollment field locked.
        list.getChildAt(1).performClick();
        Login login = follow(Login.class);
        EditText username = login.findViewById(R.id.username);
        assertEquals("MIM2002", username.getText().toString());
        assertFalse(username.isEnabled());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.password)).getText().toString());
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // The dashboard must get the id that Login was started with.
        assertEquals(chooserId(login), follow(Dashboard.class).getIntent().getStringExtra("id"));
    }

    private static String chooserId(Login login) {
        return login.getIntent().getStringExtra("id");
    }
}
