/*
 * Shows album images loaded by Picasso and forwards taps and long-presses to the host by adapter
 * position. Only when category is "Photo Gallery" does bind load an image, set the listeners and
 * show the selection overlay; for any other category a bound row is left untouched. Selection
 * state lives on each OtpResponse.Album, and refresh rebinds all rows so the overlay follows it.
 */
package in.ac.mimetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.ac.mimetia.R;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.ResizeTransformation;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {


   /**
    * Set by the constructor; bind compares it with "Photo Gallery".
    */
   String category="";
    ArrayList<OtpResponse.Album> albums;
    private Context context;
    private final ClickListener clickListener;
    private final LongClickListener longClickListener;

    /**
     * Receives the adapter position of a tapped image.
     */
    public interface ClickListener {

            void onItemClick(int position);

    }



    /**
     * Its return value becomes the long-click result, so true marks the event as consumed.
     */
    public interface LongClickListener {

        boolean onItemLongClick(int position);

    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image;
        LinearLayout container;

        public ImageHolder(View v) {

            super(v);
            image= v.findViewById(R.id.image_item);
            container= v.findViewById(R.id.main_Layout);


        }

        public void bind(final ArrayList<OtpResponse.Album> albums, final ClickListener clickListener,
                         final LongClickListener longClickListener, final int position){

            if(category.equals("Photo Gallery")){
                // Shows the progress drawable while loading and on failure, and stretches the
                // loaded bitmap to fill the view with FIT_XY.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        image.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        image.setImageDrawable(AppUtils.getDrawable(context,R.drawable.progress_animation));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        image.setImageDrawable(AppUtils.getDrawable(context,R.drawable.progress_animation));
                    }
                };


                // A holder bound anew drops the load it started for its earlier item. Picasso keeps
                // only a weak reference to a Target, so without the tag below it could be
                // collected before the bitmap arrives.
                if (image.getTag() instanceof Target)
                    Picasso.with(context).cancelRequest((Target) image.getTag());
                // Loads the album's CDN path into the target, passing 1024 and 768 to
                // ResizeTransformation.
                Picasso.with(context)
                        .load(albums.get(position).getCdnPath())
                        .transform(new ResizeTransformation(1024, 768))
                        .into(target);

                // Hold the target on the view so it stays referenced while loading
                image.setTag(target);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // position is fixed at bind time; a later bind replaces this listener.
                        clickListener.onItemClick(position);



                    }
                });

                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        return longClickListener.onItemLongClick(position);
                    }
                });


                // container is the selection overlay and is visible only for albums flagged as
                // selected.
                if(albums.get(position).isSelected())
                    container.setVisibility(View.VISIBLE);
                else
                    container.setVisibility(View.GONE);
            }
        }

    }




    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {

        holder.bind(albums,clickListener,longClickListener,position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /** Rebinds every image after the selection has changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * category decides whether bind does anything. Both listeners must be non-null, since taps
     * call them without a check.
     */
    public ImageAdapter(Context context, ArrayList<OtpResponse.Album> albums,ClickListener clickListener,
                        LongClickListener longClickListener,String category) {

        this.albums=albums;
        this.context=context;
        this.clickListener=clickListener;
        this.category=category;
        this.longClickListener=longClickListener;

    }


}
