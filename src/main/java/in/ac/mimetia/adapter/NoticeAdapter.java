/*
 * Renders a list of DataNew records in a RecyclerView, all using one row layout. The category
 * string given at construction decides which views each row shows and what they hold.
 * onBindViewHolder passes each record and its position to the holder's bindItem. bindItem colours
 * the row by position, fills the views for the category, and wires the clicks: to the
 * OnItemClickListener, to an AttachmentFragment, or to a MessageFragment that shows the full
 * content. Each bind also replaces the list's scroll listener, which calls OnLoadMoreListener near
 * the end and then blocks further requests until resetLoading is called.
 */
package in.ac.mimetia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.ac.mimetia.R;
import in.ac.mimetia.service.response.OtpResponse.DataNew;
import in.ac.mimetia.ui.AttachmentFragment;
import in.ac.mimetia.ui.MessageFragment;
import in.ac.mimetia.utilities.AppUtils;

import java.io.File;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {
    /**
     * Stored as given, not copied, so getItemCount and the read-more handler see the caller's
     * later changes to this list.
     */
    private List<DataNew> notices;
    private Context context;
    private final OnItemClickListener itemClickListener;
    /**
     * Chooses the branch in bindItem, the attachment handler's behaviour and which view takes item
     * clicks. It is matched by exact string, so a value not listed leaves the rows with only
     * colours and click wiring set. Because it is used in a switch, it must not be null.
     */
    private String category;
    private FragmentManager fragmentManager;
    /**
     * Shared scratch value that every holder overwrites on each bind, so it holds only the last
     * row's subjects.
     */
    String subjectNames = "";
    /**
     * Shared scratch value overwritten by every bindDescription call. It holds the plain text of
     * the last row bound.
     */
    String contentText = "";
    /**
     * Its layout manager must be a LinearLayoutManager, because each holder casts it when it is
     * created. bindItem replaces this list's scroll listeners on every bind.
     */
    RecyclerView recyclerView;

    /**
     * Both values are refreshed from the layout manager on every scroll event, before the
     * load-more test.
     */
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Becomes true as soon as a load-more request fires and stays true until resetLoading, so
     * continued scrolling near the end does not repeat the request.
     */
    private boolean loading;
    /**
     * Number of rows from the end at which loading starts. With 20 items it fires once the last
     * visible index reaches 15 (20 <= 15 + 5), but not at 14 (20 <= 19 is false).
     */
    private int loadThreshold = 5;

    public NoticeAdapter(List<DataNew> notices, Context context, OnItemClickListener itemClickListener, String category, FragmentManager fragmentManager, RecyclerView recyclerView) {
        this.notices = notices;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.category = category;
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
    }

    /**
     * May stay null. The scroll handler then skips the call but still sets loading, so a listener
     * set later fires only after resetLoading.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call this once a requested page has been handled. Only then can the next approach to the end
     * trigger another request.
     */
    public void resetLoading() {
        this.loading = false;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params, but attachToRoot is false
        // because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        // The adapter position at bind time drives the row colour, the view tags and every click
        // callback for this row.
        holder.bindItem(notices.get(position), position);

    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    /**
     * Caches the views of list_item and fills them from one DataNew. As a dialog click listener it
     * opens attachmentFile, acting only when that field is non-null.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder implements DialogInterface.OnClickListener {
        TextView setNameText, eventNameText, leftLine, issueDate, issueDateText, titleText, dueDate, dueDateText, workingDay, workingDayText, dateText, setName, eventName;
        TextView returnDate, returnDateText, description, position, prize, rightLine, circle, title, date, percent, subjectName, readMore, doubleCheck;
        LinearLayout eventLayer, issueDateLayer, descriptionLayer;
        LinearLayout dateLayer, positionLayer, percentLayer, mainLayer, mainContainer, titleLayer, returnLayout, whiteLayer, subjectLayer;
        RelativeLayout attachmentLayout;
        ImageView positionImage, prizeImage, dateImage, workingDayImage, titleIcon;
        /**
         * Read from the adapter's RecyclerView once per holder. If the list uses another manager
         * type, this cast throws ClassCastException.
         */
        final LinearLayoutManager layoutManager;
        File attachmentFile = null;

        public NoticeViewHolder(View v) {
            super(v);
            setNameText = v.findViewById(R.id.set_name_text);
            eventNameText = v.findViewById(R.id.event_name_text);
            leftLine = v.findViewById(R.id.left_line);
            issueDate = v.findViewById(R.id.issue_date);
            issueDateText = v.findViewById(R.id.issue_date_text);
            titleText = v.findViewById(R.id.title_text);
            dueDate = v.findViewById(R.id.due_date);
            dueDateText = v.findViewById(R.id.due_date_text);
            workingDay = v.findViewById(R.id.working_day);
            workingDayText = v.findViewById(R.id.working_day_text);
            dateText = v.findViewById(R.id.date_text);
            setName = v.findViewById(R.id.set_name);
            eventName = v.findViewById(R.id.event_name);
            returnDate = v.findViewById(R.id.return_date);
            returnDateText = v.findViewById(R.id.return_date_text);
            description = v.findViewById(R.id.dispcription);
            position = v.findViewById(R.id.position);
            prize = v.findViewById(R.id.prize);
            rightLine = v.findViewById(R.id.right_line);
            circle = v.findViewById(R.id.circle);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            percent = v.findViewById(R.id.percent);
            subjectName = v.findViewById(R.id.subject_name);
            readMore = v.findViewById(R.id.read_more);
            doubleCheck = v.findViewById(R.id.double_check);
            eventLayer = v.findViewById(R.id.event_layer);
            issueDateLayer = v.findViewById(R.id.issue_date_layer);
            descriptionLayer = v.findViewById(R.id.discription_layer);
            dateLayer = v.findViewById(R.id.date_layer);
            positionLayer = v.findViewById(R.id.position_layer);
            percentLayer = v.findViewById(R.id.lay_percent);
            mainLayer = v.findViewById(R.id.lay_main);
            mainContainer = v.findViewById(R.id.main_Layout);
            titleLayer = v.findViewById(R.id.title_layer);
            returnLayout = v.findViewById(R.id.return_layout);
            whiteLayer = v.findViewById(R.id.white_lay);
            subjectLayer = v.findViewById(R.id.subject_layer);
            attachmentLayout = v.findViewById(R.id.attachment);
            positionImage = v.findViewById(R.id.position_image);
            prizeImage = v.findViewById(R.id.prize_image);
            dateImage = v.findViewById(R.id.date_image);
            workingDayImage = v.findViewById(R.id.working_day_image);
            titleIcon = v.findViewById(R.id.title_icon);
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed for every button before the positive button is checked.
            dialog.dismiss();
            // Buttons other than the positive one only dismiss the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (attachmentFile != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri attachmentUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        attachmentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", attachmentFile);
                        // Set first, so that the query below finds the viewers of this PDF.
                        intent.setDataAndType(attachmentUri, "application/pdf");
                        // Every activity able to view this PDF gets read and write access, so
                        // whichever viewer the user picks can open the URI.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, attachmentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    } else {
                        // Before API 24 a plain file URI can still be passed to other apps.
                        attachmentUri = Uri.fromFile(attachmentFile);
                    }
                    // This is set again after the branch so that the older-API path also gets its
                    // data and type. For API 24 and above it repeats the earlier call unchanged.
                    intent.setDataAndType(attachmentUri, "application/pdf");
                    // A new task is needed because context may not be an Activity, and starting an
                    // activity from such a context requires one. The read grant lets the viewer
                    // open the file.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If no installed app handles PDFs, startActivity throws
                    // ActivityNotFoundException, and it is not caught here.
                    context.startActivity(intent);
                }
            }
        }

        public void bindItem(DataNew item, int p) {
            // cycle through the seven item colours
            int colorIndex = p;
            // One pass of the modulo always lands in 0..6, so the loop runs at most once. For
            // example, position 15 gives 1, which picks item_second.
            while (colorIndex > 6) {
                colorIndex %= 7;
            }
            int color = 0;
            switch (colorIndex) {
                case 0:
                    color = AppUtils.getColor(context, R.color.item_first);
                    break;
                case 1:
                    color = AppUtils.getColor(context, R.color.item_second);
                    break;
                case 2:
                    color = AppUtils.getColor(context, R.color.item_third);
                    break;
                case 3:
                    color = AppUtils.getColor(context, R.color.item_fourth);
                    break;
                case 4:
                    color = AppUtils.getColor(context, R.color.item_fifth);
                    break;
                case 5:
                    color = AppUtils.getColor(context, R.color.item_sixth);
                    break;
                case 6:
                    color = AppUtils.getColor(context, R.color.item_seventh);
                    break;
                default:
                    break;
            }
            ((GradientDrawable) circle.getBackground()).setColor(color);
            leftLine.setBackgroundColor(color);
            rightLine.setBackgroundColor(color);
            // The underline flag is ORed into the existing paint flags, so binding the same holder
            // again leaves them unchanged.
            readMore.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The category is fixed for the adapter, so every row takes the same branch. Views a
            // branch does not set keep whatever state inflation or an earlier bind of this
            // recycled holder left.
            switch (category) {
                case "News":
                case "Circular":
                case "Bulletin Board":
                case "School Events":
                case "Annual Plan":
                    // bindDescription sets the circle, the description and read-more views, the
                    // title and the posted date.
                    bindDescription(item);
                    break;
                case "Results":
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(item.getName());
                    circle.setVisibility(View.VISIBLE);
                    // Results rows set only the name label and the circle, and they hide the date
                    // row. The title and date views are not filled.
                    dateLayer.setVisibility(View.GONE);
                    break;
                case "Photo Gallery":
                    titleText.setVisibility(View.VISIBLE);
                    // The fixed "Album" label comes first. bindDescription then also shows the
                    // circle when the item has media.
                    titleText.setText("Album");
                    bindDescription(item);
                    break;
                case "Home Work":
                case "Assignment":
                case "Tutorials":
                case "Question Bank":
                case "Time Table":
                case "Syllabus":
                case "Date Sheet":
                    subjectLayer.setVisibility(View.VISIBLE);
                    // Reset first because the field is shared across binds, so the previous row's
                    // subjects must not carry over.
                    subjectNames = "";
                    for (int i = 0; i < item.getSubjects().size(); i++) {
                        // getSubjects must not be null. Each name is followed by " ,", so
                        // ["Maths", "Science"] builds "Maths ,Science ,".
                        subjectNames = subjectNames.concat(item.getSubjects().get(i).getSubjectName() + " ,");
                    }
                    if (!subjectNames.isEmpty()) {
                        // Drops the final two characters " ,", which turns "Maths ,Science ," into
                        // "Maths ,Science". Every built string ends in a comma, so the test passes
                        // whenever the string is non-empty.
                        if (subjectNames.substring(subjectNames.length() - 1).equals(",")) {
                            subjectNames = subjectNames.substring(0, subjectNames.length() - 2);
                        }
                    }
                    // An empty subject list shows "No subject" in place of the empty string built
                    // above.
                    subjectName.setText(item.getSubjects().size() == 0 ? "No subject" : subjectNames);
                    bindDescription(item);
                    break;
                case "Library":
                    circle.setVisibility(View.GONE);
                    // Library rows reuse the title, position and prize views for the remark, the
                    // account number and the fine, each with its own icon.
                    titleIcon.setImageDrawable(AppUtils.getDrawable(context, R.drawable.ic_issues_remark));
                    title.setText(item.getRemark() == null ? "" : item.getRemark());
                    positionImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.ic_account_number));
                    prizeImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.rupee));
                    position.setText(item.getAccountNumber() == null ? "" : item.getAccountNumber());
                    prize.setText(item.getFine() == null ? "" : item.getFine());
                    positionLayer.setVisibility(View.VISIBLE);
                    dateLayer.setVisibility(View.GONE);
                    issueDateLayer.setVisibility(View.VISIBLE);
                    // Each missing date becomes an empty string. Present dates are formatted
                    // through AppUtils.formatTimestamp as "dd-MMM-yyyy".
                    issueDate.setText(item.getIssueDate() == null ? "" : AppUtils.formatTimestamp(item.getIssueDate(), "dd-MMM-yyyy"));
                    returnDate.setText(item.getReturnDate() == null ? "" : AppUtils.formatTimestamp(item.getReturnDate(), "dd-MMM-yyyy"));
                    dueDate.setText(item.getDueDate() == null ? "" : AppUtils.formatTimestamp(item.getDueDate(), "dd-MMM-yyyy"));
                    break;
                case "Attendance":
                    circle.setVisibility(View.GONE);
                    percentLayer.setVisibility(View.VISIBLE);
                    issueDateLayer.setVisibility(View.VISIBLE);
                    titleLayer.setVisibility(View.GONE);
                    workingDayImage.setVisibility(View.VISIBLE);
                    workingDay.setVisibility(View.VISIBLE);
                    workingDayText.setVisibility(View.VISIBLE);
                    // Longer month names are cut to three upper-case letters, so "January" shows
                    // "JAN". A name of three or fewer characters, such as "May", is shown
                    // unchanged and not upper-cased.
                    date.setText(item.getMonth() == null ? "" : item.getMonth().length() > 3 ? item.getMonth().substring(0, 3).toUpperCase() : item.getMonth());
                    dateText.setText(context.getString(R.string.month));
                    // Missing counts are treated as "0", and a non-numeric string throws
                    // NumberFormatException. For example, 18 present, 2 absent and 1 leave give 21
                    // days.
                    int totalDays = Integer.parseInt(item.getPresent() == null ? "0" : item.getPresent()) +
                            Integer.parseInt(item.getAbsent() == null ? "0" : item.getAbsent()) +
                            Integer.parseInt(item.getLeave() == null ? "0" : item.getLeave());
                    workingDay.setText(String.valueOf(totalDays));
                    issueDate.setText(item.getPresent() == null ? "" : item.getPresent());
                    returnDate.setText(item.getAbsent() == null ? "" : item.getAbsent());
                    dueDate.setText(item.getLeave() == null ? "" : item.getLeave());
                    issueDateText.setText(context.getString(R.string.present));
                    returnDateText.setText(context.getString(R.string.absent));
                    dueDateText.setText(context.getString(R.string.leave));

                    // This is float division: 18 / 21 * 100 = 85.71, which is truncated to "85".
                    // With all counts zero, 0f / 0 is NaN and the int cast gives 0, so "0" is
                    // shown.
                    float attendancePer = ((Float.parseFloat(item.getPresent() == null ? "0" : item.getPresent())) / totalDays) * 100;
                    percent.setText(String.valueOf((int) attendancePer));


                    break;
                case "Fee":
                    // A non-null installment code selects the installment layout. Otherwise the
                    // row is drawn as a miscellaneous fee.
                    if (item.getInstallmentCode() != null) {

                        if (item.getFine() != null) {
                            workingDay.setVisibility(View.VISIBLE);
                            workingDayText.setVisibility(View.VISIBLE);
                            workingDayText.setText(context.getString(R.string.fine));
                        }
                        issueDateLayer.setVisibility(View.VISIBLE);
                        titleIcon.setImageDrawable(AppUtils.getDrawable(context, R.drawable.installment));
                        titleText.setVisibility(View.VISIBLE);
                        title.setText(item.getInstallmentMonth() == null ? "" : item.getInstallmentMonth());
                        dateImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.rupee));
                        // The amount is truncated to whole rupees, so "1500.75" shows "₹ 1500".
                        // The next line then appends "/-".
                        date.setText(item.getPaidAmount() == null ? "" : "₹ ".concat(String.valueOf((int) Float.parseFloat(item.getPaidAmount()))));
                        // The suffix is appended even when the amount is null, which leaves "/-"
                        // on its own.
                        date.setText(date.getText().toString().concat("/-"));
                        // The fine gets the same truncation and "/-" suffix, and shows only "/-"
                        // when it is null.
                        workingDay.setText(item.getFine() == null ? "" : "₹ ".concat(String.valueOf((int) Float.parseFloat(item.getFine()))));
                        workingDay.setText(workingDay.getText().toString().concat("/-"));
                        dateText.setText(context.getString(R.string.totle));
                        // The circle is shown only when the whole-rupee part of the paid amount is
                        // above zero, so "0.5" does not show it. This branch never hides the
                        // circle.
                        if (item.getPaidAmount() != null && ((int) Float.parseFloat(item.getPaidAmount())) > 0) {
                            circle.setVisibility(View.VISIBLE);
                        }
                        returnLayout.setVisibility(View.GONE);
                        issueDate.setText(item.getFeeStatus() == null ? "" : item.getFeeStatus());
                        issueDateText.setText(context.getString(R.string.status));
                        dueDate.setText(item.getInstallmentDueDate() == null ? "" : AppUtils.formatTimestamp(item.getInstallmentDueDate(), "dd-MMM-yyyy"));
                        dueDateText.setText(context.getString(R.string.paid_date));
                        // This break leaves the switch from inside the if. The else path reaches
                        // the break after the block.
                        break;
                    } else {
                        issueDateLayer.setVisibility(View.GONE);
                        titleIcon.setImageDrawable(AppUtils.getDrawable(context, R.drawable.installment));
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(context.getString(R.string.fee_type));
                        // A missing narration falls back to the literal "PTA".
                        title.setText(item.getMiscellaneousFeeNarration() == null ? "PTA" : item.getMiscellaneousFeeNarration());
                        dateImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.rupee));
                        date.setText(item.getMiscellaneousFeeAmount() == null ? "" : "₹ ".concat(String.valueOf((int) Float.parseFloat(item.getMiscellaneousFeeAmount()))));
                        date.setText(date.getText().toString().concat("/-"));
                        dateText.setText(context.getString(R.string.totle));
                        returnLayout.setVisibility(View.GONE);
                        dueDate.setVisibility(View.GONE);
                        dueDateText.setVisibility(View.GONE);
                    }
                    break;
                case "Notification":
                    // isRead must be non-null here. The double-check view is visible only for "0".
                    if (item.getIsRead().equals("0")) {
                        doubleCheck.setVisibility(View.VISIBLE);
                    } else {
                        doubleCheck.setVisibility(View.GONE);
                    }
                    circle.setVisibility(View.GONE);
                    titleIcon.setImageDrawable(AppUtils.getDrawable(context, R.drawable.ic_teacher));
                    title.setText(item.getSender());
                    descriptionLayer.setVisibility(View.VISIBLE);
                    description.setText(item.getMessage() == null ? "" : item.getMessage());
                    dateText.setText("CreatedAt");
                    date.setText(item.getCreatedAt() == null ? "" : AppUtils.formatTimestamp(item.getCreatedAt(), "dd-MMM-yyyy"));
                    break;
            }
            attachmentLayout.setTag(p);
            mainContainer.setTag(p);
            // Notification rows respond to item taps only on the double-check view, and other
            // categories respond on the whole container. setOnClickListener replaces the previous
            // listener, so a recycled holder reports its current item and position.
            if (category.equals("Notification")) {
                // itemClickListener is never null-checked here, so the caller must supply one.
                doubleCheck.setOnClickListener(v -> itemClickListener.onItemClick(item, category, p));
            } else {
                mainContainer.setOnClickListener(v -> itemClickListener.onItemClick(item, category, p));
            }

            // Only the listed categories open attachments, and only when the item has an
            // attachment or a non-empty image list. Results, Photo Gallery and categories not
            // listed ignore the tap.
            attachmentLayout.setOnClickListener(v -> {
                switch (category) {
                    case "News":
                    case "Circular":
                    case "Bulletin Board":
                    case "School Events":
                    case "Annual Plan":
                    case "Syllabus":
                    case "Date Sheet":
                    case "Home Work":
                    case "Assignment":
                    case "Tutorials":
                    case "Question Bank":
                    case "Time Table":
                        if ((item.getAttachment() != null) || (item.getImages() != null && item.getImages().size() != 0)) {
                            openAttachment(item);
                        }
                        break;
                    case "Results":
                        break;
                    case "Photo Gallery":
                        break;
                }
            });

            // The content is read from notices at click time by the captured position, not from
            // the bound item, so it reflects the list as it is when tapped.
            readMore.setOnClickListener(v -> {
                MessageFragment messageFragment = new MessageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", notices.get(p).getContent());
                bundle.putString("subject", "Description");
                messageFragment.setArguments(bundle);
                messageFragment.show(fragmentManager, "message");
            });

            // request the next page when the end of the list comes near; the list keeps the
            // listener of the row bound last, not one for every bind
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The count comes from the layout manager, so it reflects the items the list
                    // currently knows about.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (!loading && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, which blocks
                        // further triggers until resetLoading.
                        loading = true;
                    }
                }
            });
        }

        /**
         * The circle is shown when the item has an attachment or a non-empty image list. For Photo
         * Gallery it is also shown when media is non-empty.
         */
        public void bindDescription(DataNew item) {
            if (item.getAttachment() == null && (item.getImages() == null || item.getImages().size() == 0)) {
                circle.setVisibility(View.GONE);
            } else {
                circle.setVisibility(View.VISIBLE);
            }
            if (category.equals("Photo Gallery")) {
                if (item.getMedia() != null && item.getMedia().size() > 0) {
                    circle.setVisibility(View.VISIBLE);
                }
            }
            // From API 24 the mode-taking overload is used. Both branches strip HTML to plain text
            // and trim it, and a null content becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentText = Html.fromHtml(item.getContent() == null ? "" : item.getContent().trim(), Html.FROM_HTML_MODE_LEGACY).toString().trim();
            } else {
                contentText = Html.fromHtml(item.getContent() == null ? "" : item.getContent().trim()).toString().trim();
            }
            // Text made only of dots counts as empty, so content such as "..." hides the
            // description row.
            if (!contentText.replaceAll("\\.", "").isEmpty()) {
                descriptionLayer.setVisibility(View.VISIBLE);
                // Text over 100 characters is cut, so 150 characters become the first 100 plus
                // "..." and read-more is shown to open the full content.
                if (contentText.length() > 100) {
                    description.setText(contentText.substring(0, 100) + "...");
                    readMore.setVisibility(View.VISIBLE);
                } else {
                    description.setText(contentText);
                    readMore.setVisibility(View.GONE);
                }
            } else {
                descriptionLayer.setVisibility(View.GONE);
            }
            title.setText(item.getTitle() == null ? "" : item.getTitle());
            date.setText(item.getPostedDate() == null ? "" : AppUtils.formatTimestamp(item.getPostedDate(), "dd-MMM-yyyy"));
        }

    }

    /**
     * Null values are passed as "". The images are sent as Gson JSON, or "" when the list is null
     * or empty. The fragment is shown through the adapter's fragmentManager with the tag
     * "attachment".
     */
    public void openAttachment(DataNew item) {
        AttachmentFragment attachmentFragment = new AttachmentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("attachment", item.getAttachment() == null ? "" : item.getAttachment());
        bundle.putString("images", item.getImages() == null ? "" : item.getImages().size() == 0 ? "" : new Gson().toJson(item.getImages()));
        attachmentFragment.setArguments(bundle);
        attachmentFragment.show(fragmentManager, "attachment");
    }

    /**
     * Implemented by the adapter's owner. For Notification rows it fires only from the
     * double-check view, and for other rows from the main container.
     */
    public interface OnItemClickListener {
        /**
         * category receives the adapter's category, and position the bound row position.
         */
        void onItemClick(DataNew item, String category, int position);
    }

}
