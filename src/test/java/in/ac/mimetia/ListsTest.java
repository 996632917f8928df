/*
 * Drives GridList, the one activity behind every list page, with different "REDOX" titles. open
 * signs the first student in once per test and starts GridList with that student's id and token.
 * rows waits until the adapter holds the expected count and at least one row is laid out. Tests
 * change server.data before opening a page to get empty, missing, failing or extra entries, and
 * switch the network off to make a page use what it saved.
 */
package in.ac.mimetia;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import in.ac.mimetia.ui.Dashboard;
import in.ac.mimetia.ui.GridList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Notices, class material, offline lists, library, notifications, infirmary. */
public class ListsTest extends ScreenTestBase {

    /**
     * Signed in lazily by open; a test reassigns it to switch students for later pages.
     */
    private Dashboard dashboard;

    private GridList open(String page) throws Exception {
        if (dashboard == null)
            dashboard = signIn("MIM1001", "secret1");
        return start(GridList.class, "REDOX", page, "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
    }

    private static RecyclerView rows(GridList list, int count) throws Exception {
        RecyclerView rows = list.findViewById(R.id.grid);
        // The adapter can be set before layout, so the wait also needs at least one child view.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void noticesShowTheirRowsWholeTextAndAttachments() throws Exception {
        GridList news = open("News");
        RecyclerView rows = rows(news, 2);
        View first = rows.getChildAt(0);
        // Long text is cut off with "..." and followed by "read more"; the short notice gets no
        // such link.
        assertShows(first, "Sports Meet 2026", "20-Nov-2026", "The annual sports meet will be held on the main ground. Students of all classes take part in the rac...", "read more");
        assertShows(rows.getChildAt(1), "Science Fair", "05-Oct-2026", "Projects are due on Friday.");
        assertFalse(texts(rows.getChildAt(1)).contains("read more"));

        first.findViewById(R.id.read_more).performClick();
        Dialog message = waitForFragment(news, "message").getDialog();
        CharSequence whole = ((TextView) message.findViewById(R.id.message)).getText();
        // The full text in the dialog keeps its paragraph breaks and has one BulletSpan for each
        // of its two list items.
        assertTrue(whole.toString(), whole.toString().contains("relays and field events.\n\nBring your house T-shirt\n\nReport by 8 am"));
        assertEquals(2, ((Spanned) whole).getSpans(0, whole.length(), BulletSpan.class).length);
        message.findViewById(R.id.close).performClick();

        first.findViewById(R.id.attachment).performClick();
        Dialog attachment = waitForFragment(news, "attachment").getDialog();
        // On the first attachment the left arrow is hidden. It appears after moving right and is
        // hidden again after going back, and a second click back leaves it hidden.
        View left = attachment.findViewById(R.id.left);
        assertEquals(View.INVISIBLE, left.getVisibility());
        attachment.findViewById(R.id.right).performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        attachment.findViewById(R.id.left).performClick();
        assertEquals(View.INVISIBLE, left.getVisibility());
        attachment.findViewById(R.id.attachment).performClick();
        // Clicking the attachment opens its URL on the test server.
        assertEquals(server.address() + "/images/sports-circular.png", shadowOf(app).getNextStartedActivity().getDataString());

        // A row bound anew to a notice without text shows no text of the notice before.
        server.data.getAsJsonObject("cms").getAsJsonArray("news").add(JsonParser.parseString("{\"title\":\"Holiday\"}"));
        RecyclerView more = rows(open("News"), 3);
        RecyclerView.ViewHolder holder = more.findViewHolderForAdapterPosition(0);
        // Binds the holder of the first notice to the new third one, which has a title only.
        more.getAdapter().bindViewHolder(holder, 2);
        assertShows(holder.itemView, "Holiday");
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.discription_layer).getVisibility());
    }

    @Test
    public void emptyAndErrorRepliesOfANoticePage() throws Exception {
        // An empty list gives a "No Data Posted" dialog. Closing it finishes the page once the
        // looper runs.
        server.data.getAsJsonObject("cms").add("bulletinBoard", new JsonArray());
        GridList board = open("Bulletin Board");
        DialogFragment none = waitForFragment(board, "message");
        assertEquals("No Data Posted", ((TextView) none.getDialog().findViewById(R.id.message)).getText().toString());
        none.getDialog().findViewById(R.id.close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(board.isFinishing());

        // With the key removed, the page shows "No data found!". A token of "expired" gives the
        // session dialog.
        server.data.getAsJsonObject("cms").remove("events");
        open("School Events");
        assertEquals("No data found!", message(waitForDialog()));

        start(GridList.class, "REDOX", "Circular", "id", dashboard.getIntent().getStringExtra("id"), "token", "expired");
        assertEquals("Your session has expired. Please log in again.", message(waitForDialog()));
    }

    @Test
    public void classMaterialShowsItsSubjects() throws Exception {
        RecyclerView rows = rows(open("Assignment"), 2);
        assertShows(rows.getChildAt(0), "Fractions worksheet", "01-Dec-2026", "Maths", "Solve exercise 4.2");
        // Several subjects are joined with " ,", and material without subjects shows "No subject".
        assertShows(rows.getChildAt(1), "Essay: My school", "English ,Hindi");
        assertShows(rows(open("Tutorials"), 1).getChildAt(0), "Plants and their parts", "No subject");
    }

    @Test
    public void offlinePageShowsTheLastListOfThatStudent() throws Exception {
        // Each online open saves the list for the student, so the offline open shows the last list
        // saved (one row) and a toast. A student who never opened the page online gets no adapter
        // at all.
        rows(open("News"), 2);
        server.data.getAsJsonObject("cms").getAsJsonArray("news").remove(1);
        rows(open("News"), 1);
        setOnline(false);
        RecyclerView rows = rows(open("News"), 1);
        assertShows(rows.getChildAt(0), "Sports Meet 2026");
        assertEquals("Internet is not Available", getTextOfLatestToast());

        setOnline(true);
        dashboard = signIn("MIM2002", "secret2");
        setOnline(false);
        GridList other = open("News");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) other.findViewById(R.id.grid)).getAdapter());
    }

    @Test
    public void libraryShowsIssuedBooks() throws Exception {
        View book = rows(open("Library"), 1).getChildAt(0);
        assertShows(book, "The Jungle Book", "AC-2231", "20", "01-Nov-2026", "20-Nov-2026", "15-Nov-2026");
    }

    @Test
    public void notificationsPageToTheEndAndMarkReadKeptOffline() throws Exception {
        GridList notifications = open("Notification");
        // Notifications come ten per page. Each scroll to the end loads the next page, from 10 to
        // 20 to 23, and one more scroll reports that loading is complete.
        RecyclerView rows = rows(notifications, 10);
        assertShows(rows.getChildAt(0), "Class teacher", "Message number 1", "02-Dec-2026");
        for (int count : new int[] {20, 23}) {
            rows.scrollBy(0, 5000);
            rows(notifications, count);
        }
        rows.scrollBy(0, 5000);
        waitForToast("Loading data completed");
        View check = row(rows, 0).findViewById(R.id.double_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        // Marking a notification read must set isRead to "1" on the server and hide its check
        // mark.
        JsonElement first = server.data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("notification").get(0);
        waitFor(() -> first.getAsJsonObject().get("isRead").getAsString().equals("1")
                && rows.getChildAt(0).findViewById(R.id.double_check).getVisibility() == View.GONE);
        // A row of an unread notification bound anew to the read one shows it read; the list has
        // one scroll listener however often its rows are bound.
        RecyclerView.ViewHolder unread = rows.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, unread.itemView.findViewById(R.id.double_check).getVisibility());
        rows.getAdapter().bindViewHolder(unread, 0);
        assertEquals(View.GONE, unread.itemView.findViewById(R.id.double_check).getVisibility());
        // Reflection reads RecyclerView's private listener list to count the scroll listeners.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(rows)).size());

        setOnline(false);
        // Offline, the page must show all 23 saved notifications with the read state kept.
        RecyclerView kept = rows(open("Notification"), 23);
        assertTrue(ShadowToast.showedToast("Internet is not Available"));
        assertEquals(View.GONE, row(kept, 0).findViewById(R.id.double_check).getVisibility());
        assertShows(row(kept, 22), "Message number 23");
    }

    @Test
    public void singlePageOfNotificationsEndsLoading() throws Exception {
        // This student has a single page, so loading is reported complete at once.
        dashboard = signIn("MIM2002", "secret2");
        rows(open("Notification"), 1);
        waitForToast("Loading data completed");
    }

    @Test
    public void infirmaryOpensTheParentalLink() throws Exception {
        GridList infirmary = open("Infirmary");
        waitFor(infirmary::isFinishing);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The infirmary page opens a link built with the enrollment number and then finishes.
        assertEquals(server.address() + "/infirmary/parent/MIM1001", link.getDataString());
    }

    @Test
    public void infirmaryErrorShowsItsMessage() throws Exception {
        // A different salt makes the server refuse, so the page shows the error and stays open.
        server.data.getAsJsonObject("infirmary").add("salt", new JsonPrimitive("other"));
        GridList infirmary = open("Infirmary");
        assertEquals("Invalid infirmary credentials.", message(waitForDialog()));
        assertFalse(infirmary.isFinishing());
    }
}
