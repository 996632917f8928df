/*
 * Fetches either the annual school calendar or one month's attendance, depending on the "REDOX"
 * extra, and shows the entries on a month grid. onCreate stores that extra in type and calls
 * loadCalendarData, which enqueues a Retrofit call with this activity as the callback. onResponse
 * parses the OtpResponse body, appends its entries to dataItems through addData, writes them to
 * userStore under type and calls setupCalendar. setupCalendar rebuilds the shared InfoItem.items
 * list and binds CalendarAdapter to the calendar field; nextMonth and previousMonth change that
 * same calendar and refreshCalendar redraws the grid and title. An empty result opens a
 * MessageFragment whose dismissal returns to Dashboard.
 */
package in.ac.mimetia.ui;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.CalendarAdapter;
import in.ac.mimetia.service.RetrofitFactory;
import in.ac.mimetia.service.SchoolApi;
import in.ac.mimetia.service.response.ErrorResponse;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.InfoItem;
import in.ac.mimetia.utilities.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CalenderEvents extends Drawer {

    /**
     * calendar is the month on screen and is the very object handed to CalendarAdapter;
     * boundaryCalendar is rebuilt on each month step and only its MONTH is read.
     */
    public GregorianCalendar calendar, baseCalendar, boundaryCalendar;
    private CalendarAdapter calendarAdapter;
    private TextView monthTitle;
    /**
     * Screen type from the "REDOX" extra: "Calendar" and "Attendance" each drive their own
     * request, parsing and layout; any other value makes no request.
     */
    String type = "";
    /**
     * Collects entries across responses; addAll appends and nothing in this class clears it.
     */
    ArrayList<OtpResponse.DataNew> dataItems = new ArrayList<>();
    /**
     * Decides in onResponse between inserting a new cache row and updating an existing one; false
     * by default.
     */
    boolean cacheEnabled = false;

    @Override
    public void onDismissed(MessageFragment fragment) {
        Intent dashboardIntent = new Intent(this, Dashboard.class);
        // Reached when the "No Data Posted" message is dismissed. NEW_TASK with CLEAR_TASK
        // finishes the activities of the current task, so Dashboard becomes the root and Back does
        // not come here.
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dashboardIntent.putExtra("REDOX", "Dashboard");
        dashboardIntent.putExtra("id", studentId);
        dashboardIntent.putExtra("token", token);
        startActivity(dashboardIntent);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        AppUtils.hideProgressDialogIfShowing();
        String body = "";


        try {
            // A 404 skips all parsing, so only the progress dialog is hidden. For other codes the
            // text comes from errorBody when body() is null, so an error reply with a status other
            // than 1 reaches the ErrorResponse branch below.
            if (response.code() != 404) {
                if (response.body() == null) {
                    body = response.errorBody().string();
                } else {
                    body = response.body().string();
                }
                JSONObject jobj = new JSONObject(body);

                int status = jobj.getInt("status");
                if (status == 1) {
                    // The raw "data" text is compared with "[]" so an empty array shows a message
                    // instead of an empty grid; Attendance gets its own wording.
                    if (!jobj.getString("data").equals("[]")) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        Type responseType = new TypeToken<OtpResponse>() {
                        }.getType();
                        OtpResponse otpResponse = gson.fromJson(body, responseType);
                        if (otpResponse != null) {
                            if (otpResponse.getData() != null) {
                                addData(otpResponse.getData());
                                // The stored JSON is the data object, keyed by the unqid of
                                // userData (or resolvedData when userData is null) and by type,
                                // with the current time in milliseconds.
                                if (cacheEnabled)
                                    userStore.insertScreen((userData == null ? resolvedData : userData).getUnqid(), "", type, new Gson().toJson(otpResponse.getData()), System.currentTimeMillis());
                                else
                                    userStore.updateScreenDetails((userData == null ? resolvedData : userData).getUnqid(), "", type, new Gson().toJson(otpResponse.getData()), System.currentTimeMillis());

                                // Runs after addData so the grid is built from the newly appended
                                // items.
                                setupCalendar();

                            } else {
                                showAlertDialog("Alert", "No data found!", false);
                            }

                        } else {
                            Toast.makeText(CalenderEvents.this, "SERVER ERROR", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (type.equalsIgnoreCase("Attendance")) {
                            showAlertDialog("Response", "There is no absent or leave details for the month.", false);
                        } else {
                            showAlertDialog("Response", "No data found!", false);
                        }
                    }


                } else {


                    // Any status other than 1 is read as an ErrorResponse and its message shown in
                    // an alert. The local Type named type hides the String field only inside this
                    // block.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    Type type = new TypeToken<ErrorResponse>() {
                    }.getType();
                    ErrorResponse errorResponse = gson.fromJson(body, type);

                    if (errorResponse != null) {
                        showAlertDialog("ERROR", errorResponse.getErrors().getMessage(), false);
                    }
                }
            }
        } catch (Exception e) {
            // One handler covers I/O, JSON and Gson failures alike; the exception message is shown
            // as a toast.
            e.printStackTrace();
            Toast.makeText(CalenderEvents.this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_events);
        type = getIntent().getStringExtra("REDOX");
        // The title is the type text after two tabs, for example "\t\tAttendance".
        setupToolbar(getResources().getString(R.string.icon_drawer), "\t\t" + type);
        borderToggle.setOnClickListener(this);

        collapsibleBorder.setOnClickListener(this);
        LinearLayout absentLayout = findViewById(R.id.lay_absent_hint);
        // The absent/leave hint row appears only for Attendance.
        if (type.equals("Attendance"))
            absentLayout.setVisibility(View.VISIBLE);
        loadCalendarData();
    }

    public void loadCalendarData() {
        // With no network only a toast is shown; no progress dialog opens and no request is made.
        if (AppUtils.isNetworkConnected(CalenderEvents.this)) {
            AppUtils.showProgressDialog(CalenderEvents.this);
            final SchoolApi schoolApi = RetrofitFactory.createService(SchoolApi.class, "https://api.school-portal.example/v1/");
            switch (type) {
                case "Calendar":
                    Map<String, String> parameterMap = new HashMap<>();
                    parameterMap.put("type", "annualCalendar");
                    // Calendar asks the cms endpoint with type=annualCalendar; both request kinds
                    // report to this activity's onResponse.
                    Call<ResponseBody> call = schoolApi.getCms("student/cms", (userData == null ? resolvedData : userData).getUnqid(), "", parameterMap);
                    call.enqueue(this);
                    break;
                case "Attendance":
                    // Attendance needs "month" as a name, converted by AppUtils.monthNameToNumber,
                    // and "year" as digits for Integer.parseInt. The token goes out as "Bearer "
                    // plus the token, or as an empty string when it is null.
                    call = schoolApi.getAttendanceDetails("student/attendance/details", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, AppUtils.monthNameToNumber(getIntent().getStringExtra("month")), Integer.parseInt(getIntent().getStringExtra("year")));
                    call.enqueue(this);
                    break;
                default:
                    break;
            }
        } else {
            AppUtils.showToast("Internet is not Available", CalenderEvents.this);
        }


    }

    /**
     * Takes the list matching type from the response; a null list adds nothing.
     */
    public void addData(OtpResponse.DataNew dataNew) {
        switch (type) {

            case "Calendar":
                if (dataNew.getAnnualCalendar() != null)
                    dataItems.addAll(dataNew.getAnnualCalendar());
                break;
            case "Attendance":
                if (dataNew.getAttendance() != null)
                    dataItems.addAll(dataNew.getAttendance());
                break;
            default:
                break;
        }

    }


    public void setupCalendar() {

        // With no entries a MessageFragment is shown with this activity as its dismiss listener,
        // so onDismissed follows.
        if (dataItems.size() == 0) {
            FragmentManager manager = getSupportFragmentManager();
            MessageFragment messageFragment = new MessageFragment();
            Bundle args = new Bundle();
            messageFragment.setDismissListener(this);
            args.putString("message", "No Data Posted");
            args.putString("subject", "Message");
            messageFragment.setArguments(args);
            messageFragment.show(manager, "message");
        } else {
            switch (type) {
                case "Calendar":
                    // InfoItem.items is a static list replaced on each build; entries without a
                    // date are skipped, and a null title or content becomes "".
                    InfoItem.items = new ArrayList<>();
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i).getDate() != null && !dataItems.get(i).getDate().isEmpty())
                            InfoItem.items.add(new InfoItem(AppUtils.formatTimestamp(dataItems.get(i).getDate(), "yyyy-MM-dd"), dataItems.get(i).getTitle() == null ? "" : dataItems.get(i).getTitle(), dataItems.get(i).getContent() == null ? "" : dataItems.get(i).getContent()));

                    }
                    // The calendar view opens on the current month of the device clock.
                    calendar = (GregorianCalendar) GregorianCalendar.getInstance();

                    baseCalendar = (GregorianCalendar) calendar.clone();

                    // The adapter gets this calendar object itself, which the month buttons change
                    // before refreshCalendar runs.
                    calendarAdapter = new CalendarAdapter(this, calendar, InfoItem.items, type);

                    // Initialise widgets
                    monthTitle = findViewById(R.id.tv_month);
                    monthTitle.setText(DateFormat.format("MMMM yyyy", calendar));

                    ImageButton previous = findViewById(R.id.ib_prev);
                    previous.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            previousMonth();
                            refreshCalendar();
                        }
                    });

                    ImageButton next = findViewById(R.id.Ib_next);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextMonth();
                            refreshCalendar();
                        }
                    });

                    GridView gridview = findViewById(R.id.gv_calendar);
                    gridview.setAdapter(calendarAdapter);
                    //  create a click listener for the days
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            String date = CalendarAdapter.dates.get(position);
                            // create a string array and split the date into day month and year
                            // a day shown from the previous or next month switches the calendar to that month
                            String[] dateParts = date.split("-");
                            // Leading zeros are stripped, so "05" becomes "5".
                            String day = dateParts[2].replaceFirst("^0*", "");
                            // Example: at position 3 a cell whose day part is "29" is over 10 with
                            // a position under 8, so the grid steps back a month; at position 33 a
                            // cell for day 4 steps forward. showEvents then runs for the tapped
                            // date in every case.
                            if ((Integer.parseInt(day) > 10) && (position < 8)) {

                                previousMonth();
                                refreshCalendar();
                            } else if ((Integer.parseInt(day) < 7) && (position > 28)) {

                                nextMonth();
                                refreshCalendar();
                            }
                            ((CalendarAdapter) parent.getAdapter()).showEvents(date, CalenderEvents.this);
                        }
                    });
                    break;
                case "Attendance":
                    InfoItem.items = new ArrayList<>();
                    for (int i = 0; i < dataItems.size(); i++) {
                        // Attendance items use the status string for both the title and the
                        // content slot.
                        if (dataItems.get(i).getDate() != null && !dataItems.get(i).getDate().isEmpty())
                            InfoItem.items.add(new InfoItem(AppUtils.formatTimestamp(dataItems.get(i).getDate(), "yyyy-MM-dd"), dataItems.get(i).getStatus() == null ? "" : dataItems.get(i).getStatus(),
                                    dataItems.get(i).getStatus() == null ? "" : dataItems.get(i).getStatus()));

                    }
                    calendar = (GregorianCalendar) GregorianCalendar.getInstance();
                    // The grid opens on the month of the first entry's date, read with the same
                    // yyyy-MM-dd pattern; dataItems is non-empty here because the empty case is
                    // handled above.
                    calendar.setTime(AppUtils.parseTimestamp(dataItems.get(0).getDate(), "yyyy-MM-dd"));
                    baseCalendar = (GregorianCalendar) calendar.clone();
                    calendarAdapter = new CalendarAdapter(this, calendar, InfoItem.items, type);

                    // Initialise widgets
                    monthTitle = findViewById(R.id.tv_month);
                    // The title is built from the "month" and "year" extras that were asked for.
                    monthTitle.setText(getIntent().getStringExtra("month") + " " + getIntent().getStringExtra("year"));

                    GridView attendanceGrid = findViewById(R.id.gv_calendar);
                    attendanceGrid.setAdapter(calendarAdapter);
                    ImageButton previousButton = findViewById(R.id.ib_prev);
                    // Both arrows are hidden so the buttons can't leave the requested month; a tap
                    // on an edge cell still calls previousMonth or nextMonth, after which
                    // refreshCalendar writes the title as "MMMM yyyy".
                    previousButton.setVisibility(View.INVISIBLE);
                    ImageButton nextButton = findViewById(R.id.Ib_next);

                    nextButton.setVisibility(View.INVISIBLE);
                    //  create a click listener for the days
                    attendanceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            String date = CalendarAdapter.dates.get(position);
                            // create a string array and split the date into day month and year
                            // a day shown from the previous or next month switches the calendar to that month
                            String[] dateParts = date.split("-");
                            String day = dateParts[2].replaceFirst("^0*", "");
                            if ((Integer.parseInt(day) > 10) && (position < 8)) {

                                previousMonth();
                                refreshCalendar();
                            } else if ((Integer.parseInt(day) < 7) && (position > 28)) {

                                nextMonth();
                                refreshCalendar();
                            }
                            ((CalendarAdapter) parent.getAdapter()).showEvents(date, CalenderEvents.this);
                        }
                    });


                    break;
                default:
                    break;
            }
        }
    }

    protected void nextMonth() {

        boundaryCalendar = (GregorianCalendar) GregorianCalendar.getInstance();

        // Only MONTH is compared, and the year has no effect.
        boundaryCalendar.set(2017, GregorianCalendar.DECEMBER, 1);

        // From December the calendar jumps to day 1 of January (getActualMinimum of MONTH) in the
        // next year; any other month goes up by one and keeps its day field.
        if (calendar.get(GregorianCalendar.MONTH) == boundaryCalendar.get(GregorianCalendar.MONTH)) {
            calendar.set((calendar.get(GregorianCalendar.YEAR) + 1), calendar.getActualMinimum(GregorianCalendar.MONTH), 1);

        } else {
            calendar.set(GregorianCalendar.MONTH, calendar.get(GregorianCalendar.MONTH) + 1);
        }
    }

    protected void previousMonth() {
        boundaryCalendar = (GregorianCalendar) GregorianCalendar.getInstance();

        // From January, go to December of the previous year, day 1.
        boundaryCalendar.set(2017, GregorianCalendar.JANUARY, 1);

        if (calendar.get(GregorianCalendar.MONTH) == boundaryCalendar.get(GregorianCalendar.MONTH)) {
            calendar.set((calendar.get(GregorianCalendar.YEAR) - 1), calendar.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            // Other months step back by one with the day field unchanged.
            calendar.set(GregorianCalendar.MONTH, calendar.get(GregorianCalendar.MONTH) - 1);
        }
    }

    public void refreshCalendar() {
        // Adapter data is refreshed before notifyDataSetChanged asks the grid to redraw, and the
        // title is then taken from calendar.
        calendarAdapter.refreshDays();
        calendarAdapter.notifyDataSetChanged();
        monthTitle.setText(DateFormat.format("MMMM yyyy", calendar));
    }
}
