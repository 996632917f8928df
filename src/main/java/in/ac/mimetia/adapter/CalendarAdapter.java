/*
 * Builds a month grid of yyyy-MM-dd date strings and renders each cell as its day number. The
 * constructor pins the given calendar to day 1. refreshDays then fills the shared static dates
 * list for whole week rows, starting with the trailing days of the previous month. getView greys
 * out cells outside the month. styleDay highlights cells whose date equals the title of an entry
 * in InfoItem.items, styled by the calendar type. showEvents lists in a dialog the subtitles of
 * the entries for one date.
 */
package in.ac.mimetia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.ac.mimetia.R;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.InfoItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one list. Each constructor replaces it and refreshDays
     * refills it, and getCount, getItem, getView and styleDay all read it.
     */
    public static List<String> dates;
    public ArrayList<InfoItem> events;
    /**
     * Set by refreshDays as a copy of month, then moved by getPrevMonthMaxDay to the previous
     * month; dayCursor is cloned from it after that move.
     */
    public GregorianCalendar monthCursor;
    public GregorianCalendar dayCursor;
    /**
     * DAY_OF_WEEK of the month's first day, from 1 for Sunday to 7 for Saturday; day 1 lands at
     * grid position firstWeekday - 1.
     */
    int firstWeekday;
    int weekRows;
    int prevMonthDays;
    /**
     * Day of the previous month just before the first grid cell; the grid starts at leadingDays +
     * 1.
     */
    int leadingDays;
    int totalCells;
    String currentDate;
    DateFormat dateFormat;
    String calendarType;
    private Calendar month;
    private GregorianCalendar originalDate;
    private Context context;
    private ArrayList<String> scratch;
    String originalDateText;

    /**
     * Changes the caller's calendar to day 1 of its month and keeps it as month. originalDate is
     * cloned first, so it still holds the day passed in. The default locale is forced to US before
     * the grid is built.
     */
    public CalendarAdapter(Context context,GregorianCalendar monthSet,
                           ArrayList<InfoItem> info, String type) {
       this.events=info;
        dates = new ArrayList<>();
        Locale.setDefault(Locale.US);
        month = monthSet;
        originalDate = (GregorianCalendar) monthSet.clone();
        this.context = context;
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        this.scratch = new ArrayList<String>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        originalDateText = dateFormat.format(originalDate.getTime());
        this.calendarType = type;


        // Must run after month is pinned to day 1, because getPrevMonthMaxDay keeps that day when
        // it steps back a month.
        refreshDays();
    }

    public int getCount() {
        return dates.size();
    }

    public Object getItem(int position) {
        return dates.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. A recycled convertView is reused as it is and restyled
            // below.
            v = inflater.inflate(R.layout.cal_item, null);
        }
        TextView dayView = v.findViewById(R.id.date);
        String dat = dates.get(position);
        // Cell strings are yyyy-MM-dd, so index 2 is the day; leading zeros are stripped, e.g. 05
        // becomes 5.
        String[] separatedTime = dat.split("-");
        String day = separatedTime[2];
        String gridvalue = day.replaceFirst("^0*", "");
        // Days of the previous or next month shown in the grid are greyed out
        if ((Integer.parseInt(gridvalue) > 1) && (position < firstWeekday)) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if ((Integer.parseInt(gridvalue) < 7) && (position > 28)) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else {
            // Only the in-month branch sets the normal text colour; styleDay may override it.
            dayView.setTextColor(AppUtils.getColor(context,R.color.cal_text));
        }
        v.setBackgroundColor(AppUtils.getColor(context,R.color.white));
        dayView.setText(gridvalue);
        // Runs last, so an event highlight replaces the plain white background set just above.
        styleDay(v,position,dayView);
        return v;

    }

    /**
     * Clears both lists, then writes totalCells consecutive dates for the month held in month.
     */
    public void refreshDays() {
        scratch.clear();
        dates.clear();
        Locale.setDefault(Locale.US);
        monthCursor = (GregorianCalendar) month.clone();
        firstWeekday = month.get(GregorianCalendar.DAY_OF_WEEK);
        // 5 week rows give totalCells = 35.
        weekRows = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        totalCells = weekRows * 7;
        // Also moves monthCursor to the previous month, so dayCursor starts there. Example: a
        // month starting on Wednesday (firstWeekday 4) after a 30-day month gives leadingDays 27,
        // so the cells run 28, 29, 30, then day 1 at position 3.
        prevMonthDays = getPrevMonthMaxDay();
        leadingDays = prevMonthDays - (firstWeekday - 1);
        // The grid starts with the trailing days of the previous month
        dayCursor = (GregorianCalendar) monthCursor.clone();
        dayCursor.set(GregorianCalendar.DAY_OF_MONTH, (leadingDays + 1));
        // add rolls over month and year ends, so the cells run on into the next month.
        for (int i = 0; i < totalCells; i++) {

            currentDate = dateFormat.format(dayCursor.getTime());
            dayCursor.add(Calendar.DAY_OF_MONTH, 1);
            dates.add(currentDate);
        }
    }

    /**
     * Returns the length of the month before month and leaves monthCursor set to that month. It
     * needs monthCursor already cloned from month, as refreshDays does. January is the minimum
     * MONTH value, so it steps back to December of the prior year; otherwise it lowers MONTH by
     * one and keeps day 1.
     */
    private int getPrevMonthMaxDay() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            monthCursor.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            monthCursor.set(GregorianCalendar.MONTH, month
                    .get(GregorianCalendar.MONTH) - 1);
        }
        return monthCursor.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Checks every InfoItem.items entry and highlights the cell when the entry's title equals the
     * cell's date, so titles must be yyyy-MM-dd. calendarType picks the drawable and text colour,
     * and any other type keeps the white background.
     */
    public void styleDay(View v, int position, TextView dayView){

        int length = InfoItem.items.size();
        for (int j = 0; j < length; j++) {
            InfoItem details = InfoItem.items.get(j);
            String eventDate = details.title;
            // The size check guards against a position beyond the current shared list.
            if (dates.size() > position && dates.get(position).equals(eventDate)) {

                v.setBackgroundColor(AppUtils.getColor(context,R.color.white));

                switch (this.calendarType){

                    case "Calendar":
                        v.setBackgroundResource(R.drawable.rounded_calender_item);
                        dayView.setTextColor(AppUtils.getColor(context,R.color.cal_text));
                        break;
                    case "Attendance":
                        v.setBackgroundResource(R.drawable.rounded_calendar_item_red);
                        dayView.setTextColor(AppUtils.getColor(context,R.color.white));
                        break;
                }


            }
        }

    }


    /**
     * Numbers from 1 the subtitles of every InfoItem.items entry whose title equals eventDate. For
     * example, two matches give "1:  A" and "2:  B" on separate lines. No dialog appears when
     * nothing matches.
     */
    public void showEvents(String eventDate, Activity activity) {

        String info = "";
        int length = InfoItem.items.size();
        int count = 1;
        for (int i = 0; i < length; i++) {
            InfoItem details = InfoItem.items.get(i);
            String date = details.title;
            if (eventDate.equals(date)) {
                info += count + ":  " + details.subtitle + "\n";
                count++;
            }
        }
        if(!info.isEmpty()){
            // The title converts eventDate from yyyy-MM-dd to dd,MMM yyyy through AppUtils.
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Date: " + AppUtils.convertDateFormat(eventDate, "yyyy-MM-dd", "dd,MMM yyyy")).setMessage(info)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
