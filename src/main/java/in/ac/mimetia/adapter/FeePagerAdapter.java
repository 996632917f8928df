/*
 * Supplies the fee screen's pager with tab fragments and titles, using one tab or three depending
 * on the mode string. Every fragment is built from the same stored lists and identifiers plus its
 * own position, so the adapter keeps no per-tab state.
 */
package in.ac.mimetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.ui.FeeListFragment;

import java.util.ArrayList;

/**
 * Builds the fee tabs. Every tab gets the same general and miscellaneous lists, and its own
 * position tells the fragment which view to build.
 */
public class FeePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<OtpResponse.DataNew> generalList;
    private ArrayList<OtpResponse.DataNew> miscList;
    private String studentId;
    private String token;
    private String mode;

    public FeePagerAdapter(FragmentManager fm, ArrayList<OtpResponse.DataNew> generalList, ArrayList<OtpResponse.DataNew> miscList, String studentId, String token, String mode) {
        super(fm);
        this.generalList = generalList;
        this.studentId = studentId;
        this.token = token;
        this.miscList = miscList;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        return FeeListFragment.newInstance(position, generalList, miscList, studentId, token, mode);
    }

    @Override
    public int getCount() {
        // Mode is compared case-insensitively, so "offline" also counts, and a null mode throws
        // here. Any other value, including an empty string, gives three tabs.
        if (mode.equalsIgnoreCase("OFFLINE")) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (!mode.equalsIgnoreCase("OFFLINE")) {
            switch (position) {
                case 0:
                    return "Due";
                case 1:
                    return "Paid";
                case 2:
                    return "All";
            }
        } else {
            // In offline mode the only tab is titled "Paid". Any position outside the tab count
            // falls through to null.
            if (position == 0) {
                return "Paid";
            }
        }

        return null;
    }
}
