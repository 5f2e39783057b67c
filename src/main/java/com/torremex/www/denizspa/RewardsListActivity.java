/*
 * Lists the user's rewards page by page. loadMore bumps currentPage, requests that page, reformats
 * each expiry date, appends the rewards to one growing list, and then creates or refreshes the
 * adapter. The loading flag blocks overlapping requests, and it stays set after an empty page,
 * which stops all later paging.
 */
package com.torremex.www.denizspa;

import android.os.Bundle;
import android.view.View;

import com.torremex.www.denizspa.adapters.RewardsAdapter;
import com.torremex.www.denizspa.items.RewardItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards the user was given, page by page: RewardsAdapter asks for the next page near the
 * end of the list, until a page comes back empty.
 */
public class RewardsListActivity extends BaseListActivity {

    /**
     * The adapter is created with the first non-empty page and reused after that.
     */
    private RewardsAdapter adapter;
    /**
     * rewards collects every page in arrival order, and the adapter is always given this whole
     * list.
     */
    private final List<RewardItems.RewardModel> rewards = new ArrayList<>();
    /**
     * currentPage starts at 0, so the first loadMore asks for page "1".
     */
    private int currentPage = 0;
    /**
     * True while a page is loading, and for good once an empty page has come.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListScreen(R.string.MyRewards_st);
        if (Dialogs.isConnectedDialog(this, true)) {
            // When offline nothing is requested, and emptyText is not shown.
            loadMore();
        }
    }

    public void loadMore() {
        // This blocks a second request while one is out, and any request after an empty page.
        if (loading) return;
        loading = true;
        // The page number advances before the request, so each call asks for the next page.
        currentPage++;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getRewards("" + currentPage, GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<RewardItems>(this, progressBar) {
            @Override
            public void onSucceeded(RewardItems body) {
                // Only a non-empty page clears loading. If pages 1 and 2 hold rewards and page 3
                // is empty, loading stays true and page 4 is never requested.
                if (body.getRewardModel() != null && body.getRewardModel().size() > 0) {
                    loading = false;
                    for (RewardItems.RewardModel reward : body.getRewardModel()) {
                        // Each expiry date is reformatted once, as it arrives, so pages already in
                        // the list are not formatted again.
                        reward.setExpiryDate(DateHelper.setCorrectDate(reward.getExpiryDate()));
                        rewards.add(reward);
                    }
                    setAdapterList();
                }
                // emptyText shows only when no page has brought any rewards.
                emptyText.setVisibility(rewards.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setAdapterList() {
        if (adapter == null) {
            adapter = new RewardsAdapter(this, R.layout.rewards_items, rewards, this);
            listview.setAdapter(adapter);
        } else {
            // restart receives the whole accumulated list, not just the new page.
            adapter.restart(rewards);
        }
    }
}
