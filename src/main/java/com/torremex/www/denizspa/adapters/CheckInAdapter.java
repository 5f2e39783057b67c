/*
 * Shows branches as rows of name, address and distance, each row inflated from the given layout
 * resource unless the list view hands back one to reuse. The adapter keeps its own list reference.
 * restart swaps that list and redraws. getCount, getItem and getView all read this reference
 * rather than the list given to ArrayAdapter, so all three stay in step after a restart.
 */
package com.torremex.www.denizspa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.BranchesLocation;

import java.util.List;

/**
 * The branches within check-in range: name, address and distance.
 */
public class CheckInAdapter extends ArrayAdapter<BranchesLocation.Branch> {

    private Context context;
    private int resource;
    private List<BranchesLocation.Branch> items;

    public CheckInAdapter(Context context, int resource, List<BranchesLocation.Branch> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    /**
     * Only this class's reference changes here. ArrayAdapter still holds the first list, so every
     * row must be read through the overrides in this class.
     */
    public void restart(List<BranchesLocation.Branch> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocation.Branch getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its three texts are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.branchName)).setText(items.get(position).getName());
        ((TextView) convertView.findViewById(R.id.branchAddress)).setText(items.get(position).getAddress());
        ((TextView) convertView.findViewById(R.id.branchDistance)).setText(
                context.getString(R.string.DistanceKm_st, items.get(position).getDistance()));
        // The distance text comes from DistanceKm_st, formatted with the branch's getDistance
        // value.
        return convertView;
    }
}
