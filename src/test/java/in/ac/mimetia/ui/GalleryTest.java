/*
 * Robolectric tests of the photo gallery: opening an album from the album grid, viewing one image
 * large and saving it, rebinding a recycled row to another photo, and selecting images for
 * download. openFirstAlbum signs in, starts the album grid with the dashboard's id and token
 * extras, opens the first album, and waits until three image rows are ready; most tests start from
 * there. Saved files are counted in the "School Album" folder on external storage, so the exact
 * counts assume that folder starts empty. All images come from the test server, which draws every
 * /images/ picture 64 px wide.
 */
package in.ac.mimetia.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;

import in.ac.mimetia.R;
import in.ac.mimetia.ScreenTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo gallery. */
public class GalleryTest extends ScreenTestBase {

    /**
     * Folder the downloads are expected to land in; listFiles() gives null while it does not
     * exist, which the nothing-selected test allows for.
     */
    private static File album() {
        return new File(Environment.getExternalStorageDirectory(), "School Album");
    }

    private Gallery openFirstAlbum() throws Exception {
        Dashboard dashboard = signIn("MIM1001", "secret1");
        // GridList is started with two fixed strings plus the id and token the dashboard was
        // launched with, so its calls go out as the signed-in student.
        GridList albums = start(GridList.class, "REDOX", "Photo Gallery", "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
        RecyclerView rows = albums.findViewById(R.id.grid);
        waitFor(() -> rows.getChildCount() == 2);
        assertShows(rows.getChildAt(0), "Album", "Sports Meet", "21-Nov-2026", "Photos of the sports meet.");
        // Clicking the second row must start no activity, while clicking the first must open
        // Gallery.
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.getChildAt(0).performClick();
        Gallery gallery = follow(Gallery.class);
        RecyclerView images = gallery.findViewById(R.id.gallery);
        // Waits until the third row's image has FIT_XY scale, not merely until three rows exist,
        // so tests only tap rows that have reached that state.
        waitFor(() -> images.getChildCount() == 3 && ((ImageView) images.getChildAt(2).findViewById(R.id.image_item)).getScaleType() == ImageView.ScaleType.FIT_XY);
        return gallery;
    }

    /**
     * image is the child index among the laid-out rows, not the adapter position; a long click
     * starts selection mode, a plain click opens or toggles the image.
     */
    private static void tap(Gallery gallery, int image, boolean longPress) {
        View view = ((RecyclerView) gallery.findViewById(R.id.gallery)).getChildAt(image).findViewById(R.id.image_item);
        if (longPress)
            view.performLongClick();
        else
            view.performClick();
    }

    @Test
    public void bigImageDownloadSavesIt() throws Exception {
        Gallery gallery = openFirstAlbum();
        tap(gallery, 1, false);
        // Download is pressed only once the fragment's bitmap has arrived, so the first save has
        // something to write.
        ImageFragment big = (ImageFragment) waitForFragment(gallery, "fragment");
        waitFor(() -> big.bitmap != null);
        big.getDialog().findViewById(R.id.download).performClick();
        // The count is checked right after the click and before the toast, so the file must be
        // written during the click itself.
        assertEquals(1, album().listFiles().length);
        waitForToast("Image Saved");
        big.getDialog().findViewById(R.id.cancel).performClick();
        // Running the pending main-looper work lets the dismissal finish before isAdded is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(big.isAdded());

        // An image that never came saves nothing, and says so.
        gallery.showImage(server.address() + "/missing.png");
        // The test server answers /missing.png with a 404, since only /images/ paths get pictures,
        // so this fragment never gets a bitmap.
        ImageFragment missing = (ImageFragment) waitForFragment(gallery, "fragment");
        missing.getDialog().findViewById(R.id.download).performClick();
        waitForToast("Image not saved");
        // Still one file: the earlier save remains and the failed one adds none.
        assertEquals(1, album().listFiles().length);
    }

    private static Bitmap shown(RecyclerView.ViewHolder holder) {
        Drawable image = ((ImageView) holder.itemView.findViewById(R.id.image_item)).getDrawable();
        // Null when the view holds no drawable or a non-bitmap one; showsPhoto treats that as not
        // loaded.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    /** A photo from the server (64 px), not the 48 px progress image. */
    private static boolean showsPhoto(RecyclerView.ViewHolder holder) {
        // The server draws every /images/ picture 64 by 64, so width 64 marks a photo that has
        // actually loaded.
        return holder != null && shown(holder) != null && shown(holder).getWidth() == 64;
    }

    @Test
    public void aReboundImageKeepsItsNewPhoto() throws Exception {
        JsonArray media = new JsonArray();
        // Thirty distinct URLs, and the server colours each picture by its name, so position 29
        // shows a different bitmap from positions 0 and 1.
        for (int i = 0; i < 30; i++)
            media.add(JsonParser.parseString("{\"cdnPath\":\"" + server.address() + "/images/photo" + i + ".png\"}"));
        RecyclerView images = start(Gallery.class, "REDOX", "Photo Gallery", "data", media.toString()).findViewById(R.id.gallery);
        waitFor(() -> showsPhoto(images.findViewHolderForAdapterPosition(0)) && showsPhoto(images.findViewHolderForAdapterPosition(1)));
        RecyclerView.ViewHolder first = images.findViewHolderForAdapterPosition(0), second = images.findViewHolderForAdapterPosition(1);
        Bitmap firstPhoto = shown(first), secondPhoto = shown(second);
        // The first holder starts the last photo's load, then goes back to its own photo, held in
        // memory; the second holder then shows the last photo.
        images.getAdapter().bindViewHolder(first, 29);
        images.getAdapter().bindViewHolder(first, 0);
        images.getAdapter().bindViewHolder(second, 29);
        // The second holder must end with photo 29, and the first must keep its original bitmap
        // object rather than take photo 29 from the load it started.
        waitFor(() -> showsPhoto(second) && shown(second) != secondPhoto);
        assertSame(firstPhoto, shown(first));
    }

    @Test
    public void selectionRulesAndDownloadOfTheSelected() throws Exception {
        Gallery gallery = openFirstAlbum();
        tap(gallery, 0, true);
        // A long press starts the action mode with the pressed image already selected.
        assertEquals("1 selected", gallery.actionMode.getTitle().toString());
        MenuItem selectAll = gallery.actionMode.getMenu().getItem(0);
        assertEquals("Select All", selectAll.getTitle().toString());
        // Select All selects every image, and its title then flips to Deselect All.
        gallery.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("3 selected", gallery.actionMode.getTitle().toString());
        assertEquals("Deselect All", selectAll.getTitle().toString());
        // In action mode, a plain tap toggles selection instead of opening the image, so this
        // deselects the third image.
        tap(gallery, 2, false);
        assertEquals("2 selected", gallery.actionMode.getTitle().toString());
        assertFalse(gallery.albums.get(2).isSelected());

        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_download, 0);
        // Downloading saves only the two selected images, shows a completion dialog and ends the
        // action mode, which leaves actionMode null.
        assertEquals("Download Complete", shadowOf(waitForDialog()).getTitle());
        assertEquals(2, album().listFiles().length);
        assertNull(gallery.actionMode);
    }

    @Test
    public void downloadWithNothingSelectedAsksForOne() throws Exception {
        Gallery gallery = openFirstAlbum();
        tap(gallery, 0, true);
        gallery.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        // The second press deselects everything, but the action mode stays open with zero
        // selected.
        gallery.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("0 selected", gallery.actionMode.getTitle().toString());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_download, 0);
        waitForToast("Please select atleast 1 image");
        // The folder may never have been created, which gives null rather than an empty array.
        assertTrue(album().listFiles() == null || album().listFiles().length == 0);
    }
}
