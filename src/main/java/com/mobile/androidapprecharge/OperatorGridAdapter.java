/*
 * Builds the rows of a grid of operators, where each row shows a title, a number line and its own
 * nested grid of plans. For every row, getView copies the item's plans into display copies with a
 * rupee prefix and hangs a fresh PlanListAdapter on the nested grid. A tap on a plan goes back to
 * the owning OfferFragment through onPlanSelected. Rows are recycled through a ViewHolder kept in
 * the row's tag, and updateData can swap in a new list later.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import java.util.ArrayList;

public class OperatorGridAdapter extends ArrayAdapter<OperatorItem> {
    /**
     * getView casts this to Activity to get its inflater, so the context passed in must be an
     * Activity.
     */
    private Context context;
    private int layoutResId;
    private ArrayList<OperatorItem> items = new ArrayList<OperatorItem>();
    OfferFragment fragment;

    public OperatorGridAdapter(Context mContext, int layoutResourceId, ArrayList<OperatorItem> mGridData, OfferFragment offerDTHFragment) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResId = layoutResourceId;
        this.context = mContext;
        this.items = mGridData;
        this.fragment = offerDTHFragment;
    }

    /**
     * Replaces only the list that getCount and getView read, then asks the grid to redraw.
     */
    public void updateData(ArrayList<OperatorItem> mGridData) {
        this.items = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated only when the grid has no recycled view to hand over; the
        // looked-up views go into its tag so reused rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.title = row.findViewById(R.id.tvtitle);
            holder.channels = row.findViewById(R.id.tvChannels);
            holder.planGrid = row.findViewById(R.id.gridviewPlan);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final OperatorItem item = items.get(position);
        // Built anew on every bind so a recycled row never keeps the plans of the item it showed
        // before.
        ArrayList<GridItemInner> plans = new ArrayList<>();

        holder.title.setText(Html.fromHtml(item.getTitle()));
        holder.channels.setText(Html.fromHtml(item.getNumber()));
        for (int i = 0; i < item.getPlans().size(); i++) {
            PlanItem plan = new PlanItem();
            plan.setDescription(item.getPlans().get(i).getDescription());
            // Only the display copy gets the prefix: an amount of "199" shows as "₹199", while the
            // click handler still passes "199".
            plan.setAmount("₹" + item.getPlans().get(i).getAmount());
            plans.add(plan);
        }

        final PlanListAdapter listViewAdapter = new PlanListAdapter(context, R.layout.row_dth2_layout, plans);
        holder.planGrid.setAdapter(listViewAdapter);
        listViewAdapter.updateData(plans);

        holder.planGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position in the nested grid matches the index in item.getPlans() because the
                // display list was filled in the same order.
                System.out.println("start-" + item.getPlans().get(i).getAmount());
                fragment.onPlanSelected(item.getPlans().get(i).getAmount());
            }
        });


        return row;
    }

    static class ViewHolder {
        TextView title;
        TextView channels;
        GridView planGrid;
    }
}
