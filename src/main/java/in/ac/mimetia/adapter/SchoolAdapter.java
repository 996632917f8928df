/*
 * Lists the schools linked to a student in a RecyclerView and reports a tap on a row to the
 * listener given at construction. Binding goes from onBindViewHolder through bindViewHolder to the
 * holder's bindSchool, which fills four texts from the school and its user and sets the row's
 * click handler. The adapter is declared on the raw ViewHolder type, so onBindViewHolder casts
 * each holder to SchoolViewHolder. Only this adapter's onCreateViewHolder creates those holders.
 */
package in.ac.mimetia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ac.mimetia.R;
import in.ac.mimetia.service.response.OtpResponse;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference, and its size is the row count.
     */
    private List<OtpResponse.DataNew> schools;
    private Context context;
    private final OnSchoolClickListener clickListener;

    public interface OnSchoolClickListener {
        void onSchoolClick(OtpResponse.DataNew school);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SchoolViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SchoolAdapter(List<OtpResponse.DataNew> schools, Context context, OnSchoolClickListener listener) {
        this.schools = schools;
        this.context = context;
        this.clickListener = listener;
    }

    public SchoolViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item, parent, false);
        return new SchoolViewHolder(view);
    }

    public void bindViewHolder(SchoolViewHolder holder, int position) {
        holder.bindSchool(schools.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }


    public class SchoolViewHolder extends RecyclerView.ViewHolder {

        public TextView schoolNameText;
        public TextView schoolIdText;
        public TextView studentNameText;
        public TextView studentClassText;

        LinearLayout mainLayout;

        public SchoolViewHolder(View view) {
            super(view);

            schoolNameText = view.findViewById(R.id.school_name);
            schoolIdText = view.findViewById(R.id.school_id);
            studentNameText = view.findViewById(R.id.student_name);
            studentClassText = view.findViewById(R.id.student_class);
            mainLayout = view.findViewById(R.id.main_Layout);
        }

        /**
         * getUser must not be null. The roll number is set as it is, while null first or last
         * names, class and section become empty strings, so a missing last name leaves "First "
         * with a trailing space. The click listener is set again on every bind, so a recycled row
         * reports the school it currently shows.
         */
        public void bindSchool(final OtpResponse.DataNew school, final OnSchoolClickListener listener) {
            schoolNameText.setText(school.getTitle());
            schoolIdText.setText(school.getUser().getRollNo());
            String studentName = (school.getUser().getFirstname() == null ? "" : school.getUser().getFirstname()) + " " + (school.getUser().getLastname() == null ? "" : school.getUser().getLastname());
            studentNameText.setText(studentName);
            studentClassText.setText((school.getUser().getCllass() == null ? "" : school.getUser().getCllass()) + " " + (school.getUser().getSection() == null ? "" : school.getUser().getSection()));

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSchoolClick(school);
                }
            });
        }
    }
}
