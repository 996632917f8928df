/*
 * Common activity that the student screens extend. onCreate reads the "token" and "id" extras and
 * picks the record to show, setContentView wraps the subclass layout in the drawer frame, and the
 * listener methods handle drawer taps, the border toggle, the PDF dialog and network callbacks. A
 * subclass must call setContentView before setupToolbar or any border click, since the views those
 * use are found only there. As the Callback of its own calls, onResponse here only hides the
 * progress dialog; reading a body needs an override.
 */
package in.ac.mimetia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import in.ac.mimetia.R;
import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.fonts.CustomTypefaceSpan;
import in.ac.mimetia.utilities.fonts.FontCache;
import in.ac.mimetia.utilities.fonts.FontIcon;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the student's screens: the student of the "id" extra and its token, the toolbar with
 * the navigation drawer, the collapsible border, alerts and the saved-PDF dialog.
 */
public class Drawer extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener,
        MessageFragment.DismissListener, Callback<ResponseBody>, AdapterView.OnItemClickListener {

    /** The stored student of the "id" extra, or null when there is none. */
    OtpResponse.DataNew userData;
    /** The stored student, or the school's own data when no student is given. */
    OtpResponse.DataNew resolvedData;
    /**
     * Starts empty rather than null, so the isEmpty check in onCreate works when no "id" extra was
     * passed.
     */
    String studentId = "";
    /**
     * Null when the extra is missing; onItemClick treats that as no signed-in student.
     */
    String token;
    String pageType = "";
    DatabaseHelper userStore;
    RelativeLayout borderToggle;
    LinearLayout collapsibleBorder;
    FontIcon iconArrow;
    int themeColor;
    /**
     * The saved-PDF dialog's Open button does nothing while this is null.
     */
    File pdfFile;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userStore = new DatabaseHelper(this);
        themeColor = AppUtils.getColor(this, R.color.colorPrimary);
        token = getIntent().getStringExtra("token");
        if (getIntent().getStringExtra("id") != null)
            studentId = getIntent().getStringExtra("id");
        // Skips the store entirely when no id was passed; when several records come back only the
        // first one is kept.
        ArrayList<OtpResponse.DataNew> students = studentId.isEmpty() ? new ArrayList<>() : userStore.queryStudents(studentId, "", "");
        userData = students.isEmpty() ? null : students.get(0);
        // Without a stored student the school's data from school.json stands in; if that asset
        // can't be read, loadSchoolData throws and onCreate fails.
        resolvedData = userData != null ? userData : AppUtils.loadSchoolData(this);
    }

    /** Puts the screen's layout inside the drawer frame: toolbar, content, border and drawer list. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and then installed as the activity's whole content view.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer, null);
        // attachToRoot true adds the subclass layout straight into drawer_content, so the frame's
        // toolbar and drawer stay around it.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) drawerLayout.findViewById(R.id.drawer_content), true);
        super.setContentView(drawerLayout);
        // These lookups work only after super.setContentView; onClick and setupToolbar rely on the
        // fields, so they stay null if a subclass never sets a layout.
        borderToggle = findViewById(R.id.border_visible);
        collapsibleBorder = findViewById(R.id.border_invisible);
        iconArrow = findViewById(R.id.circle);
        ((ListView) findViewById(R.id.drawer_list)).setOnItemClickListener(this);
    }

    /** The icon (drawer or back) in the icon font, then the title; tapping it opens the drawer or goes back. */
    public void setupToolbar(String icon, String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        SpannableStringBuilder text = new SpannableStringBuilder(icon + title);
        // Example: a one-character icon and the title "Fees" give five characters; range 0 to 1
        // gets the icon font and 1 to 5 the text font.
        text.setSpan(new CustomTypefaceSpan("", FontCache.getTypeface("ionicons_2.ttf", this), 0), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new CustomTypefaceSpan("", FontCache.getTypeface("aller_rg-webfont.ttf", this), 0), icon.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        toolbar.setTitle(text);
        setSupportActionBar(toolbar);
        // Only the back-icon string makes a tap go back; any other icon opens the drawer instead.
        final boolean back = icon.equals(getString(R.string.icon_back));
        toolbar.setOnClickListener(v -> {
            if (back)
                onBackPressed();
            else
                drawerLayout.openDrawer(GravityCompat.START);
        });
    }

    /**
     * A drawer entry opens its page for the same student. Every page needs a signed-in student, so
     * without a token (as on Login) the drawer only closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes before the token check, so a tap always dismisses the drawer even when nothing
        // opens.
        drawerLayout.closeDrawers();
        if (token == null)
            return;
        String page = (String) parent.getItemAtPosition(position);
        // Every label other than the three matched below opens GridList.
        Class<?> screen = GridList.class;
        if (page.equals("Dashboard"))
            screen = Dashboard.class;
        else if (page.equals("My Profile"))
            screen = Profile.class;
        else if (page.equals("Calendar"))
            screen = CalenderEvents.class;
        Intent intent = new Intent(this, screen);
        // The tapped label is passed as "REDOX", and the same student and token go along so the
        // next screen resolves the same record.
        intent.putExtra("REDOX", page);
        intent.putExtra("id", studentId);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    public void showAlertDialog(String title, String message, boolean cancelable) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
    }

    /** Toggles the collapsible border and flips the arrow icon to match. */
    @Override
    public void onClick(View view) {
        // Only the border_visible view is handled; clicks from any other view given this listener
        // are ignored.
        if (view.getId() == R.id.border_visible) {
            if (collapsibleBorder.getVisibility() == View.VISIBLE) {
                // A hidden border shows the up arrow and a shown border the down arrow.
                collapsibleBorder.setVisibility(View.GONE);
                iconArrow.setText(getString(R.string.icon_up_arrow));
            } else {
                collapsibleBorder.setVisibility(View.VISIBLE);
                iconArrow.setText(getString(R.string.icon_down_arrow));
            }
        }
    }

    /** "Open" on the saved-PDF dialog shows pdfFile in a viewer through the file provider. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses on every button, so any button other than the positive one just closes the
        // dialog.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE && pdfFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider", which has to match the file
            // provider the app declares; the read-grant flag lets the viewer app open the content
            // URI.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", pdfFile), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    /** Closing the "No Data Posted" message leaves the empty screen. */
    @Override
    public void onDismissed(MessageFragment fragment) {
        finish();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Retrofit calls this for any HTTP status, so an error status lands here too, not in
        // onFailure.
        AppUtils.hideProgressDialogIfShowing();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AppUtils.hideProgressDialogIfShowing();
        // onFailure covers network errors and exceptions while sending the call or reading its
        // reply; the toast shows the exception's own message.
        AppUtils.showToast(t.getMessage(), this);
    }
}
