/*
 * Signs in and checks attendance: the month rows with their figures and overall percentage, one
 * month's calendar with absence and leave days marked, and the day dialog. It also pages the
 * school calendar across years, checks its event dialog, and covers the message shown when no
 * events exist. Cells are found through the static list CalendarAdapter.dates: the index of a date
 * string is taken as that day's child position in the grid. The cell helpers therefore work only
 * after the adapter has filled both the list and the grid.
 */
package in.ac.mimetia.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import in.ac.mimetia.R;
import in.ac.mimetia.ScreenTestBase;
import in.ac.mimetia.adapter.CalendarAdapter;
import in.ac.mimetia.utilities.TextDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance and the school calendar. */
public class CalendarTest extends ScreenTestBase {

    private static View cell(CalenderEvents screen, String date) {
        // indexOf gives -1 for a date outside the grid, and getChildAt(-1) returns null; waitFor
        // callers treat that null as not loaded yet.
        int position = CalendarAdapter.dates.indexOf(date);
        return ((GridView) screen.findViewById(R.id.gv_calendar)).getChildAt(position);
    }

    private static AlertDialog tapDay(CalenderEvents screen, String date) throws Exception {
        // Reset so that waitForDialog cannot return a dialog left from an earlier tap.
        ShadowAlertDialog.reset();
        GridView grid = screen.findViewById(R.id.gv_calendar);
        int position = CalendarAdapter.dates.indexOf(date);
        // performItemClick calls the grid's item-click listener as a tap on that cell would.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return waitForDialog();
    }

    private static int background(View view) {
        // Compares drawables by the resource they were created from, not by their colour.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String title(CalenderEvents screen) {
        return ((TextView) screen.findViewById(R.id.tv_month)).getText().toString();
    }

    @Test
    public void attendanceMonthsPercentAndAMonthsMarkedDays() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        // id and token are passed on from the Dashboard intent that Login started.
        GridList attendance = start(GridList.class, "REDOX", "Attendance", "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
        RecyclerView rows = attendance.findViewById(R.id.grid);
        // The rows come from a server reply, so the wait lasts until the adapter holds three
        // months.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertShows(row(rows, 0), "SEP", "20", "100");
        assertShows(row(rows, 1), "OCT", "19", "22", "86");
        assertShows(row(rows, 2), "NOV", "Present", "18", "Absent", "1", "Leave", "20", "90");
        FloatingActionButton percent = attendance.findViewById(R.id.ttl_percent);
        // TextDrawable's text field is read with access forced, since the drawing holds no
        // readable text.
        Field text = TextDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("91%", text.get(percent.getDrawable()));
        // A top-aligned text stands at the top, not at the bottom.
        TextDrawable top = new TextDrawable(app, "91%", ColorStateList.valueOf(Color.WHITE), 28, TextDrawable.VerticalAlignment.TOP);
        // With 100 by 100 bounds, a TOP-aligned text must have its baseline y in the upper half,
        // below 50; the anonymous Canvas records the y of the drawText call.
        top.setBounds(0, 0, 100, 100);
        float[] baseline = new float[1];
        top.draw(new Canvas() {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                baseline[0] = y;
            }
        });
        assertTrue(String.valueOf(baseline[0]), baseline[0] < 50);

        row(rows, 2).performClick();
        // peek leaves the intent queued, so follow below can still take it.
        Intent month = shadowOf(app).peekNextStartedActivity();
        assertEquals("November", month.getStringExtra("month"));
        assertEquals("2026", month.getStringExtra("year"));
        CalenderEvents november = follow(CalenderEvents.class);
        // The month cells come after a server reply; the wait needs both the date in the adapter's
        // list and a grid child at its index.
        waitFor(() -> CalendarAdapter.dates.contains("2026-11-10") && cell(november, "2026-11-10") != null);
        assertEquals(View.VISIBLE, november.findViewById(R.id.lay_absent_hint).getVisibility());
        assertEquals(R.drawable.rounded_calendar_item_red, background(cell(november, "2026-11-10")));
        // 17 November shows as a leave day in the dialog below, yet it has the same red background
        // as an absence.
        assertEquals(R.drawable.rounded_calendar_item_red, background(cell(november, "2026-11-17")));
        AlertDialog day = tapDay(november, "2026-11-17");
        assertEquals("Date: 17,Nov 2026", shadowOf(day).getTitle());
        // Each entry of the day is numbered from 1, followed by two spaces, and ends with a
        // newline.
        assertEquals("1:  Leave\n", message(day));
    }

    @Test
    public void attendanceMonthWithoutAbsences() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        start(CalenderEvents.class, "REDOX", "Attendance", "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"), "month", "September", "year", "2026");
        // With no absence or leave in September, the screen shows this dialog instead of marked
        // days.
        assertEquals("There is no absent or leave details for the month.", message(waitForDialog()));
    }

    @Test
    public void attendanceMonthOfAnEarlierYearIsTitledWithIt() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        // The server data is changed after sign-in but before the month screen starts, so its
        // request finds the added absence in an earlier year.
        server.data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("attendanceDays").add(JsonParser.parseString("{\"date\":\"2025-12-09\",\"status\":\"Absent\"}"));
        CalenderEvents december = start(CalenderEvents.class, "REDOX", "Attendance", "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"), "month", "December", "year", "2025");
        waitFor(() -> cell(december, "2025-12-09") != null);
        // The title takes its year from the extras, not from the current date.
        assertEquals("December 2025", title(december));
        assertEquals(R.drawable.rounded_calendar_item_red, background(cell(december, "2025-12-09")));
    }

    @Test
    public void calendarMonthsAndTheirEvents() throws Exception {
        // Starts with REDOX set to Calendar and no id or token.
        CalenderEvents calendar = start(CalenderEvents.class, "REDOX", "Calendar");
        Calendar now = Calendar.getInstance();
        // At least 28 dates means a whole month's grid is in the list.
        waitFor(() -> CalendarAdapter.dates.size() >= 28 && ((GridView) calendar.findViewById(R.id.gv_calendar)).getChildCount() > 0);
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", now).toString(), title(calendar));
        // Counts months from now to December 2026: in March 2026 that is 0 * 12 + 11 - 2 = 9 taps
        // of next; a date after December 2026 gives a negative count and taps of previous instead.
        int months = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
        for (; months > 0; months--)
            calendar.findViewById(R.id.Ib_next).performClick();
        for (; months < 0; months++)
            calendar.findViewById(R.id.ib_prev).performClick();
        // Runs the work posted by the taps before the title is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("December 2026", title(calendar));
        // rounded_calender_item marks a day with events; 25 December has two.
        assertEquals(R.drawable.rounded_calender_item, background(cell(calendar, "2026-12-25")));
        AlertDialog christmas = tapDay(calendar, "2026-12-25");
        assertEquals("Date: 25,Dec 2026", shadowOf(christmas).getTitle());
        assertEquals("1:  Christmas\n2:  Winter break begins\n", message(christmas));

        calendar.findViewById(R.id.Ib_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("January 2027", title(calendar));
        assertEquals(R.drawable.rounded_calender_item, background(cell(calendar, "2027-01-26")));
        // The January 2027 grid starts with trailing days of December, so its first cell is 27
        // December 2026.
        assertEquals("2026-12-27", CalendarAdapter.dates.get(0));
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        // Tapping a cell of the previous month pages back to that month; no looper run is needed,
        // since the title changes within the click.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("December 2026", title(calendar));
        calendar.findViewById(R.id.ib_prev).performClick();
        assertEquals("November 2026", title(calendar));
    }

    @Test
    public void calendarWithoutEventsSaysSoAndGoesToDashboard() throws Exception {
        // An empty annualCalendar list makes the screen show the fragment tagged message.
        server.data.getAsJsonObject("cms").add("annualCalendar", new JsonArray());
        Intent student = signIn("MIM1001", "secret1").getIntent();
        CalenderEvents calendar = start(CalenderEvents.class, "REDOX", "Calendar", "id", student.getStringExtra("id"), "token", student.getStringExtra("token"));
        DialogFragment message = waitForFragment(calendar, "message");
        assertEquals("No Data Posted", ((TextView) message.getDialog().findViewById(R.id.message)).getText().toString());
        message.getDialog().findViewById(R.id.close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        // Dashboard is opened with FLAG_ACTIVITY_CLEAR_TASK and the same id and token extras the
        // calendar was given.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(student.getStringExtra("id"), dashboard.getStringExtra("id"));
        assertEquals(student.getStringExtra("token"), dashboard.getStringExtra("token"));
    }
}
