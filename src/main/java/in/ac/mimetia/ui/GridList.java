/*
 * Shows one of several student screens, chosen by the title passed in the "REDOX" extra, as a list
 * or a fee pager. onCreate switches on that title. Results lists the user's terms directly; most
 * other titles go through loadData, which picks a CMS path and "type" parameter and enqueues a
 * Retrofit call with this activity as the callback; Infirmary calls a different service.
 * onResponse parses the JSON reply, appends the screen's list to items through addItems, writes
 * the reply as the screen's cache row, and calls showItems to build the view. When offline,
 * loadData rebuilds the screen from that cache row through loadFromJson. Notification pages by
 * offset, and marks a clicked notification read through the same callback, with selectedPosition
 * linking the click to its reply.
 */
package in.ac.mimetia.ui;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.FeePagerAdapter;
import in.ac.mimetia.adapter.NoticeAdapter;
import in.ac.mimetia.adapter.OnLoadMoreListener;
import in.ac.mimetia.service.RetrofitFactory;
import in.ac.mimetia.service.SchoolApi;
import in.ac.mimetia.service.request.Keys;
import in.ac.mimetia.service.response.ErrorResponse;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.DividerItemDecoration;
import in.ac.mimetia.utilities.MonthComparator;
import in.ac.mimetia.utilities.TextDrawable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GridList extends Drawer implements NoticeAdapter.OnItemClickListener {

    /**
     * Replaced by a new adapter on every showItems call; addItems also notifies it after a
     * mark-as-read reply.
     */
    NoticeAdapter adapter;
    /**
     * Grows with every reply that carries a list for this screen; the only place it is cleared is
     * the Results branch of onCreate.
     */
    ArrayList<OtpResponse.DataNew> items = new ArrayList<>();
    /**
     * Screen title from the intent; every switch in this class branches on it.
     */
    String type = "";
    RecyclerView recyclerView;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Row index of the last clicked notification, read by addItems when the mark-as-read reply
     * arrives.
     */
    int selectedPosition;
    boolean replaceCache = false;
    FloatingActionButton percentButton;
    FeePagerAdapter pagerAdapter;
    /**
     * Fee only: miscellaneous installments, handed to FeePagerAdapter next to the general ones in
     * items.
     */
    ArrayList<OtpResponse.DataNew> miscItems = new ArrayList<>();
    OtpResponse.DataNew dataItem;
    /**
     * Name of the last clicked result, used as the PDF's name when the result-detail reply
     * arrives.
     */
    String pdfName = "";
    /**
     * Notification only: the paging position, sent as the "offset" parameter for the next page and
     * compared with items.size() before loading more.
     */
    int offset = 0;
    /**
     * Notification only: set to 10 when a page arrives without a load-more block; the load-more
     * listener sends a request only while this is still 0.
     */
    int pageSize = 0;

    /**
     * Picks the screen's data source from the title, so the content view and widgets must be bound
     * before the switch runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grids);
        type = getIntent().getStringExtra("REDOX");
        setupToolbar(getResources().getString(R.string.icon_drawer), "\t\t" + type);
        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
        // Clicks on both drawer views are handled by this activity's own onClick.
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);
        recyclerView = findViewById(R.id.grid);
        percentButton = findViewById(R.id.ttl_percent);
        dataItem = new OtpResponse.DataNew();
        switch (type) {
            case "Results":
                // Results needs no request: the terms already held on the logged-in user fill the
                // list directly.
                items.clear();
                items.addAll(userData.getUser().getTerms());
                showItems();
                break;
            case "News":
            case "Bulletin Board":
            case "Assignment":
            case "Question Bank":
            case "Syllabus":
            case "Time Table":
            case "Tutorials":
            case "Date Sheet":
            case "Home Work":
            case "School Events":
            case "Circular":
            case "Annual Plan":
            case "Library":
            case "Photo Gallery":
            case "Attendance":
            case "Fee":
            case "Notification":
                // All of these fetch from the CMS service; the per-title path and parameters are
                // chosen in loadData.
                loadData();
                break;
            case "Infirmary":
                if (AppUtils.isNetworkConnected(this)) {
                    // Infirmary uses its own base URL and a separate parameter set built from the
                    // first student record.
                    SchoolApi api = RetrofitFactory.createService(SchoolApi.class, "https://www.infirmary.example/index.php/");
                    Map<String, String> params = new HashMap<>();
                    ArrayList<OtpResponse.DataNew> children = userStore.queryStudents(studentId, "", "");
                    // The request is sent only when a student record with a username exists;
                    // otherwise nothing is shown and no progress dialog opens.
                    if (children.size() > 0 && children.get(0).getUser().getmUsername() != null) {
                        AppUtils.showProgressDialog(this);
                        params.put(Keys.SCHOOL_ID, "SCHOOL_ID_PLACEHOLDER");
                        params.put(Keys.REG_NO, children.get(0).getUser().getmUsername());
                        params.put(Keys.API_KEY, "API_KEY_PLACEHOLDER");
                        params.put(Keys.PASSWORD, "PASSWORD_PLACEHOLDER");
                        // The student key is the MD5 hex of the username joined with a fixed
                        // suffix.
                        params.put(Keys.STUDENT_KEY, AppUtils.md5(children.get(0).getUser().getmUsername() + "STUDENT_KEY_SALT_PLACEHOLDER"));
                        Call<ResponseBody> call = api.getInfirmary(params);
                        // The reply is handled by onResponse, like every other call in this class.
                        call.enqueue(this);
                    }
                } else {
                    AppUtils.showToast("Internet is not Available", this);
                }
                break;
            default:
                // Any title not listed above only gets a non-cancelable warning dialog.
                showAlertDialog("WARNING", "Under Construction", false);
                break;
        }
    }

    /**
     * Sends the request for the current title, or shows cached data when there is no connection.
     */
    public void loadData() {
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(this);
            SchoolApi api = RetrofitFactory.createService(SchoolApi.class, "https://api.cms.example/v1/");
            Map<String, String> params = new HashMap<>();
            // Stays empty for Results, Fee and Photo Gallery; the generic CMS call below is
            // skipped for an empty path.
            String path = "";
            switch (type) {
                case "News":
                    path = "student/cms";
                    params.put("type", "news");
                    break;
                case "Bulletin Board":
                    path = "student/cms";
                    params.put("type", "bulletinBoard");
                    break;
                case "Assignment":
                    path = "student/studentcms";
                    params.put("type", "assignment");
                    break;
                case "Question Bank":
                    path = "student/studentcms";
                    params.put("type", "questionBank");
                    break;
                case "Syllabus":
                    path = "student/studentcms";
                    params.put("type", "syllabus");
                    break;
                case "Time Table":
                    path = "student/studentcms";
                    params.put("type", "timeTable");
                    break;
                case "Tutorials":
                    path = "student/studentcms";
                    params.put("type", "tutorials");
                    break;
                case "Date Sheet":
                    path = "student/studentcms";
                    params.put("type", "dateSheet");
                    break;
                case "Home Work":
                    path = "student/studentcms";
                    params.put("type", "homework");
                    break;
                case "Results":
                    params.put("type", "result");
                    break;
                case "School Events":
                    path = "student/cms";
                    params.put("type", "events");
                    break;
                case "Circular":
                    path = "student/cms";
                    params.put("type", "circular");
                    break;
                case "Annual Plan":
                    path = "student/cms";
                    params.put("type", "annualPlan");
                    break;
                case "Library":
                    path = "student/library";
                    params.put("type", "library");
                    break;
                case "Attendance":
                    path = "student/attendance";
                    params.put("type", "attendance");
                    break;
                case "Notification":
                    path = "student/notification/index";
                    params.put("type", "notification");
                    break;
                case "Fee":
                    // Fee calls its installment endpoint; resolvedData stands in when userData is
                    // null, and an absent token is sent as an empty header.
                    Call<ResponseBody> callFee = api.getFee("student/fee/installment", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token);
                    callFee.enqueue(this);
                    break;
                case "Photo Gallery":
                    // The gallery request is sent without an authorization token.
                    Call<ResponseBody> callGallery = api.getGallery("student/album/", (userData == null ? resolvedData : userData).getUnqid());
                    callGallery.enqueue(this);
                    break;
            }
            // Fee and Photo Gallery already enqueued their own calls above, so they are excluded
            // even though their path is empty.
            if (!type.equals("Photo Gallery") && !path.isEmpty() && !type.equals("Fee")) {
                Call<ResponseBody> call = api.getCms(path, (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, params);
                call.enqueue(this);
            }
        } else {
            // Offline: fall back to the cached data of this screen
            if (userData != null) {
                // The cache row is keyed by the account id, the nested user id (empty when that is
                // null) and the screen title.
                OtpResponse cached = userStore.getScreenDetails(userData.getUnqid(), (userData.getUser().getUnqid() == null ? "" : userData.getUser().getUnqid()), type);
                // With no cached row only the toast below appears; otherwise loadFromJson fills
                // and shows the list.
                if (cached.getDetails() != null)
                    loadFromJson(cached.getDetails());
            }
            AppUtils.showToast("Internet is not Available", this);
        }
    }

    /**
     * Rebuilds the screen from a cached string written by onResponse and runs it through the same
     * addItems and showItems path as a live reply.
     */
    public void loadFromJson(String cache) {
        // The cache holds one DataNew object, or for Notification a map that wraps the shown list
        // under the key "notification".
        Type responseType = new TypeToken<OtpResponse.DataNew>() {
        }.getType();
        Gson gson = new GsonBuilder().serializeNulls().create();
        addItems(gson.fromJson(cache, responseType));
        showItems();
    }

    /**
     * Shared callback for every request this class enqueues; it tells replies apart by the request
     * URL or by the screen title.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Results keeps its progress dialog up here until its reply is handled further down.
        if (!type.equals("Results"))
            AppUtils.hideProgressDialogIfShowing();
        try {
            // A 404 reply only closes the progress dialog, with no message shown.
            if (response.code() != 404) {
                // The error body is read when there is no success body, so both kinds of reply are
                // parsed for the "status" field.
                String responseString = response.body() == null ? response.errorBody().string() : response.body().string();
                JSONObject meta = new JSONObject(responseString);
                if (meta.getInt("status") == 1) {
                    // On a URL containing "api", a non-empty parental_link is opened in a browser
                    // and this screen is finished.
                    if (call.request().url().toString().contains("api") && meta.has("parental_link") && !meta.getString("parental_link").isEmpty()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meta.getString("parental_link"))));
                        finish();
                    }

                    // A result-detail reply is turned into a PDF named after the clicked result,
                    // and the dialog's Open and Cancel buttons are handled by this activity.
                    if (call.request().url().toString().contains("student/result/result-detail")) {
                        pdfFile = AppUtils.createPdfWithLogos(this, responseString, pdfName);
                        AppUtils.hideProgressDialogIfShowing();
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Info")
                                    .setMessage("Pdf has been saved in Download folder in storage")
                                    .setCancelable(false)
                                    .setPositiveButton("Open", this)
                                    .setNegativeButton("Cancel", this);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!meta.getString("data").equals("[]")) {
                        Type responseType = new TypeToken<OtpResponse>() {
                        }.getType();
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        // The whole reply is parsed as an OtpResponse; its data object holds the
                        // list for this screen's type.
                        OtpResponse data = gson.fromJson(responseString, responseType);
                        if (data != null) {
                            if (data.getData() != null) {
                                // For a mark-as-read reply the notification list is null, so
                                // addItems only flags the row, and the cache below saves items
                                // with that mark.
                                addItems(data.getData());
                                // replaceCache chooses between inserting a new cached row and
                                // updating the existing one for this screen type. Notification
                                // keeps the whole list it shows: every page, and the read marks.
                                String details = new Gson().toJson(type.equals("Notification") ? Collections.singletonMap("notification", items) : data.getData());
                                // A cache row is looked up for each reply; one that has no details
                                // yet is inserted, any other is updated with the new details and
                                // time.
                                replaceCache = userStore.getScreenDetails((userData == null ? resolvedData : userData).getUnqid(), (userData.getUser() == null ? "" : userData.getUser().getUnqid()), type).getDetails() == null;
                                if (replaceCache)
                                    userStore.insertScreen((userData == null ? resolvedData : userData).getUnqid(), (userData.getUser() == null ? "" : userData.getUser().getUnqid()), type, details, System.currentTimeMillis());
                                else
                                    userStore.updateScreenDetails((userData == null ? resolvedData : userData).getUnqid(), (userData.getUser() == null ? "" : userData.getUser().getUnqid()), type, details, System.currentTimeMillis());
                                // Rebuilds the list view from the appended items.
                                showItems();
                            } else
                                showAlertDialog("Response", "No data found!", false);
                        } else
                            Toast.makeText(this, "SERVER ERROR", Toast.LENGTH_SHORT).show();
                    } else
                        showAlertDialog("Response", "No data found!", false);
                } else {
                    // Failure replies close the progress dialog first, whatever their source.
                    AppUtils.hideProgressDialogIfShowing();
                    // Replies from a URL containing "api" carry the message in "Message"; other
                    // failures are read as an ErrorResponse.
                    if (call.request().url().toString().contains("api"))
                        showAlertDialog("ERROR", meta.getString("Message"), false);
                    else {
                        Type responseType = new TypeToken<ErrorResponse>() {
                        }.getType();
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ErrorResponse error = gson.fromJson(responseString, responseType);
                        if (error != null)
                            showAlertDialog("ERROR", error.getErrors().getMessage(), false);
                    }
                }
            } else
                AppUtils.hideProgressDialogIfShowing();
        } catch (Exception e) {
            // Any failure in reading or parsing the reply closes the progress dialog and shows the
            // exception message as a toast.
            e.printStackTrace();
            AppUtils.hideProgressDialogIfShowing();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the list that matches the current title; a null list adds nothing and throws
     * nothing.
     */
    public void addItems(OtpResponse.DataNew data) {
        switch (type) {
            case "News":
                if (data.getNews() != null)
                    items.addAll(data.getNews());
                break;
            case "Bulletin Board":
                if (data.getBulletinBoard() != null)
                    items.addAll(data.getBulletinBoard());
                break;
            case "Assignment":
                if (data.getAssignment() != null)
                    items.addAll(data.getAssignment());
                break;
            case "Question Bank":
                if (data.getQuestionBank() != null)
                    items.addAll(data.getQuestionBank());
                break;
            case "Syllabus":
                if (data.getSyllabus() != null)
                    items.addAll(data.getSyllabus());
                break;
            case "Time Table":
                if (data.getTimeTable() != null)
                    items.addAll(data.getTimeTable());
                break;
            case "Tutorials":
                if (data.getTutorials() != null)
                    items.addAll(data.getTutorials());
                break;
            case "Date Sheet":
                if (data.getDateSheet() != null)
                    items.addAll(data.getDateSheet());
                break;
            case "Home Work":
                if (data.getHomework() != null)
                    items.addAll(data.getHomework());
                break;
            case "Photo Gallery":
                if (data.getAlbum() != null)
                    items.addAll(data.getAlbum());
                break;
            case "School Events":
                if (data.getEvents() != null)
                    items.addAll(data.getEvents());
                break;
            case "Circular":
                if (data.getCircular() != null)
                    items.addAll(data.getCircular());
                break;
            case "Annual Plan":
                if (data.getAnnualPlan() != null)
                    items.addAll(data.getAnnualPlan());
                break;
            case "Library":
                if (data.getLibrary() != null)
                    items.addAll(data.getLibrary());
                break;
            case "Attendance":
                if (data.getAttendance() != null)
                    items.addAll(data.getAttendance());
                break;
            case "Notification":
                if (data.getNotification() != null) {
                    // Example: a first page of 10 notifications with no load-more block moves
                    // offset from 0 to 10 and sets pageSize to 10; with a load-more block the
                    // offset is taken from the server instead.
                    if (data.getLoadMore() == null) {
                        offset += data.getNotification().size();
                        pageSize = 10;
                    } else
                        offset = data.getLoadMore().getOffset();
                    // Pages are appended to earlier ones, so the list keeps every loaded page.
                    items.addAll(data.getNotification());
                } else {
                    // Response to a "mark as read" request
                    items.get(selectedPosition).setIsRead("1");
                    adapter.notifyDataSetChanged();
                }
                break;
            case "Fee":
                // A Fee reply fills two lists: general installments into items and miscellaneous
                // ones into miscItems.
                if (data.getGeneral() != null)
                    items.addAll(data.getGeneral());
                if (data.getMiscellaneous() != null)
                    miscItems.addAll(data.getMiscellaneous());
                break;
            case "Results":
                // Results entries come from the BLOCK1 list.
                if (data.getBLOCK1() != null)
                    items.addAll(data.getBLOCK1());
                break;
        }
    }

    /**
     * Builds the screen from items: a message dialog when empty, the fee pager for Fee, and
     * otherwise the RecyclerView list.
     */
    public void showItems() {
        if (items.size() == 0) {
            FragmentManager fm = getSupportFragmentManager();
            // The message fragment reports its dismissal back to this activity.
            MessageFragment messageFragment = new MessageFragment();
            Bundle bundle = new Bundle();
            messageFragment.setDismissListener(this);
            bundle.putString("message", "No Data Posted");
            bundle.putString("subject", "Message");
            messageFragment.setArguments(bundle);
            messageFragment.show(fm, "message");
        } else {
            float totalNumberOfDays = 0, numberOfPresentDays = 0;
            FragmentManager fm = getSupportFragmentManager();
            if (type.equals("Fee")) {
                // The tab indicator height is 7dp in pixels; at a density of 2.0 that is 14
                // pixels.
                int height = (int) (7 * getResources().getDisplayMetrics().density);
                tabLayout.setBackgroundColor(themeColor);
                viewPager.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                // Fee shows a tabbed pager in place of the list, fed with both installment lists
                // and the user's payment mode.
                pagerAdapter = new FeePagerAdapter(getSupportFragmentManager(), items, miscItems, studentId, token, userData.getUser().getPaymentMode());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setSelectedTabIndicatorColor(AppUtils.getColor(this, R.color.gray));
                tabLayout.setSelectedTabIndicatorHeight(height);
                tabLayout.setTabTextColors(AppUtils.getColor(this, R.color.white), themeColor);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                if (type.equals("Attendance")) {
                    // Attendance rows are sorted with MonthComparator before the percentage is
                    // computed and the list is built.
                    Collections.sort(items, new MonthComparator());
                    percentButton.setVisibility(View.VISIBLE);
                    percentButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                    for (int i = 0; i < items.size(); i++) {
                        // Each month adds present, absent and leave days to the total; a null
                        // count counts as 0.
                        totalNumberOfDays = totalNumberOfDays + Float.parseFloat(items.get(i).getPresent() == null ? "0" : items.get(i).getPresent()) + Float.parseFloat(items.get(i).getAbsent() == null ? "0" : items.get(i).getAbsent()) + Float.parseFloat(items.get(i).getLeave() == null ? "0" : items.get(i).getLeave());
                        numberOfPresentDays = numberOfPresentDays + Float.parseFloat(items.get(i).getPresent() == null ? "0" : items.get(i).getPresent());
                    }
                    // Example: 18 present, 1 absent and 1 leave give 18 / 20 * 100 = 90, shown as
                    // "90%"; a total of 0 gives NaN, which casts to 0, so "0%".
                    String percentText = String.valueOf((int) (numberOfPresentDays / totalNumberOfDays * 100)).concat("%");
                    TextDrawable drawable = new TextDrawable(this, percentText, ColorStateList.valueOf(Color.WHITE),
                            14 * getResources().getDisplayMetrics().density, TextDrawable.VerticalAlignment.BASELINE);
                    percentButton.setImageDrawable(drawable);
                }
                adapter = new NoticeAdapter(items, this, this, type, fm, recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.gray_divider, null)));
                // The view cache holds as many rows as there are items, so no bound row is
                // recycled.
                recyclerView.setItemViewCacheSize(items.size());
                recyclerView.setAdapter(adapter);
                // Only Notification gets paging: the loading flag is reset and a fresh load-more
                // listener is attached to each new adapter.
                if (type.equals("Notification")) {
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();
                    adapter.setLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Requests the next page of notifications starting at the current offset
                            if (items.size() < offset) {
                                if (pageSize == 0) {
                                    // Posted with no delay, so the request is sent on a later pass
                                    // of the main looper rather than inside the adapter's
                                    // callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppUtils.isNetworkConnected(GridList.this)) {
                                                AppUtils.showProgressDialog(GridList.this);
                                                SchoolApi api = RetrofitFactory.createService(SchoolApi.class, "https://api.cms.example/v1/");
                                                Map<String, String> params = new HashMap<>();
                                                params.put("type", "notification");
                                                // The next page starts at the current offset, and
                                                // its reply comes back to onResponse.
                                                params.put("offset", String.valueOf(offset));
                                                Call<ResponseBody> call = api.getCms("student/notification/index", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, params);
                                                call.enqueue(GridList.this);
                                            }
                                        }
                                    }, 0);
                                }
                            } else
                                Toast.makeText(GridList.this, "Loading data completed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Routes a row click by category; clicks in any other category do nothing.
     */
    @Override
    public void onItemClick(OtpResponse.DataNew item, String category, int pos) {
        // Opens the gallery only for albums with at least one media item, passed on as JSON.
        if (category.equals("Photo Gallery") && item.getMedia() != null && item.getMedia().size() > 0) {
            Intent intent = new Intent(this, Gallery.class);
            intent.putExtra("data", new Gson().toJson(item.getMedia()));
            intent.putExtra("id", studentId);
            intent.putExtra("token", token);
            intent.putExtra("REDOX", "Photo Gallery");
            startActivity(intent);
        } else if (category.equals("Results")) {
            if (AppUtils.isNetworkConnected(this)) {
                // The name is stored before the request so the result-detail reply can name its
                // PDF.
                pdfName = item.getName();
                AppUtils.showProgressDialog(this);
                SchoolApi api = RetrofitFactory.createService(SchoolApi.class, "https://api.cms.example/v1/");
                Call<ResponseBody> call = api.getPdf("Bearer " + token, (userData == null ? resolvedData : userData).getUnqid(), item.getResultUnqid());
                call.enqueue(this);
            } else
                AppUtils.showToast("Internet is not Available", this);
        } else if (category.equals("Attendance")) {
            // Opens the attendance calendar for the clicked row's month and year.
            Intent intent = new Intent(this, CalenderEvents.class);
            intent.putExtra("id", studentId);
            intent.putExtra("token", token);
            intent.putExtra("month", item.getMonth());
            intent.putExtra("year", item.getYear());
            intent.putExtra("REDOX", "Attendance");
            startActivity(intent);
        } else if (category.equals("Notification")) {
            // Stored before the request so addItems can mark this row read; without a connection
            // nothing is sent and no message is shown.
            selectedPosition = pos;
            if (AppUtils.isNetworkConnected(this)) {
                AppUtils.showProgressDialog(this);
                SchoolApi api = RetrofitFactory.createService(SchoolApi.class, "https://api.cms.example/v1/");
                Map<String, String> params = new HashMap<>();
                params.put("unqid", item.getUnqid());
                Call<ResponseBody> call = api.getCms("student/notification/read", (userData == null ? resolvedData : userData).getUnqid(), token == null ? "" : "Bearer " + token, params);
                call.enqueue(this);
            }
        }
    }
}
