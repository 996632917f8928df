/*
 * Lists one result's subject entries in a vertical RecyclerView with gray dividers. The entries
 * arrive as a JSON array in the "details" extra and are turned back into Desc objects. The adapter
 * also receives the user's trimmed class, taken from the inherited userData.
 */
package in.ac.mimetia.ui;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.ResultAdapter;
import in.ac.mimetia.service.response.Desc;
import in.ac.mimetia.utilities.DividerItemDecoration;

import java.util.ArrayList;

public class ResultDetails extends Drawer
{
    RecyclerView resultGrid;
    ResultAdapter resultAdapter;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);
        title = getIntent().getStringExtra("REDOX");
        setupToolbar(getResources().getString(R.string.icon_back), "\t\t"+ title);
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);
        // The TypeToken keeps the generic element type, so Gson builds Desc objects rather than
        // generic maps.
        ArrayList<Desc> subjects = new Gson().fromJson(getIntent().getStringExtra("details"), new TypeToken<ArrayList<Desc>>(){}.getType());
        resultGrid = findViewById(R.id.grid_result);
        resultAdapter = new ResultAdapter(subjects, userData.getUser().getCllass().trim());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        resultGrid.setLayoutManager(mLayoutManager);
        resultGrid.setItemAnimator(new DefaultItemAnimator());
        resultGrid.addItemDecoration(new DividerItemDecoration(getApplicationContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.gray_divider, null)));
        resultGrid.setAdapter(resultAdapter);
    }
}
