/*
 * Lists fee components in a RecyclerView, one row per OtpResponse.DataNew showing its name and its
 * amount as a whole rupee figure. The last item gets a dark overlay background as the total row.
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
import in.ac.mimetia.utilities.AppUtils;

import java.util.ArrayList;

public class FeeComponentAdapter extends RecyclerView.Adapter<FeeComponentAdapter.FeeComponentHolder> {

    Context context;

    public class FeeComponentHolder extends RecyclerView.ViewHolder {

        TextView titleText, description;

        LinearLayout componentRow;

        public FeeComponentHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            description = itemView.findViewById(R.id.dispcription);
            componentRow = itemView.findViewById(R.id.row_component);
        }

        /**
         * Commas are removed from the amount, the text is parsed as a float and cast to int, which
         * truncates, e.g. "1,250.75" shows as ₹ 1250. A null amount skips setting the amount text.
         */
        public void bind(ArrayList<OtpResponse.DataNew> items, int position) {

            // The last row holds the total
            if ((items.size() == position + 1))
                componentRow.setBackgroundColor(AppUtils.getColor(context,R.color.black_overlay));
            titleText.setText(items.get(position).getName());
            if (items.get(position).getAmount() != null)
                description.setText("₹ " + (int) Float.parseFloat(items.get(position).getAmount().replaceAll("\\,", "")));
        }
    }

    ArrayList<OtpResponse.DataNew> items;

    @Override
    public FeeComponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fee_component, parent, false);
        return new FeeComponentHolder(rootView);
    }

    @Override
    public void onBindViewHolder(FeeComponentHolder holder, int position) {

        holder.bind(items, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list as it is; bind and getItemCount read it directly, so it must not be
     * null.
     */
    public FeeComponentAdapter(Context context, ArrayList<OtpResponse.DataNew> items) {
        this.context = context;
        this.items = items;
    }
}
