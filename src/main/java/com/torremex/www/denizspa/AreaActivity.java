/*
 * Lets the user pick one delivery area of a city. onCreate builds the list screen and asks the
 * server for the areas of the "CityId" extra, but only when Dialogs.isConnectedDialog returns
 * true. The reply goes to show, which turns each area into a row and sets a click handler that
 * hands the picked area back to the caller and closes the screen.
 */
package com.torremex.www.denizspa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torremex.www.denizspa.items.AreaItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a delivery area of the city given as "CityId"; returns "AreaId" and "AreaName".
 */
public class AreaActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListScreen must run before progressBar is touched, because it sets the layout and
        // looks up progressBar, listview and emptyText.
        initListScreen(R.string.Area_st);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getDeliveryAreasByCityId(getIntent().getStringExtra("CityId"),
                    GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<AreaItems>(this, progressBar) {
                @Override
                public void onSucceeded(AreaItems body) {
                    show(body.getData());
                }
            });
        }
    }

    /**
     * areas is final so the click listener can index it. Rows are built in the same order, so a
     * clicked position maps straight to its area.
     */
    private void show(final List<AreaItems.Area> areas) {
        List<String[]> rows = new ArrayList<>();
        for (AreaItems.Area area : areas) {
            // The second cell is empty, so each row shows only the area's name. An empty reply
            // shows emptyText instead.
            rows.add(new String[]{area.getName(), ""});
        }
        showRows(listview, emptyText, rows);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The id is returned as a string, so id 7 comes back as "7".
                result.putExtra("AreaId", "" + areas.get(position).getId());
                result.putExtra("AreaName", areas.get(position).getName());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
