/*
 * Wraps another RecyclerView adapter and inserts title rows between its items. setHeaders sorts
 * the header items, turns each sort key into a display position in the combined list, and stores
 * the items in a SparseArray keyed by that position. The other methods use that array to tell
 * headers from wrapped rows and to map positions back through toInnerPosition. An observer on the
 * wrapped adapter turns each of its changes into a full refresh and records whether it has items.
 * While the wrapped adapter is empty, no rows are shown, not even headers.
 */
package in.ac.mimetia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private int headerLayout;
    private int headerTextId;
    private RecyclerView.Adapter wrappedAdapter;
    private SparseArray<HeaderItem> headers = new SparseArray<>();

    /**
     * Starts as true, so headers and rows show before the wrapped adapter reports any change.
     */
    private boolean hasItems = true;

    private final Context context;


    public SectionHeaderAdapter(Context context, int headerLayout, int headerTextId, RecyclerView.Adapter adapter) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = adapter;
        this.context = context;
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // A range change moves the headers too, so it is handed on as a full change.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
    }


    // View type 0 is a header; the wrapped adapter's view types are shifted by one.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(headerLayout, parent, false);

            return new HeaderViewHolder(v, headerTextId);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((HeaderViewHolder) holder).titleView.setText(headers.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toInnerPosition(position));
        }
    }


    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ?
                0 : wrappedAdapter.getItemViewType(toInnerPosition(position)) + 1;
    }

    /**
     * The array passed in is sorted in place. A header's sortKey is the inner position it goes
     * before, and each earlier header pushes it one place further. For example, keys 0 and 3
     * become display positions 0 and 4, because the first header moves inner item 3 to outer
     * position 4. Two headers with the same key land on consecutive positions before that item.
     * Positions rise as the loop goes, so append keeps the SparseArray in key order.
     */
    public void setHeaders(HeaderItem[] headerItems) {

        headers.clear();

        Arrays.sort(headerItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareHeaders((HeaderItem) o1, (HeaderItem) o2);
            }

            public int compareHeaders(HeaderItem o1, HeaderItem o2) {
                return (o1.sortKey == o2.sortKey)
                        ? 0
                        : ((o1.sortKey < o2.sortKey) ? -1 : 1);
            }
        });

        int offset = 0;
        for (HeaderItem item : headerItems) {
            item.displayPosition = item.sortKey + offset;
            headers.append(item.displayPosition, item);
            ++offset;
        }

        notifyDataSetChanged();

    }

    // Maps a list position to the wrapped adapter's position by skipping the headers before it.
    public int toInnerPosition(int outerPosition) {
        if (isHeaderPosition(outerPosition)) {
            return RecyclerView.NO_POSITION;
        }
        // This local counter hides the field of the same name. It goes down by one for each header
        // at or before outerPosition, so adding it subtracts those headers. With headers at 0 and
        // 4, outer position 5 gives 5 - 2 = 3. The early break relies on valueAt returning headers
        // in rising display order.
        int headers = 0;
        for (int i = 0; i < this.headers.size(); ++i) {
            if (this.headers.valueAt(i).displayPosition > outerPosition) {
                break;
            }
            --headers;
        }

        return outerPosition + headers;
    }

    public boolean isHeaderPosition(int position) {
        return headers.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in the array. Wrapped
        // rows use their adapter's own ids.
        return isHeaderPosition(position)
                ? (Integer.MAX_VALUE - headers.indexOfKey(position))
                : (wrappedAdapter.getItemId(toInnerPosition(position)));
    }


    @Override
    public int getItemCount() {
        return hasItems ? (wrappedAdapter.getItemCount() + headers.size()) : 0;
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View itemView, int headerTextId) {
            super(itemView);
            titleView = itemView.findViewById(headerTextId);
        }
    }

    public static class HeaderItem {
        int sortKey;
        int displayPosition;
        CharSequence title;

        public HeaderItem(int sortKey, CharSequence title) {
            this.sortKey = sortKey;
            this.title = title;
        }
    }
}
