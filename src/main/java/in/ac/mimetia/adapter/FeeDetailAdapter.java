/*
 * Shows one expandable card per fee record, each with a coloured header and a nested list of its
 * components rendered by FeeComponentAdapter. bind copies the record's attributes, drops any
 * component named FINE, and appends the record's own fine if it has one. It then appends a TOTAL
 * row summing all the amounts. Each card starts collapsed and a header tap toggles it. The receipt
 * button reports the card's position to the ReceiptListener given to the constructor.
 */
package in.ac.mimetia.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ac.mimetia.R;
import in.ac.mimetia.service.response.OtpResponse;
import in.ac.mimetia.utilities.AppUtils;

import java.util.ArrayList;

public class FeeDetailAdapter extends RecyclerView.Adapter<FeeDetailAdapter.FeeDetailHolder> {

    private final ReceiptListener listener;
    ArrayList<OtpResponse.DataNew> items;
    private Context context;

    /**
     * Implemented by the host to handle the receipt button of the card at the given adapter
     * position.
     */
    public interface ReceiptListener {

        void onReceipt(int position);
    }

    public class FeeDetailHolder extends RecyclerView.ViewHolder {

        TextView leftLine, rightLine;
        LinearLayout expandButton;
        AppCompatTextView label;
        ImageView expandIcon;
        RecyclerView feeList;
        Button receiptButton;
        final com.github.aakira.expandablelayout.ExpandableLinearLayout expandableLayout;

        public FeeDetailHolder(View v) {

            super(v);
            leftLine = v.findViewById(R.id.left_line);
            rightLine = v.findViewById(R.id.right_line);
            label = v.findViewById(R.id.lable_details);
            expandButton = v.findViewById(R.id.expand_button1);
            expandIcon = v.findViewById(R.id.icon_plus);
            expandableLayout = v.findViewById(R.id.expandableLayout1);
            feeList = v.findViewById(R.id.fee_component_list);
            receiptButton = v.findViewById(R.id.fee_receipt);
        }

        public void bind(ArrayList<OtpResponse.DataNew> items, int position, ReceiptListener listener) {

            // Cycle through seven item colours
            int colorIndex = position;
            // Reduces the position modulo 7 in one pass, e.g. position 9 gives 2 and the
            // item_third colour; the loop exits on the next check.
            while (true) {
                if (colorIndex > 6)
                    colorIndex = colorIndex % 7;
                else {

                    break;
                }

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
            }

            leftLine.setBackgroundColor(color);
            rightLine.setBackgroundColor(color);
            label.setText("Fee Details- " + (position + 1));

            // A new list, so the removals and additions below leave the record's own attribute
            // list unchanged.
            ArrayList<OtpResponse.DataNew> components = new ArrayList<>();
            components.addAll(items.get(position).getAttribute());
            // FINE entries are matched case-insensitively. i is decremented after a removal so
            // that the element shifted into slot i is checked too.
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).getName().equalsIgnoreCase("FINE"))
                    components.remove(i--);
            }
            OtpResponse.DataNew fine = new OtpResponse.DataNew();
            // The record's fine field takes the place of any FINE attribute and is added only when
            // it is non-null and non-empty.
            if (items.get(position).getFine() != null && !items.get(position).getFine().isEmpty()) {
                fine.setAmount(items.get(position).getFine());
                fine.setName("FINE");
                components.add(fine);
            }
            OtpResponse.DataNew total = new OtpResponse.DataNew();
            float sum = 0;
            // Null amounts count as 0 and commas are stripped before parsing; text that is not a
            // number makes parseFloat throw. Example: 1,000 and 500 plus a fine of 50 give 1550.0,
            // stored as "1550.0".
            for (int i = 0; i < components.size(); i++) {
                sum += components.get(i).getAmount() == null ? 0 : Float.parseFloat(components.get(i).getAmount().replaceAll("\\,", ""));
            }
            total.setAmount(String.valueOf(sum));
            total.setName("TOTAL");
            // TOTAL must be added last, because FeeComponentAdapter styles the final row as the
            // total.
            components.add(total);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            feeList.setLayoutManager(layoutManager);
            FeeComponentAdapter adapter = new FeeComponentAdapter(context, components);
            feeList.setHasFixedSize(true);
            feeList.setAdapter(adapter);
            // Collapsed on every bind, so a recycled card does not keep the open state of an
            // earlier record.
            expandableLayout.collapse();
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is chosen from the state after toggling: ic_plus when now expanded,
                    // ic_minus when now collapsed.
                    expandableLayout.toggle();
                    if (expandableLayout.isExpanded())
                        expandIcon.setImageResource(R.drawable.ic_plus);
                    else
                        expandIcon.setImageResource(R.drawable.ic_minus);
                }
            });
            receiptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time, not read again at tap time.
                    listener.onReceipt(position);
                }
            });
        }
    }

    @Override
    public FeeDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_list_item, parent, false);
        return new FeeDetailHolder(rootView);
    }

    @Override
    public void onBindViewHolder(FeeDetailHolder holder, int position) {

        holder.bind(items, position,listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * listener is stored as final and passed to every bind; bind and getItemCount read items
     * directly.
     */
    public FeeDetailAdapter(ArrayList<OtpResponse.DataNew> items, Context context,ReceiptListener listener) {
        this.listener=listener;
        this.items = items;
        this.context = context;
    }
}
