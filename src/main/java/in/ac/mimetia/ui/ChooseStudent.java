/*
 * Lists the students stored in the local database and hands the one tapped to Login. onCreate
 * queries DatabaseHelper, feeds the rows to a SchoolAdapter in a vertical RecyclerView with white
 * dividers, and registers this activity as the click listener. onSchoolClick then starts Login
 * with the student's local id and finishes this screen. setToolbarTitle builds the toolbar title
 * with typeface spans.
 */
package in.ac.mimetia.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.SchoolAdapter;
import in.ac.mimetia.database.DatabaseHelper;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.fonts.CustomTypefaceSpan;
import in.ac.mimetia.utilities.fonts.FontCache;
import in.ac.mimetia.utilities.DividerItemDecoration;

import java.util.ArrayList;

public class ChooseStudent extends AppCompatActivity implements SchoolAdapter.OnSchoolClickListener {


    @Override
    public void onSchoolClick(OtpResponse.DataNew schoolData) {
        // Extras are "id", the row's local id, and "REDOX" set to "Login"; finish() removes this
        // list, so Back from Login does not return to it.
        Intent loginIntent = new Intent(ChooseStudent.this, Login.class);
        loginIntent.putExtra("id", schoolData.getLocalId());
        loginIntent.putExtra("REDOX", "Login");
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);

        setToolbarTitle("", "\t\tChoose Student");

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // Empty strings are passed for all three query arguments.
        ArrayList<OtpResponse.DataNew> data = dbHelper.queryStudents("", "", "");

        RecyclerView studentList = findViewById(R.id.school_list);
        SchoolAdapter adapter = new SchoolAdapter(data, this, this);
        studentList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        studentList.setItemAnimator(new DefaultItemAnimator());

        // Dividers use the white_divider drawable from the app resources.
        studentList.addItemDecoration(new DividerItemDecoration(this.getApplicationContext(), ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_divider, null)));

        studentList.setAdapter(adapter);
    }

    /**
     * Gives the icon and the title their own typeface spans. With customIcon "", titleText is
     * "   " plus the title, and the second span starts at index 1.
     */
    public void setToolbarTitle(String customIcon, String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Typeface normal = FontCache.getTypeface("aller_rg-webfont.ttf", this);
        // Both spans use the same font file, loaded through FontCache.
        Typeface customIconTypeface = FontCache.getTypeface("aller_rg-webfont.ttf", this);
        SpannableStringBuilder titleText = new SpannableStringBuilder(customIcon + "   " + title);
        titleText.setSpan(new CustomTypefaceSpan("", customIconTypeface, 0), 0, customIcon.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second span starts one past the icon, so the first of the three spaces carries no
        // span.
        titleText.setSpan(new CustomTypefaceSpan("", normal, 0), customIcon.length() + 1, titleText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        toolbar.setTitle(titleText);
        toolbar.setTitleMarginBottom(10);
        // The toolbar becomes the support action bar only after its title is set.
        setSupportActionBar(toolbar);
    }
}
