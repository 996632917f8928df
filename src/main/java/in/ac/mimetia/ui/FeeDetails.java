/*
 * Shows a fee's installment list, or fetches a fee receipt and turns it into a saved PDF. onCreate
 * reads the fee type and details from the launching intent. General fees are listed through
 * FeeDetailAdapter, whose receipt taps come back to onReceipt, while a miscellaneous fee requests
 * its receipt at once. Both paths enqueue a Retrofit call with this activity as callback, so
 * onResponse checks the JSON status, keeps the raw body in responseBody and starts
 * LogoDownloadTask, which fetches the student's fee icon off the main thread and then builds the
 * PDF. The progress dialog shown before each request stays up until one of these steps ends the
 * chain.
 */
package in.ac.mimetia.ui;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.FeeDetailAdapter;
import in.ac.mimetia.service.RetrofitFactory;
import in.ac.mimetia.service.SchoolApi;
import in.ac.mimetia.service.response.ErrorResponse;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.service.response.OtpResponse.DataNew;
import in.ac.mimetia.utilities.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FeeDetails extends Drawer implements FeeDetailAdapter.ReceiptListener {

    /**
     * Installments of a general fee, parsed in onCreate from the "details" extra. onReceipt
     * indexes it by adapter position; it is only assigned for the general type.
     */
    ArrayList<DataNew> feeList;
    /**
     * Either "general" or "miscellaneous"; it decides both how onCreate reads "details" and which
     * receipt request is sent.
     */
    String feeType;

    String placeholder = "";
    String attachmentUrl = "";
    /**
     * Installment or miscellaneous fee code from the "code" extra, used as the prefix of every
     * receipt file name.
     */
    String feeCode = "";
    /**
     * Set before each request and read later by LogoDownloadTask, so it names the receipt whose
     * response is in flight.
     */
    String receiptFileName;
    /**
     * Raw JSON of the last successful receipt response, handed from onResponse to LogoDownloadTask
     * as the PDF content.
     */
    String responseBody;

    @Override
    public void onClick(View v) {

        // Dispatch on view id; onCreate registers this activity as listener for the back view, the
        // border toggle and the collapsible border.
        switch (v.getId()) {

            case R.id.back:

                finish();
                break;

            case R.id.border_visible:

                // Toggles the collapsible border and swaps the arrow glyph to match its new state.
                if (collapsibleBorder.getVisibility() == View.VISIBLE) {
                    collapsibleBorder.setVisibility(View.GONE);
                    iconArrow.setText(getString(R.string.icon_up_arrow));
                } else {
                    collapsibleBorder.setVisibility(View.VISIBLE);
                    iconArrow.setText(getString(R.string.icon_down_arrow));
                }
                break;

            case R.id.fee_action:

                // Passes the current attachmentUrl and placeholder to AttachmentFragment under the
                // "attachment" and "images" keys.
                FragmentManager manager = getSupportFragmentManager();
                AttachmentFragment fragment = new AttachmentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("attachment", attachmentUrl);
                bundle.putString("images", placeholder);
                fragment.setArguments(bundle);
                fragment.show(manager, "attachment");

        }

    }


    @Override
    public void onReceipt(int position) {

        // The file name is the fee code, a fixed tag and the row index; e.g. code "INS7" and
        // position 2 give "INS7fee_receipt-2", to which LogoDownloadTask later prepends the user
        // name.
        receiptFileName = feeCode + "fee_receipt-" + position;
        if (AppUtils.isNetworkConnected(this)) {

            AppUtils.showProgressDialog(this);
            SchoolApi schoolApi = RetrofitFactory.createService(SchoolApi.class, "https://api.schoolportal.example/v1/");
            Call<ResponseBody> responseCall = null;
            // Only the general type sends a request from a list row; the row's fee detail id picks
            // the receipt.
            switch (feeType) {
                case "general":
                    // The student id comes from userData or, when that is null, from resolvedData;
                    // a null token sends an empty Authorization value rather than "Bearer null".
                    responseCall = schoolApi.getFeeReceipt("student/fee/receipt", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, feeList.get(position).getFeeDetailUnqid(), "general");
                    // Asynchronous; the answer arrives later in onResponse.
                    responseCall.enqueue(this);
                    break;
            }

        } else {
            // When offline, no request is made and no progress dialog is shown.
            AppUtils.showToast("Internet is not Available", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_details);
        // The title comes from the "REDOX" extra, indented with two tabs.
        setupToolbar(getResources().getString(R.string.icon_back), "\t\t" + getIntent().getStringExtra("REDOX"));
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        // Read before the switch below; FeeListFragment sets it to "general" or "miscellaneous"
        // when it launches this screen.
        feeType = getIntent().getStringExtra("feeType");
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);

        feeCode = getIntent().getStringExtra("code");

        switch (feeType) {

            case "general":
                // Here "details" holds a JSON array of installments; in the miscellaneous case it
                // holds a single object.
                feeList = new Gson().fromJson(getIntent().getStringExtra("details"), new TypeToken<ArrayList<DataNew>>() {
                }.getType());
                showFeeList();
                break;

            case "miscellaneous":
                // A miscellaneous fee has one receipt, so its name carries no position suffix.
                receiptFileName = feeCode + "fee_receipt_misc";
                OtpResponse.DataNew miscData = new Gson().fromJson(getIntent().getStringExtra("details"), new TypeToken<DataNew>() {
                }.getType());
                // This type shows no list; the screen goes straight to fetching the receipt.
                if (AppUtils.isNetworkConnected(this)) {
                    AppUtils.showProgressDialog(this);

                    SchoolApi schoolApi = RetrofitFactory.createService(SchoolApi.class, "https://api.schoolportal.example/v1/");
                    Call<ResponseBody> responseCall = schoolApi.getFeeReceipt("student/fee/receipt", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, miscData.getMiscellaneousFeeUnqid(), "miscellaneous");
                    responseCall.enqueue(this);
                } else {
                    AppUtils.showToast("Internet is not Available", this);
                }
                break;
        }
    }

    /**
     * Binds feeList to the list view; the adapter gets this activity both as context and as
     * ReceiptListener, which routes receipt taps to onReceipt.
     */
    private void showFeeList() {
        RecyclerView recyclerView = findViewById(R.id.fee_details_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        FeeDetailAdapter adapter = new FeeDetailAdapter(feeList, this, this);
        recyclerView.setHasFixedSize(true);
        // Adapter init
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String responseData;
        try {

            // A 404 only closes the progress dialog, with no message.
            if (response.code() != 404) {
                // Error responses carry their JSON in errorBody, so the same status parsing covers
                // both cases.
                if (response.body() == null)
                    responseData = response.errorBody().string();
                else {
                    responseData = response.body().string();
                }
                JSONObject jsonObject = new JSONObject(responseData);
                // A status of 1 means success; any other value is read as an ErrorResponse and its
                // message is shown in an alert.
                if (jsonObject.getInt("status") == 1) {

                    // An empty "data" array is detected by comparing its text with "[]"; only a
                    // non-empty payload is turned into a PDF.
                    if (!jsonObject.getString("data").equals("[]")) {

                        responseBody = responseData;
                        // The progress dialog is left showing; LogoDownloadTask hides it once the
                        // PDF is built.
                        new LogoDownloadTask().execute();

                    } else {
                        Toast.makeText(this, "No data found!", Toast.LENGTH_SHORT).show();
                        AppUtils.hideProgressDialogIfShowing();
                    }

                } else {
                    AppUtils.hideProgressDialogIfShowing();
                    ErrorResponse errorResponse = new GsonBuilder().serializeNulls().create().fromJson(responseData, new TypeToken<ErrorResponse>() {
                    }.getType());
                    if (errorResponse != null) {
                        showAlertDialog("ERROR", errorResponse.getErrors().getMessage(), false);
                    }
                }

            } else {
                AppUtils.hideProgressDialogIfShowing();
            }
        } catch (Exception e) {
            // Any parse or I/O failure, such as a missing "status" key, ends the wait and shows
            // the exception message in a toast.
            e.printStackTrace();
            AppUtils.hideProgressDialogIfShowing();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the logo off the main thread, then builds the PDF on the main thread in
     * onPostExecute.
     */
    class LogoDownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the icon can't be fetched or decoded; the PDF is then created with a
         * null bitmap.
         */
        Bitmap logo;

        @Override
        protected Void doInBackground(Void... voids) {

            // Without a stored student there is no fee icon, and the receipt has no logo.
            if (userData == null)
                return null;
            try (InputStream is = new URL(userData.getUser().getFeeIcon()).openConnection().getInputStream()) {

                logo = BitmapFactory.decodeStream(is);

            } catch (MalformedURLException e) {
                System.out.println(e.getMessage());
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // The file name is the user name (empty when userData is null) followed by
            // receiptFileName; the result is kept in the inherited pdfFile field.
            pdfFile = AppUtils.createPdfWithBitmap(FeeDetails.this, responseBody, (userData == null ? "" : userData.getUser().getmUsername()) + receiptFileName, logo);

            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(FeeDetails.this);
                // The dialog is not cancelable, so the user must choose Open or Cancel; this
                // activity is the click listener for both buttons.
                builder.setTitle("Info").
                        setMessage("Pdf has been saved in Download folder in storage").
                        setCancelable(false).
                        setPositiveButton("Open", FeeDetails.this).
                        setNegativeButton("Cancel", FeeDetails.this);
                AlertDialog dialog = builder.create();
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes the progress dialog opened in onReceipt or onCreate, ending the request
            // chain.
            AppUtils.hideProgressDialogIfShowing();
        }
    }

}
