/*
 * Lists the user's points history on the shared list screen. Only page "1" is requested, and only
 * when Dialogs.isConnectedDialog returns true. Each entry becomes one row: its description as the
 * title, and under it the formatted points change and the date from DateHelper.setCorrectDate,
 * separated by two spaces.
 */
package com.torremex.www.denizspa;

import android.os.Bundle;
import android.view.View;

import com.torremex.www.denizspa.items.MyPointsItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's points history: what added points and what took them.
 */
public class MyPoints extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListScreen(R.string.MyPoints_st);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Only the first page is asked for; no later page is ever requested here.
            RetrofitClient.getInstance(this).getAPIWorker().getUserBalanceHistory("1", GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<MyPointsItems>(this, progressBar) {
                @Override
                public void onSucceeded(MyPointsItems body) {
                    List<String[]> rows = new ArrayList<>();
                    for (MyPointsItems.Entry entry : body.getData()) {
                        // The PointsChange_st resource formats the points value, and the creation
                        // date follows after two spaces.
                        rows.add(new String[]{entry.getDescription(), getString(R.string.PointsChange_st, entry.getPoints())
                                + "  " + DateHelper.setCorrectDate(entry.getCreationDate())});
                    }
                    // An empty history shows emptyText instead of rows.
                    showRows(listview, emptyText, rows);
                }
            });
        }
    }
}
