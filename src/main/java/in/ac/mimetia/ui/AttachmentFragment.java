/*
 * Shows a title-less, full-width dialog for one post's attachments: a pager over image URLs read
 * from a JSON array argument, and a row that opens a single attachment link. onCreateDialog reads
 * the "images" and "attachment" string arguments, hides the image area or the link row when either
 * is empty, and loads the first image. onClick then moves currentIndex through imageUrls with the
 * left and right labels, loading each page into the same ImageView. Dismissal is passed on to the
 * host activity when it implements DialogInterface.OnDismissListener.
 */
package in.ac.mimetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import in.ac.mimetia.R;
import in.ac.mimetia.utilities.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class AttachmentFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Index into imageUrls of the image on screen; it stays between 0 and size-1 because both
     * arrow handlers check bounds before moving it.
     */
    int currentIndex = 0;
    ImageView photo;
    TextView leftButton, rightButton;
    /**
     * Replaced by the parsed list when "images" is non-empty; the empty default keeps the size
     * checks in onClick valid when no images were passed.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Opened with ACTION_VIEW when the attachment row is tapped.
     */
    String attachmentUrl = "";

    public AttachmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();

        // Lets the host react to this dialog closing without holding the fragment; a host that
        // doesn't implement the listener is skipped by the instanceof check.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_attachment, null);


        Dialog dialog = new Dialog(getActivity());
        // Android requires requestWindowFeature to be called before setContentView, so the title
        // is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Width is stretched to the screen once the content is set; height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bundle args = getArguments();
        leftButton = view.findViewById(R.id.left);
        rightButton = view.findViewById(R.id.right);
        photo = view.findViewById(R.id.photo);
        LinearLayout imageLayout = view.findViewById(R.id.layout_image);
        LinearLayout fileLayout = view.findViewById(R.id.attachment);


        fileLayout.setOnClickListener(this);

        // The close view is looked up on the dialog rather than the inflated view; both find it
        // because that view is the dialog's content.
        dialog.findViewById(R.id.close).setOnClickListener(this);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        attachmentUrl = args.getString("attachment");
        // An empty "images" string hides the whole pager; otherwise a JSON array such as
        // ["a.jpg","b.jpg"] is parsed into imageUrls.
        if (args.getString("images").isEmpty())
            imageLayout.setVisibility(View.GONE);
        else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();

            imageUrls = gson.fromJson(args.getString("images"), type);

            if (imageUrls.size() > 0) {

                // With one URL both arrows go GONE, and the next line then leaves the left label
                // INVISIBLE in every case, since index 0 has no earlier image. With two or more
                // URLs the right label stays visible.
                if (imageUrls.size() == 1) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                }

                leftButton.setVisibility(View.INVISIBLE);
                // An empty URL string is not passed to Picasso; a toast is shown and the ImageView
                // is left as it is.
                if (!imageUrls.get(0).isEmpty())
                    Picasso.with(getActivity()).load(imageUrls.get(0)).placeholder(AppUtils.getDrawable(getActivity(), R.drawable.progress_animation)).into(photo);
                else {
                    Toast.makeText(getActivity(), "Image is not found..", Toast.LENGTH_SHORT).show();

                }


            }

        }
        // Hides the link row when the attachment argument is empty, whether or not images exist.
        if (attachmentUrl.isEmpty()) {
            fileLayout.setVisibility(View.GONE);
        }


        return dialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.attachment:

                // Dismisses before launching; whichever app handles ACTION_VIEW for the parsed URI
                // opens it, for example a browser for an http link.
                dismiss();

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(attachmentUrl)));


                break;

            case R.id.close:
                dismiss();

                break;

            case R.id.right:
                // Moves forward only when another URL exists: with 3 images and currentIndex 2, 3
                // > 3 is false, so nothing loads and the right label just becomes INVISIBLE. Each
                // forward step re-shows the left label so the user can go back.
                if (imageUrls.size() > (currentIndex + 1)) {
                    leftButton.setVisibility(View.VISIBLE);

                    currentIndex = currentIndex + 1;

                    if (!imageUrls.get(currentIndex).isEmpty())
                        Picasso.with(getActivity()).load(imageUrls.get(currentIndex)).placeholder(AppUtils.getDrawable(getActivity(), R.drawable.progress_animation)).into(photo);
                    else
                        Toast.makeText(getActivity(), "Image is not found..", Toast.LENGTH_SHORT).show();


                } else
                    rightButton.setVisibility(View.INVISIBLE);

                break;

            case R.id.left:

                // Mirrors the right case: at index 0 the left label is hidden; otherwise it steps
                // back one and re-shows the right label.
                if (currentIndex > 0) {
                    rightButton.setVisibility(View.VISIBLE);
                    currentIndex = currentIndex - 1;

                    if (!imageUrls.get(currentIndex).isEmpty())
                        Picasso.with(getActivity()).load(imageUrls.get(currentIndex)).placeholder(AppUtils.getDrawable(getActivity(), R.drawable.progress_animation)).into(photo);
                    else
                        Toast.makeText(getActivity(), "Image is not found..", Toast.LENGTH_SHORT).show();

                } else
                    leftButton.setVisibility(View.INVISIBLE);

                break;
        }
    }
}
