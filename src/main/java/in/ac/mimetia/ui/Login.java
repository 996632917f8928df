/*
 * Signs a student in against the school API and stores or refreshes that student locally before
 * opening the dashboard. A tap on the login button checks the two fields and sends the username,
 * password, device id and stored push id, and this activity receives the reply in onResponse. That
 * method relies on state inherited from Drawer: resolvedData carries the school and user being
 * signed in, and studentId picks the path, where an empty id means a new student to insert and a
 * set id means an existing one to update. The add-student button clears studentId to switch to the
 * insert path, and the OK button of showAlert finishes the activity.
 */
package in.ac.mimetia.ui;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.service.RetrofitFactory;
import in.ac.mimetia.service.SchoolApi;
import in.ac.mimetia.service.request.Keys;
import in.ac.mimetia.service.response.ErrorResponse;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.MaskingPasswordTransformation;
import in.ac.mimetia.utilities.fonts.CustomEditTextView;
import in.ac.mimetia.utilities.fonts.FontIcon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class Login extends Drawer implements DialogInterface.OnClickListener, View.OnClickListener, retrofit2.Callback<ResponseBody>
{
    /**
     * Entered credentials. They are read again in onResponse, so the stored user gets the text
     * exactly as typed, while the request carries trimmed values.
     */
    CustomEditTextView username;
    CustomEditTextView password;
    ImageView eyeIcon;
    /**
     * Arrow on the header that toggles collapsibleBorder; its text flips between the up and down
     * arrow icons.
     */
    FontIcon circleIcon;
    LinearLayout bottomBorder;
    RelativeLayout borderHeader;
    /**
     * Opened in onCreate. Only the "regId" entry is read from it, as the push id sent with the
     * login request.
     */
    SharedPreferences preferences;
    /**
     * Local student table. onResponse inserts or updates rows in it, and the add-student button
     * checks that at least one row exists.
     */
    DatabaseHelper studentStore;
    private final int maxWidth = 1024;
    private final int maxHeight = 768;
    /**
     * Set in initViews and painted on the circle, the bottom border and collapsibleBorder.
     */
    int accentColor=0;
    /**
     * Handles the login reply. A 404 is dropped with no message. For any other code the body is
     * read, or the error body for an error status, and the JSON "status" field picks the branch: 1
     * parses an OtpResponse, and anything else parses an ErrorResponse whose password error is
     * shown. A missing status or unparseable JSON lands in the catch, and its message is toasted.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        AppUtils.hideProgressDialogIfShowing();
        try
        {
            String responseString = "{}";
            if (response.code() != 404)
            {
                responseString = response.body() == null ? response.errorBody().string() : response.body().string();
                JSONObject object = new JSONObject(responseString);
                OtpResponse responseModel;
                ErrorResponse errorResponse;
                if (object.getInt("status") == 1)
                {
                    responseModel = new GsonBuilder().serializeNulls().create().fromJson(responseString, new TypeToken<OtpResponse>() {}.getType());
                    if(responseModel !=null)
                    {
                        Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
                        // The server's user record lacks the typed credentials and token, so they
                        // are copied onto it before it replaces the user in resolvedData and is
                        // saved.
                        responseModel.getData().getUser().setmPassword(password.getText().toString());
                        responseModel.getData().getUser().setmUsername(username.getText().toString());
                        responseModel.getData().getUser().setTokenUser(responseModel.getData().getToken());
                        resolvedData.setUser(responseModel.getData().getUser());
                        // An empty studentId means a new student. isUnregistered compares the
                        // school id with the user's unique id, and only when it passes is a row
                        // inserted and its id stored in studentId. If the check fails, studentId
                        // stays empty, so no dashboard opens and the alert's OK button closes this
                        // screen.
                        if (studentId.isEmpty())
                        {
                            if(studentStore.isUnregistered(resolvedData.getUnqid(), responseModel.getData().getUser().getUnqid()))
                                studentId = studentStore.insertStudent(resolvedData);
                            else
                                showAlert("Alert", "Oops! Look like user is already logged in.");
                        } else
                        {
                            // Existing student: the id is read again from the launching intent,
                            // and the stored row is overwritten with the fresh user, token
                            // included.
                            studentId = getIntent().getStringExtra("id");
                            studentStore.updateStudent(resolvedData);
                        }
                        if(!studentId.isEmpty())
                        {
                            // Dashboard receives the local row id and the new token, and finish
                            // removes login from the back stack.
                            Intent intent = new Intent(this, Dashboard.class);
                            intent.putExtra("REDOX", "Dashboard");
                            intent.putExtra("id", studentId);
                            intent.putExtra("token", responseModel.getData().getToken());
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "SERVER ERROR", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    // For a failed status only the password error text is toasted.
                    errorResponse = new GsonBuilder().serializeNulls().create().fromJson(responseString, new TypeToken<ErrorResponse>() {}.getType());
                    if(errorResponse!=null)
                        Toast.makeText(this, errorResponse.getErrors().getPassword(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network and conversion failures arrive here instead of onResponse. The progress dialog
     * opened by the login click is closed before the message is shown.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t)
    {
        AppUtils.hideProgressDialogIfShowing();
        AppUtils.showToast(t.getMessage(), this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.login:
                // The request is sent only when the device is online and validateInputs passes.
                // The progress dialog opened below is closed in onResponse or onFailure.
                if (AppUtils.isNetworkConnected(this))
                {
                    if (validateInputs())
                    {
                        AppUtils.showProgressDialog(this);
                        SchoolApi service = RetrofitFactory.createService(SchoolApi.class, "https://api.school-portal.example/v1/");
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put(Keys.USERNAME, username.getText().toString().trim());
                        parameters.put(Keys.PASSWORD, password.getText().toString().trim());
                        parameters.put(Keys.IMEI, AppUtils.getDeviceId(this));
                        // Push id saved under "regId"; an empty string is sent when none has been
                        // stored yet.
                        parameters.put(Keys.GCMID, preferences.getString("regId", ""));
                        // The school's unique id from resolvedData goes with the request. enqueue
                        // runs the call in the background and reports back to this activity.
                        Call<ResponseBody> loginRequest = service.getLogin("student/login",  resolvedData.getUnqid(), parameters);
                        loginRequest.enqueue(this);
                    }
                } else AppUtils.showToast("Internet is not Available", this);
                break;
            case R.id.website:
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://college.example/"));
                startActivity(websiteIntent);
                break;
            case R.id.border_visible:
                // Toggles collapsibleBorder. The arrow points up while the border is hidden and
                // down while it is shown.
                if(collapsibleBorder.getVisibility() == View.VISIBLE)
                {
                    collapsibleBorder.setVisibility(View.GONE);
                    circleIcon.setText(getString(R.string.icon_up_arrow));
                }
                else
                {
                    collapsibleBorder.setVisibility(View.VISIBLE);
                    circleIcon.setText(getString(R.string.icon_down_arrow));
                }
                break;
            case R.id.eye:
                // The current mode is read from the icon itself. If it matches the closed-eye
                // drawable's constant state, the password is masked now, so it is revealed; any
                // other icon masks it again. In both branches the text is set again and the cursor
                // moved to the end, so the caret stays after the last character when the
                // transformation changes.
                if(eyeIcon.getDrawable().getConstantState().equals(AppUtils.getDrawable(this, R.drawable.ic_eye_close).getConstantState()))
                {
                    password.setText(password.getText().toString());
                    password.setSelection(password.getText().length());
                    password.requestFocus();
                    password.setTransformationMethod(null);
                    // The reveal also switches the input type to plain text. The masking branch
                    // restores only the transformation and leaves the input type unchanged.
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeIcon.setImageDrawable(AppUtils.getDrawable(this, R.drawable.ic_eye));
                }
                else
                {
                    eyeIcon.setImageDrawable(AppUtils.getDrawable(this, R.drawable.ic_eye_close));
                    password.setText(password.getText().toString());
                    password.setSelection(password.getText().length());
                    password.requestFocus();
                    password.setTransformationMethod(new MaskingPasswordTransformation());
                }
                password.setSelection(password.getText().length());
                break;
            case R.id.add_student:
                // Acts only when at least one student is stored. Clearing studentId makes the next
                // successful login insert a new row instead of updating one, and the username
                // field is unlocked for a new enrollment number.
                if(studentStore.queryStudents("","","").size() >= 1)
                {
                    studentId = "";
                    username.getText().clear();
                    password.getText().clear();
                    username.setEnabled(true);
                    username.requestFocus();
                }
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views. The preferences and the student
     * store must exist before any click or reply uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar(getResources().getString(R.string.icon_drawer), "\t\t" + getResources().getString(R.string.activity_login));
        preferences = getApplicationContext().getSharedPreferences("birla", MODE_PRIVATE);
        studentStore = new DatabaseHelper(this);
        initViews();
    }

    public void initViews()
    {
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        // The password starts masked; the eye case in onClick turns this transformation off and
        // back on.
        password.setTransformationMethod(new MaskingPasswordTransformation());
        eyeIcon = findViewById(R.id.eye);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.add_student).setOnClickListener(this);
        findViewById(R.id.website).setOnClickListener(this);
        accentColor = Color.parseColor("#e47726");
        borderHeader = findViewById(R.id.border_visible);
        borderHeader.setOnClickListener(this);
        circleIcon = findViewById(R.id.circle);
        // The circle's background must be a GradientDrawable for the cast below to work. The
        // circle, the bottom border and collapsibleBorder all take the accent colour.
        bottomBorder = findViewById(R.id.bottom_border);
        ((GradientDrawable) circleIcon.getBackground()).setColor(accentColor);
        bottomBorder.setBackgroundColor(accentColor);
        collapsibleBorder.setBackgroundColor(accentColor);
        eyeIcon.setOnClickListener(this);
        // An existing student was passed in: prefill and lock the username
        if(!getIntent().getStringExtra("id").isEmpty())
        {
            // resolvedData already holds the saved user for this id, so its stored credentials
            // fill both fields and the cursor is placed after the password.
            username.setText(resolvedData.getUser().getmUsername());
            username.setEnabled(false);
            password.setText(resolvedData.getUser().getmPassword());
            password.setSelection(password.getText().length());
            password.requestFocus();
        }
        ((TextView)findViewById(R.id.version_name)).setText("V " + AppUtils.getVersionName(this));
    }

    /**
     * Checks both fields for emptiness on the untrimmed text and marks each empty one with an
     * error. The password is checked first, so when both are empty the username field ends up with
     * focus. Returns true only if neither field is empty.
     */
    public boolean validateInputs()
    {
        boolean isValid = true;
        if (password.getText().toString().isEmpty())
        {
            password.setError("Enter Password");
            password.requestFocus();
            isValid = false;
        }
        if (username.getText().toString().isEmpty())
        {
            username.setError("Enter Enrollment No.");
            username.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Shows a dialog that cannot be cancelled, and its only button is handled by
     * onClick(DialogInterface, int). Any exception while building or showing it is only logged.
     */
    public void showAlert(String title, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Ok", this);
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The positive button of the showAlert dialog closes the dialog and finishes the activity,
     * leaving the login screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                finish();
                break;
        }
    }
}
