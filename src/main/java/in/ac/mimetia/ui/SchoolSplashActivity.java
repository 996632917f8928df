/*
 * Checks the installed version against the school API before letting the user in, then routes to
 * student choice or login. The get-started button sends the request, and onResponse compares the
 * installed version code with the server's stable and current versions. It then forces an update,
 * offers an optional one, or calls openNextScreen. The dialog buttons come back to
 * onClick(DialogInterface, int), where NO continues and YES or OK opens the store listing.
 */
package in.ac.mimetia.ui;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.service.RetrofitFactory;
import in.ac.mimetia.service.SchoolApi;
import in.ac.mimetia.service.response.ErrorResponse;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SchoolSplashActivity extends AppCompatActivity implements DialogInterface.OnClickListener, View.OnClickListener, retrofit2.Callback<ResponseBody>
{
    /**
     * Read in openNextScreen to count the stored students.
     */
    DatabaseHelper studentStore;
    /**
     * A 404 is ignored with no message. For any other code the body, or the error body for an
     * error status, is parsed, and its "status" field picks the success path or the error message.
     * Failures to read or parse are caught and their message is toasted.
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
                        int currentVersion = AppUtils.getVersionCode(this);
                        // A version below stableVersion forces an update; otherwise a version
                        // below currentVersion is offered one. With stable 6 and current 8,
                        // version 5 gets the OK-only dialog, version 7 gets YES/NO, and version 8
                        // goes straight on.
                        if (currentVersion < responseModel.getData().getStableVersion())
                        {
                            showUpdateDialog("New Update Available", "Newer version is available. Please update your app to continue.", false);
                        }
                        else
                        {
                            if(currentVersion < responseModel.getData().getCurrentVersion())
                                showUpdateDialog( "New Update Available", "Newer version is available. Do you want to update your app.", true);
                            else
                                openNextScreen();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "SERVER ERROR", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    errorResponse = new GsonBuilder().serializeNulls().create().fromJson(responseString, new TypeToken<ErrorResponse>() {}.getType());
                    if(errorResponse !=null)
                        Toast.makeText(this, errorResponse.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t)
    {
        AppUtils.hideProgressDialogIfShowing();
        t.printStackTrace();
        Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * NO in the optional dialog skips the update and continues. The positive button, OK or YES,
     * opens the store page for this package and leaves this screen in place, so the forced-update
     * case never reaches openNextScreen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                openNextScreen();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                String appPackageName = getPackageName();
                // Prefer the store app, fall back to the store website
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_splash);
        studentStore = new DatabaseHelper(this);
        RelativeLayout getStarted = findViewById(R.id.get_start);
        getStarted.setOnClickListener(this);
    }
    /**
     * Both variants cannot be cancelled, so the user must press a button. When showPositive is
     * true a NO button is added; when it is false only OK exists, and it leads to the store.
     */
    public void showUpdateDialog(String title, String message, boolean showPositive)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(showPositive)
                builder.setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton("YES", this)
                        .setNegativeButton("NO", this);
            else
                builder.setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", this);
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v)
    {
        // Needs a network connection. The progress dialog is closed in onResponse or onFailure,
        // and the request carries the unique id of the school loaded by AppUtils.loadSchoolData.
        if(v.getId() == R.id.get_start)
        {
            if (AppUtils.isNetworkConnected(SchoolSplashActivity.this))
            {
                AppUtils.showVersionProgressDialog(this);
                SchoolApi service = RetrofitFactory.createService(SchoolApi.class, "http://api.school-portal.example/v1/");
                Call<ResponseBody> request = service.getVersion("student/version/android", AppUtils.loadSchoolData(SchoolSplashActivity.this).getUnqid());
                request.enqueue(this);
            }
            else
                Toast.makeText(SchoolSplashActivity.this, "Internet is not Available", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * More than one stored student opens ChooseStudent. Otherwise Login starts with the first
     * student's local id, or with an empty id when none is stored, which Login treats as a new
     * sign-in. So zero rows give Login an empty id and one row gives that row's id. finish removes
     * this screen from the back stack.
     */
    public void openNextScreen()
    {
        ArrayList<OtpResponse.DataNew> studentList = studentStore.queryStudents("", "", "");
        Intent login = new Intent(this, Login.class);
        login.putExtra("id", studentList.size() != 0? studentList.get(0).getLocalId() :"");
        login.putExtra("REDOX", "Login");
        startActivity((studentList.size() > 1 ? new Intent(this, ChooseStudent.class) : login));
        finish();
    }
}
