/*
 * Shows subject results in a RecyclerView and picks which parts of each row to show from one level
 * string that applies to the whole list. A row can show an HTML indicator, a grade, or a grade
 * with marks. onCreateViewHolder and onBindViewHolder hand off to public helpers, which inflate
 * result_item and pass each Desc to the holder's bindDesc. The inner holder reads the adapter's
 * level, so every row is laid out the same way.
 */
package in.ac.mimetia.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ac.mimetia.R;
import in.ac.mimetia.service.response.Desc;
import in.ac.mimetia.utilities.ListTagHandler;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    /**
     * The list is kept as given and not copied, and its size is the row count.
     */
    private List<Desc> items;
    private String level;

    public ResultAdapter(List<Desc> items, String level) {
        this.items = items;
        this.level = level;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        bindResultHolder(holder, position);
    }

    public ResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_item, parent, false);
        return new ResultViewHolder(view);
    }

    public void bindResultHolder(ResultViewHolder holder, int position) {
        holder.bindDesc(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView subjectNameText;
        TextView gradeText;
        TextView maxMarksText;
        TextView marksText;
        TextView indicatorText;

        LinearLayout gradeLayout;
        LinearLayout indicatorLayout;
        LinearLayout marksLayout;

        public ResultViewHolder(View itemView) {
            super(itemView);
            subjectNameText = itemView.findViewById(R.id.subject_name);
            gradeText = itemView.findViewById(R.id.grade);
            maxMarksText = itemView.findViewById(R.id.max_marks);
            marksText = itemView.findViewById(R.id.marks);
            indicatorText = itemView.findViewById(R.id.indicator);
            gradeLayout = itemView.findViewById(R.id.lay_grade);
            indicatorLayout = itemView.findViewById(R.id.lay_indicator);
            marksLayout = itemView.findViewById(R.id.lay_marks);
        }

        public void bindDesc(Desc item, int position) {
            subjectNameText.setText(item.getSubjectName() == null ? "" : item.getSubjectName());
            switch (level) {
                case "I":
                case "II":
                    gradeLayout.setVisibility(View.GONE);
                    marksLayout.setVisibility(View.GONE);
                    if (item.getDescIndicator() != null) {
                        // From API 24 the overload with flags is used in legacy mode, and older
                        // versions use the three-argument fromHtml. Both pass a ListTagHandler as
                        // the handler for tags that Html does not handle itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            indicatorText.setText(Html.fromHtml(item.getDescIndicator(), Html.FROM_HTML_MODE_LEGACY, null, new ListTagHandler()));
                        } else {
                            indicatorText.setText(Html.fromHtml(item.getDescIndicator(), null, new ListTagHandler()));
                        }
                    } else {
                        indicatorText.setText("");
                    }
                    break;

                case "III":
                case "IV":
                case "V":
                case "VI":
                case "VII":
                case "VIII":
                case "IX":
                case "X":
                    indicatorLayout.setVisibility(View.GONE);
                    marksLayout.setVisibility(View.GONE);
                    gradeText.setText(item.getGrade() == null ? "" : item.getGrade());
                    break;

                // Levels XI and XII keep the grade and marks layouts visible and set all three
                // texts, showing nulls as empty strings.
                case "XI":
                case "XII":
                    gradeText.setText(item.getGrade() == null ? "" : item.getGrade());
                    marksText.setText(item.getMarks() == null ? "" : item.getMarks());
                    maxMarksText.setText(item.getMaxMarks() == null ? "" : item.getMaxMarks());
                    indicatorLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
