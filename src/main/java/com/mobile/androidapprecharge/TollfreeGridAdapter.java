/*
 * Shows OperatorItem rows in the given layout: name and number as text, and the logo image loaded
 * by Picasso from the item's logo string. getCount, getItem and getView all read the list held in
 * items, so after updateData clicks and drawing refer to the same rows.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umnagrcmulticoi.app.R;

import java.util.ArrayList;

public class TollfreeGridAdapter extends ArrayAdapter<OperatorItem> {
    private int layoutResId;
    private ArrayList<OperatorItem> items;

    public TollfreeGridAdapter(Context mContext, int layoutResourceId, ArrayList<OperatorItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResId = layoutResourceId;
        this.items = mGridData;
    }

    public void updateData(ArrayList<OperatorItem> mGridData) {
        this.items = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reads items rather than the adapter's first list, so after updateData a position maps to the
     * row actually shown.
     */
    @Override
    public OperatorItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when offered and inflates only for new ones, not attaching it,
        // since the parent adds it.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        OperatorItem item = items.get(position);
        ((TextView) row.findViewById(R.id.tvName)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvNumber)).setText(item.getNumber());
        // progress_animation shows while loading and nopreview when the load fails; loading into a
        // reused ImageView replaces that view's earlier request, so a recycled row does not end up
        // with an older logo.
        Picasso.get().load(item.getLogo()).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview)
                .into((ImageView) row.findViewById(R.id.imgLogo));
        return row;
    }
}
