/*
 * Shows one image, loaded by Picasso from the "path" argument, in a full-width dialog with cancel
 * and download buttons. The load target keeps the decoded bitmap, and download saves that bitmap
 * to the album only once it has arrived. Dismissal is passed on to the host activity when it
 * listens for dialog dismissals.
 */
package in.ac.mimetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.ac.mimetia.R;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.ResizeTransformation;

public class ImageFragment extends DialogFragment implements View.OnClickListener {

    private static String dialogTitle = "Big Image";
    /**
     * Stays null until Picasso delivers the image; the download button checks it before saving.
     */
    Bitmap bitmap = null;
    ImageView imageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Passes the dismissal on to the host activity when it implements
     * DialogInterface.OnDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.download:
                // bitmap stays null until Picasso delivers the image, and nothing is saved before
                // then. The file name is the current time in milliseconds plus a suffix.
                if (bitmap != null && AppUtils.saveBitmapToAlbum(getActivity(), bitmap, String.valueOf(System.currentTimeMillis()).concat("bvn")) != null)
                    Toast.makeText(getActivity(), "Image Saved", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "Image not saved", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_image, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The dialog fills the screen's width and wraps its content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView = view.findViewById(R.id.image_item);
        imageView.setVisibility(View.VISIBLE);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageFragment.this.bitmap = bitmap;
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load keeps showing the same progress animation as the placeholder, and
                // bitmap stays null.
                imageView.setImageDrawable(AppUtils.getDrawable(getActivity(), R.drawable.progress_animation));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageDrawable(AppUtils.getDrawable(getActivity(), R.drawable.progress_animation));
            }
        };
        // The image is resized by ResizeTransformation before it reaches the target.
        Picasso.with(getActivity()).load(getArguments().getString("path")).transform(new ResizeTransformation(1024, 150)).into(target);
        // Keeps a strong reference so the target is not garbage collected while loading
        imageView.setTag(target);
        // Both buttons are handled by this fragment's onClick.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);
        return dialog;
    }
}
