/*
 * Shows GridItemInner rows, putting description and amount into tvDescription and tvAmount of the
 * given row layout. getCount and getView read the list held in items, which updateData can replace
 * before the view is redrawn.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import java.util.ArrayList;

public class PlanListAdapter extends ArrayAdapter<GridItemInner> {
    private int layoutResId;
    private ArrayList<GridItemInner> items;

    public PlanListAdapter(Context mContext, int layoutResourceId, ArrayList<GridItemInner> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResId = layoutResourceId;
        this.items = mGridData;
    }

    /**
     * Replaces the list reference and redraws; passing the same list after adding to it is enough
     * to show the new rows.
     */
    public void updateData(ArrayList<GridItemInner> mGridData) {
        this.items = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates only otherwise; attachToRoot
        // is false because the ListView adds the row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        // position runs from 0 to getCount() - 1, so it always indexes the current items list.
        GridItemInner item = items.get(position);
        ((TextView) row.findViewById(R.id.tvDescription)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.tvAmount)).setText(item.getAmount());
        return row;
    }
}
