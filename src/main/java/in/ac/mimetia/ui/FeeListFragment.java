/*
 * Provides one tab of the fees screen: it filters general and miscellaneous fees for its section
 * and payment mode and lists them under section headers. newInstance packs both lists as JSON,
 * along with the section number, payment mode, id and token, into the arguments, and onCreateView
 * rebuilds and filters them each time the view is made. Taps come back through onItemClick, which
 * decides the fee type and launches FeeDetails with the extras that activity reads in its
 * onCreate.
 */
package in.ac.mimetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.R;
import in.ac.mimetia.adapter.NoticeAdapter;
import in.ac.mimetia.adapter.SectionHeaderAdapter;
import in.ac.mimetia.service.response.OtpResponse.DataNew;
import in.ac.mimetia.utilities.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeeListFragment extends Fragment implements NoticeAdapter.OnItemClickListener {

    String feeType = "";
    String feeId;
    RecyclerView feeRecyclerView;
    NoticeAdapter feeAdapter;
    /**
     * Rows shown by the adapter: the kept general fees first, then the kept miscellaneous fees.
     */
    ArrayList<DataNew> fees = new ArrayList<>();
    boolean pendingSelection = false;

    public FeeListFragment() {
    }

    /**
     * Both lists are stored as JSON strings and parsed back with Gson in onCreateView.
     */
    public static FeeListFragment newInstance(int sectionNumber, ArrayList<DataNew> list, ArrayList<DataNew> miscList, String id, String token, String paymentMode) {
        FeeListFragment fragment = new FeeListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("payment mode", paymentMode);
        args.putString("list", new Gson().toJson(list));
        args.putString("listMisce", new Gson().toJson(miscList));
        args.putString("id", id);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(DataNew data, String type, int position) {

        // Only fee rows react; this fragment creates its adapter with the type "Fee".
        if (type.equals("Fee")) {

            if (data.getInstallmentCode() != null) { // installment code will not be null for general fees.

                feeType = "general";
                feeId = data.getInstallmentCode();
                // General fees pass their installment list and miscellaneous fees pass the whole
                // item, matching the two ways FeeDetails parses "details".
                openFeeDetails(new Gson().toJson(data.getFeeDetails()), true);
            } else if (data.getMiscellaneousFeeStatus().equalsIgnoreCase("PAID")) {

                // Miscellaneous fees open details only when PAID; tapping a due one does nothing.
                feeType = "miscellaneous";
                feeId = data.getMiscellaneousFeeId();
                openFeeDetails(new Gson().toJson(data), true);

            }
        }
    }

    /**
     * Reads feeType and feeId, so the caller must set both first.
     */
    public void openFeeDetails(String details, boolean receipt) {
        Intent intent = new Intent(getActivity(), FeeDetails.class);
        intent.putExtra("details", details);
        intent.putExtra("code", feeId);
        intent.putExtra("online", receipt);
        intent.putExtra("feeType", feeType);
        intent.putExtra("REDOX", "Fee Details");
        // The id and token are copied through from the arguments set in newInstance.
        intent.putExtra("id", getArguments().getString("id"));
        intent.putExtra("token", getArguments().getString("token"));
        startActivity(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fee_list, container, false);
        feeRecyclerView = rootView.findViewById(R.id.grid);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ArrayList<DataNew> list = new Gson().fromJson(getArguments().getString("list"), new TypeToken<ArrayList<DataNew>>() {
        }.getType());
        // Cleared so that a recreated view doesn't append to the rows kept from the previous one.
        fees.clear();

        for (int i = 0; i < list.size(); i++) {

            // In online modes, section 0 keeps DUE fees, section 1 keeps PAID fees and section 2
            // keeps all of them; in OFFLINE mode only section 0 has rows, and those are the PAID
            // fees.
            if (!getArguments().getString("payment mode").equalsIgnoreCase("OFFLINE")) {
                switch (getArguments().getInt("section_number")) {
                    case 0:
                        if (list.get(i).getFeeStatus().equalsIgnoreCase("DUE"))
                            fees.add(list.get(i));
                        break;
                    case 1:
                        if (list.get(i).getFeeStatus().equalsIgnoreCase("PAID"))
                            fees.add(list.get(i));
                        break;
                    case 2:
                        fees.add(list.get(i));
                        break;
                }
            } else {
                if (getArguments().getInt("section_number") == 0 && list.get(i).getFeeStatus().equalsIgnoreCase("PAID"))
                    fees.add(list.get(i));
            }
        }
        // Index where the miscellaneous rows begin, used for their header; e.g. keeping 3 general
        // fees gives pos 3.
        int pos = fees.size();

        // Miscellaneous fees are filtered by the same rules, but on the miscellaneous status
        // field.
        ArrayList<DataNew> miscList = new Gson().fromJson(getArguments().getString("listMisce"), new TypeToken<ArrayList<DataNew>>() {
        }.getType());

        for (int i = 0; i < miscList.size(); i++) {

            if (!getArguments().getString("payment mode").equalsIgnoreCase("OFFLINE")) {

                switch (getArguments().getInt("section_number")) {
                    case 0:
                        if (miscList.get(i).getMiscellaneousFeeStatus().equalsIgnoreCase("DUE"))
                            fees.add(miscList.get(i));
                        break;
                    case 1:
                        if (miscList.get(i).getMiscellaneousFeeStatus().equalsIgnoreCase("PAID"))
                            fees.add(miscList.get(i));
                        break;
                    case 2:
                        fees.add(miscList.get(i));
                        break;
                }
            } else {
                if (getArguments().getInt("section_number") == 0 && miscList.get(i).getMiscellaneousFeeStatus().equalsIgnoreCase("PAID"))
                    fees.add(miscList.get(i));
            }
        }

        // Headers sit at adapter positions: "General" is always at 0, and "Miscellaneous" is at
        // pos only when at least one miscellaneous fee was kept; e.g. 3 general and 2
        // miscellaneous fees give headers at 0 and 3.
        List<SectionHeaderAdapter.HeaderItem> sections = new ArrayList<SectionHeaderAdapter.HeaderItem>();
        sections.add(new SectionHeaderAdapter.HeaderItem(0, "General"));
        if (fees.size() - pos != 0)
            sections.add(new SectionHeaderAdapter.HeaderItem(pos, "Miscellaneous"));

        feeAdapter = new NoticeAdapter(fees, getActivity(), this, "Fee", manager, feeRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        feeRecyclerView.setLayoutManager(layoutManager);
        feeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        feeRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.gray_divider, null)));
        // Only sizes the array passed to toArray.
        SectionHeaderAdapter.HeaderItem[] dummy = new SectionHeaderAdapter.HeaderItem[sections.size()];
        // Wraps feeAdapter so that section rows from R.layout.sections are inserted at the header
        // positions.
        SectionHeaderAdapter sectionHeaderAdapter = new SectionHeaderAdapter(getActivity(), R.layout.sections, R.id.section_text, feeAdapter);
        sectionHeaderAdapter.setHeaders(sections.toArray(dummy));


        feeRecyclerView.setAdapter(sectionHeaderAdapter);

        return rootView;
    }
}
