/*
 * Drives the signed-in screens under Robolectric against the test server. Dashboard tiles and
 * drawer rows must start the right activity with the page title in the "REDOX" extra and carry the
 * token or student id along. Profile, result details and the video page are then started directly
 * with the extras a tile or row would pass. Tests that need a student id sign in first and read it
 * back from the dashboard's intent.
 */
package in.ac.mimetia;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.Map;

import in.ac.mimetia.ui.CalenderEvents;
import in.ac.mimetia.ui.Dashboard;
import in.ac.mimetia.ui.FullScreenVideo;
import in.ac.mimetia.ui.GridList;
import in.ac.mimetia.ui.Login;
import in.ac.mimetia.ui.Profile;
import in.ac.mimetia.ui.ResultDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard, navigation drawer, profile, result details, video. */
public class DashboardAndPagesTest extends ScreenTestBase {

    @Test
    public void dashboardTilesOpenTheirPages() throws Exception {
        // The dashboard's intent holds the token each tile must pass on.
        Dashboard dashboard = signIn("MIM1001", "secret1");
        Map<Integer, String> tiles = new LinkedHashMap<>();
        tiles.put(R.id.dashboard_fee, "Fee");
        tiles.put(R.id.dashboard_attendance, "Attendance");
        tiles.put(R.id.dashboard_results, "Results");
        tiles.put(R.id.dashboard_assignments, "Assignment");
        tiles.put(R.id.dashboard_tutorials, "Tutorials");
        tiles.put(R.id.dashboard_news, "News");
        tiles.put(R.id.dashboard_photo_gallery, "Photo Gallery");
        // The map keeps insertion order, so tiles are clicked in the order listed.
        for (Map.Entry<Integer, String> tile : tiles.entrySet()) {
            dashboard.findViewById(tile.getKey()).performClick();
            // getNextStartedActivity removes the intent it returns, so each tile's intent is
            // checked before the next click starts another.
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(GridList.class.getName(), page.getComponent().getClassName());
            // All seven tiles start the same GridList activity; only the "REDOX" title tells the
            // pages apart.
            assertEquals(tile.getValue(), page.getStringExtra("REDOX"));
            assertEquals(dashboard.getIntent().getStringExtra("token"), page.getStringExtra("token"));
        }
        dashboard.findViewById(R.id.dashboard_profile).performClick();
        assertEquals("My Profile", follow(Profile.class).getIntent().getStringExtra("REDOX"));

        // The border_visible view works as a toggle. The first click hides border_invisible and
        // shows the up-arrow icon in the circle text, and the second click shows it again.
        View border = dashboard.findViewById(R.id.border_invisible);
        dashboard.findViewById(R.id.border_visible).performClick();
        assertEquals(View.GONE, border.getVisibility());
        assertEquals(dashboard.getString(R.string.icon_up_arrow), ((TextView) dashboard.findViewById(R.id.circle)).getText().toString());
        dashboard.findViewById(R.id.border_visible).performClick();
        assertEquals(View.VISIBLE, border.getVisibility());
    }

    @Test
    public void drawerListsThePagesAndOpensEach() throws Exception {
        // Before sign in, clicking every drawer row must start nothing.
        ListView beforeSignIn = start(Login.class, "id", "", "REDOX", "Login").findViewById(R.id.drawer_list);
        for (int i = 0; i < beforeSignIn.getCount(); i++)
            shadowOf(beforeSignIn).performItemClick(i);
        assertNull(shadowOf(app).getNextStartedActivity());
        Dashboard dashboard = signIn("MIM1001", "secret1");
        // The drawer is reached through the list's parent.
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_list).getParent();
        ((Toolbar) dashboard.findViewById(R.id.toolbar)).performClick();
        // each frame's draw pass moves the drawer on; Robolectric draws no frames
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ListView pages = dashboard.findViewById(R.id.drawer_list);
        // The signed-in drawer has exactly 22 pages.
        assertEquals(22, pages.getCount());
        // Only these five rows are checked against a target class. Each is removed when met, so
        // the empty map at the end proves that every one of them is in the list.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("Calendar", CalenderEvents.class);
        expected.put("My Profile", Profile.class);
        expected.put("Dashboard", Dashboard.class);
        expected.put("Library", GridList.class);
        expected.put("Infirmary", GridList.class);
        for (int i = 0; i < pages.getCount(); i++) {
            String page = (String) pages.getItemAtPosition(i);
            shadowOf(pages).performItemClick(i);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(page, opened.getStringExtra("REDOX"));
            // Every row passes the signed-in student's id on.
            assertEquals(dashboard.getIntent().getStringExtra("id"), opened.getStringExtra("id"));
            if (expected.containsKey(page))
                assertEquals(expected.remove(page).getName(), opened.getComponent().getClassName());
        }
        assertTrue(expected.isEmpty());
    }

    @Test
    public void profileShowsTheStudentAndItsBackIconGoesBack() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        Profile profile = start(Profile.class, "REDOX", "My Profile", "id", dashboard.getIntent().getStringExtra("id"));
        assertShows(profile.findViewById(android.R.id.content), "Asha Verma", "V  A", "Rakesh Verma", "Sunita Verma", "04-May-2015");
        ImageView photo = profile.findViewById(R.id.profile_image);
        // The photo loads in the background, so the test polls until the image view has a
        // drawable.
        waitFor(() -> photo.getDrawable() != null);

        ((Toolbar) profile.findViewById(R.id.toolbar)).performClick();
        // A click on the toolbar must finish the profile screen.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileWithoutPhotoShowsTheDefaultIcon() throws Exception {
        Dashboard dashboard = signIn("MIM2002", "secret2");
        Profile profile = start(Profile.class, "REDOX", "My Profile", "id", dashboard.getIntent().getStringExtra("id"));
        ImageView photo = profile.findViewById(R.id.profile_image);
        // This student has no photo, so the image must come from the user_icon resource.
        assertEquals(R.drawable.user_icon, Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resultDetailsFollowTheStudentsClass() throws Exception {
        // One subject with grade, marks, maximum marks and an HTML list as its indicator text.
        String details = "[{\"subjectName\":\"Maths\",\"grade\":\"A1\",\"marks\":\"91\",\"maxMarks\":\"100\",\"descIndicator\":\"<ul><li>Counts to 100</li></ul>\"}]";
        String asha = signIn("MIM1001", "secret1").getIntent().getStringExtra("id");
        RecyclerView grid = start(ResultDetails.class, "REDOX", "Term I", "id", asha, "details", details).findViewById(R.id.grid_result);
        assertShows(grid, "Maths", "A1");
        // For the first student's class the grid shows the grade but neither the marks nor the
        // indicator text. The same details for the second student's class also show the marks and
        // maximum marks.
        assertFalse(texts(grid).contains("91"));
        assertFalse(texts(grid).contains("Counts to 100"));

        String rohan = signIn("MIM2002", "secret2").getIntent().getStringExtra("id");
        grid = start(ResultDetails.class, "REDOX", "Half Yearly", "id", rohan, "details", details).findViewById(R.id.grid_result);
        assertShows(grid, "Maths", "A1", "91", "100");
    }

    @Test
    public void videoPageHoldsTheEscapedUrlInAnIframe() {
        // The URL holds an '&', which must appear as "&amp;" inside the iframe's src attribute.
        FullScreenVideo video = start(FullScreenVideo.class, "url", "https://video.example/embed?v=1&t=2");
        WebView web = video.findViewById(R.id.layout_video);
        // The page may be loaded with or without a base URL, so the test reads whichever load the
        // shadow WebView recorded.
        String page = shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data;
        assertNotNull(page);
        assertTrue(page, page.contains("<iframe width=\"100%\""));
        assertTrue(page, page.contains("src=\"https://video.example/embed?v=1&amp;t=2\""));
    }
}
