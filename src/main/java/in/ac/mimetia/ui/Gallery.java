/*
 * Shows an album's images in a two-column grid and downloads chosen ones to device storage. A tap
 * opens the image in ImageFragment; a long press starts an action mode in which taps toggle each
 * Album's selected flag, while selectedCount tracks the total. The download action collects the
 * selected CDN paths into selectedPaths, starts ImageDownloadTask and clears the selection. The
 * task saves each image while driving a horizontal progress dialog whose Cancel button stops it.
 * albums, selectionMode, selectedCount and actionMode are shared by all these callbacks, and
 * adapter.refresh is called after each change so the rows show the flags.
 */
package in.ac.mimetia.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.ImageAdapter;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends Drawer implements ImageAdapter.ClickListener, ImageAdapter.LongClickListener {

    /**
     * Non-null only while the multi-select bar is shown; toggleSelection does nothing without it.
     */
    ActionMode actionMode;
    ImageAdapter adapter;
    /**
     * Parsed from the "data" extra in onCreate and given to the adapter; after changing selected
     * flags, the code calls adapter.refresh to redraw.
     */
    ArrayList<OtpResponse.Album> albums = new ArrayList<>();
    boolean selectionMode = false;
    /**
     * Number of selected albums; toggleSelection recounts it, and the download task uses it as the
     * number of paths to fetch.
     */
    int selectedCount = 0;
    List<String> selectedPaths;
    Menu actionMenu;
    String title = "";
    private ProgressDialog progressDialog;
    /**
     * Returns null for a malformed path, after printing the stack trace.
     */
    protected URL toUrl(String filepath)
    {
        try {
            return new URL(filepath);
        } catch(MalformedURLException me)
        {
            me.printStackTrace();
        }
        return null;
    }
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Keeps the menu so its items can be reached later.
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu needs updating.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int pos = 0;

            switch (item.getItemId()) {
                case R.id.action_download:
                    // With nothing selected, only a toast is shown and the action mode stays open.
                    if (selectedCount > 0) {
                        // Paths are copied before the selection is cleared below, so the task
                        // works from this list rather than from the flags.
                        selectedPaths = new ArrayList<>();
                        for (OtpResponse.Album a : albums) {
                            if (a.isSelected()) {
                                selectedPaths.add(a.getCdnPath());
                            }
                        }
                        downloadTask = new ImageDownloadTask()
                                .execute();
                        // Finishing the action mode also runs onDestroyActionMode, which clears
                        // the flags again and nulls actionMode.
                        if (actionMode != null) {
                            actionMode.finish();
                        }

                        pos = 0;
                        for (OtpResponse.Album a : albums) {
                            if (a.isSelected()) {
                                albums.get(pos).setSelected(false);
                            }
                            pos++;
                        }

                        selectionMode = false;
                        adapter.refresh();
                    } else {
                        Toast.makeText(Gallery.this, "Please select atleast 1 image", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case R.id.select_all:

                    pos = 0;

                    // The item's title doubles as its state: "Select All" selects every album and
                    // counts each newly selected one, e.g. 2 of 5 already selected brings the
                    // count to 5; "Deselect All" clears every flag and resets the count to 0.
                    if(item.getTitle().equals("Select All")){
                        for (OtpResponse.Album a : albums) {
                            if (!a.isSelected()) {
                                albums.get(pos).setSelected(true);
                                selectedCount++;
                            }
                            pos++;
                        }
                        item.setTitle("Deselect All");
                    } else {
                        for (OtpResponse.Album a : albums) {
                            if (a.isSelected()) {
                                albums.get(pos).setSelected(false);
                                selectedCount = 0;
                            }
                            pos++;
                        }
                        item.setTitle("Select All");
                    }

                    // The title shows the count, e.g. "5 selected".
                    if (selectedCount > 0) {
                        actionMode.setTitle(selectedCount + " selected");
                    } else {
                        actionMode.setTitle("0 selected");
                    }

                    adapter.refresh();

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Nulling actionMode lets the next long press start a fresh one.
            actionMode = null;
            int pos = 0;
            for (OtpResponse.Album a : albums) {
                if (a.isSelected()) {
                    albums.get(pos).setSelected(false);
                }
                pos++;
            }

            selectionMode = false;
            adapter.refresh();
        }
    };

    private AsyncTask downloadTask;

    @Override
    public void onItemClick(int position) {

        // In selection mode a tap toggles the item; otherwise it opens the full image.
        if(selectionMode) {
            toggleSelection(position);
        } else {
            showImage(albums.get(position).getCdnPath());
        }
    }

    @Override
    public boolean onItemLongClick(int position) {

        int pos = 0;
        // Entering selection mode clears any flags left over, so only the long-pressed item ends
        // up selected.
        if(!selectionMode) {
            for(OtpResponse.Album a : albums) {
                if(a.isSelected()) {
                    albums.get(pos).setSelected(false);
                }
                pos++;
            }

            selectionMode = true;
            // Prevents a second action mode from being started.
            if(actionMode == null)
                actionMode = startActionMode(actionModeCallback);
        }
        // Also runs when already in selection mode, so a long press then acts like a tap.
        toggleSelection(position);
        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        title = getIntent().getStringExtra("REDOX");
        setupToolbar(getResources().getString(R.string.icon_back), "\t\t"+title);
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);
        // "data" holds the album JSON array; the title comes from "REDOX" and is also passed to
        // the adapter.
        albums = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<ArrayList<OtpResponse.Album>>(){}.getType());
        RecyclerView recyclerView = findViewById(R.id.gallery);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(this, albums, this, this, title);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The cache is sized to the whole list, so no item view is recycled.
        recyclerView.setItemViewCacheSize(albums.size());
        recyclerView.setAdapter(adapter);

        // Progress runs from 0 to 100 in whole-percent steps published by ImageDownloadTask, and
        // the dialog can't be dismissed by touching outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Downloading");
        progressDialog.setMessage("Please wait, we are downloading your image files...");
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismisses the dialog and cancels the task, interrupting a blocked read;
                        // the loop also checks isCancelled after each saved image.
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                        downloadTask.cancel(true);

                    }
                });
    }

    /**
     * Works only while actionMode is set; deselecting any item resets the first menu item's title
     * to "Select All".
     */
    public void toggleSelection(int position) {

        if(actionMode != null) {

            if (albums.get(position).isSelected()) {
                albums.get(position).setSelected(false);
                actionMode.getMenu().getItem(0).setTitle("Select All");
            } else {
                albums.get(position).setSelected(true);
            }

            // The count is rebuilt from the flags rather than adjusted, so it always matches them.
            selectedCount = 0;
            for (OtpResponse.Album a : albums) {
                if (a.isSelected()) {
                    selectedCount++;
                }
            }

            if (selectedCount > 0) {
                actionMode.setTitle(selectedCount + " selected");
            } else {
                actionMode.setTitle("0 selected");
            }

            adapter.refresh();

        }
    }

    /**
     * Opens ImageFragment as a dialog, with the image path as its "path" argument.
     */
    public void showImage(String path) {

        FragmentManager manager = getSupportFragmentManager();
        ImageFragment imageDialog = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        imageDialog.setArguments(bundle);
        imageDialog.show(manager, "fragment");

    }

    /**
     * The String result is an error message, or null when every image was saved.
     */
    public class ImageDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Progress is reset to 0 only when the dialog wasn't already showing.
            if (!progressDialog.isShowing()){
                progressDialog.show();
                progressDialog.setProgress(0);
            }

        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            // The count is taken once, before any image is fetched.
            int total = selectedCount;
            // Stays null while every image is fetched.
            String error = null;

            // Indexes selectedPaths by position, so selectedPaths must hold at least total
            // entries.
            for(int i =0; i < total; i++) {

                URL url = toUrl(selectedPaths.get(i));
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    input = connection.getInputStream();

                    // Each image is decoded to a Bitmap and saved under the current time in
                    // milliseconds followed by "album".
                    Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(input));

                    AppUtils.saveBitmapToAlbum(Gallery.this, bmp, System.currentTimeMillis() + "album");

                    // Whole percent done after image i; e.g. 4 images give 25, 50, 75 and 100.
                    float progress = ((float) i + 1) / total;
                    progress *= 100;
                    publishProgress((int) progress);

                    // Checked after each save, so a cancel takes effect once the current image is
                    // done; a cancelled task skips onPostExecute, so no completion alert appears.
                    if (isCancelled()) {
                        return null;
                    }

                } catch (IOException e) {
                    // A failed image doesn't stop the loop; the remaining images are still
                    // fetched, and one shared message is returned.
                    e.printStackTrace();
                    error = "Some images could not be downloaded.";
                } finally {
                    connection.disconnect();
                }
            }
            return error;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread with the value passed to publishProgress.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        protected void onDownloadFinished(String error) {

            // Shows the success alert only when no image failed.
            progressDialog.dismiss();
            if (error == null)
                showAlertDialog("Download Complete", "Images saved in School Album folder in memory.", false);
            else
                showAlertDialog("ERROR", error, false);
        }
    }
}
