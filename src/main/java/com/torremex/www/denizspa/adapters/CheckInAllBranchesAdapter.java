package com.torremex.www.denizspa.adapters;

import android.content.Context;

import com.torremex.www.denizspa.items.BranchesLocation;

import java.util.List;

/**
 * All the branches, when the server lets the user check in at any of them; rows as CheckInAdapter.
 */
public class CheckInAllBranchesAdapter extends CheckInAdapter {

    public CheckInAllBranchesAdapter(Context context, int resource, List<BranchesLocation.Branch> items) {
        super(context, resource, items);
    }
}
