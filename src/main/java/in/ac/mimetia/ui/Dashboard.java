/*
 * Home screen that sends each dashboard tile to a detail screen. onCreate sets the toolbar and
 * registers this activity as the click listener for the eight tiles and the border views. onClick
 * maps the tapped tile to a page-type label, opens Profile for the profile tile or GridList for
 * the others, and passes the label with the student id and token. The border toggle instead shows
 * or hides the collapsible border and swaps the arrow icon.
 */
package in.ac.mimetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.ac.mimetia.R;

public class Dashboard extends Drawer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setupToolbar(getResources().getString(R.string.icon_drawer), "\t\t" + getResources().getString(R.string.activity_dashbard));
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);

        findViewById(R.id.dashboard_profile).setOnClickListener(this);
        findViewById(R.id.dashboard_fee).setOnClickListener(this);
        findViewById(R.id.dashboard_attendance).setOnClickListener(this);
        findViewById(R.id.dashboard_results).setOnClickListener(this);
        findViewById(R.id.dashboard_assignments).setOnClickListener(this);
        findViewById(R.id.dashboard_tutorials).setOnClickListener(this);
        findViewById(R.id.dashboard_news).setOnClickListener(this);
        findViewById(R.id.dashboard_photo_gallery).setOnClickListener(this);

        // The "REDOX" extra is kept in the inherited pageType field; onClick uses its own local of
        // the same name.
        pageType = getIntent().getStringExtra("REDOX");
    }

    @Override
    public void onClick(View view) {
        // An empty label means no navigation, as for the border toggle and any view no case
        // matches.
        String pageType = "";
        // GridList is the default target; only the profile tile replaces it.
        Intent intent = new Intent(this, GridList.class);
        switch (view.getId()) {
            case R.id.dashboard_profile:
                intent = new Intent(this, Profile.class);
                pageType = "My Profile";
                break;
            case R.id.dashboard_fee:
                pageType = "Fee";
                break;
            case R.id.dashboard_attendance:
                pageType = "Attendance";
                break;
            case R.id.dashboard_results:
                pageType = "Results";
                break;
            case R.id.dashboard_assignments:
                pageType = "Assignment";
                break;
            case R.id.dashboard_tutorials:
                pageType = "Tutorials";
                break;
            case R.id.dashboard_news:
                pageType = "News";
                break;
            case R.id.dashboard_photo_gallery:
                pageType = "Photo Gallery";
                break;
            case R.id.border_visible:
                // Hiding the border shows the up-arrow icon; showing it shows the down-arrow.
                if (collapsibleBorder.getVisibility() == View.VISIBLE) {
                    collapsibleBorder.setVisibility(View.GONE);
                    iconArrow.setText(getString(R.string.icon_up_arrow));
                } else {
                    collapsibleBorder.setVisibility(View.VISIBLE);
                    iconArrow.setText(getString(R.string.icon_down_arrow));
                }
                break;
            default:
                break;
        }
        if (!pageType.isEmpty()) {
            // The "REDOX" extra is the label, for example "Photo Gallery", and "id" and "token"
            // come from the Drawer base.
            intent.putExtra("REDOX", pageType);
            intent.putExtra("id", studentId);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }
}
