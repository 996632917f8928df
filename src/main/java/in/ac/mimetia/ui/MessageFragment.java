/*
 * Shows a titled HTML message in a custom dialog sized to the screen, and reports each dismissal
 * to an optional listener. Callers pass the text in the arguments bundle under "message" and
 * "subject". The close icon dismisses the dialog, which runs onDismiss and then the listener.
 */
package in.ac.mimetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.ac.mimetia.R;
import in.ac.mimetia.utilities.ListTagHandler;
import in.ac.mimetia.utilities.fonts.CustomTextView;
import in.ac.mimetia.utilities.fonts.FontIcon;

public class MessageFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Set through setDismissListener. It may stay null, and then dismissals are not reported.
     */
    private DismissListener listener;

    public interface DismissListener
    {
        void onDismissed(MessageFragment fragment);
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (listener != null)
        {
            listener.onDismissed(this);
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a plain Dialog from the inflated layout. The width is the screen width less 100 px
     * when the screen is wider than 250 px, so 1080 becomes 980, while a 240 px screen keeps its
     * full width. The height wraps the content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_dialog_alert, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        // Leave a margin around the dialog on wider screens
        if (screenWidth > 250)
        {
            screenWidth = screenWidth - 100;
        }
        dialog.getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        Bundle args = getArguments();
        String message = args.getString("message");
        CustomTextView body = dialog.findViewById(R.id.message);
        TextView subjectTitle = dialog.findViewById(R.id.subject_title);
        // A missing subject shows as empty text.
        subjectTitle.setText(args.getString("subject") == null ? "" : args.getString("subject"));
        FontIcon close = dialog.findViewById(R.id.close);
        // API 24 and up uses the overload that takes mode flags, and older versions use the
        // three-argument form. Both pass ListTagHandler to handle tags the parser does not handle
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            body.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY, null, new ListTagHandler()));
        }
        else
        {
            body.setText(Html.fromHtml(message, null, new ListTagHandler()));
        }
        close.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.close:
                dismiss();
                break;
        }
    }
}
