package com.torremex.www.denizspa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torremex.www.denizspa.adapters.RewardsAdapter;
import com.torremex.www.denizspa.items.RewardItems;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rewards the user was given, page by page: RewardsAdapter asks for the next page near the
 * end of the list, until a page comes back empty.
 */
public class RewardsListActivity extends BaseBlackActivity {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RewardsAdapter adapter;
    private final List<RewardItems.RewardModel> rewards = new ArrayList<>();
    private int currentPage = 0;
    /**
     * True while a page is loading, and for good once an empty page has come.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initBackToolBar(R.string.MyRewards_st);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        if (Dialogs.isConnectedDialog(this, true)) {
            loadMore();
        }
    }

    public void loadMore() {
        if (loading) return;
        loading = true;
        currentPage++;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getRewards("" + currentPage, GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new Callback<RewardItems>() {
            @Override
            public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(RewardsListActivity.this));
                } else if (!response.body().getIsSucceeded()) {
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(RewardsListActivity.this),
                            response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                } else if (response.body().getRewardModel() != null && response.body().getRewardModel().size() > 0) {
                    loading = false;
                    for (RewardItems.RewardModel reward : response.body().getRewardModel()) {
                        reward.setExpiryDate(DateHelper.setCorrectDate(reward.getExpiryDate()));
                        rewards.add(reward);
                    }
                    setAdapterList();
                }
                emptyText.setVisibility(rewards.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<RewardItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setAdapterList() {
        if (adapter == null) {
            adapter = new RewardsAdapter(this, R.layout.rewards_items, rewards, this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(rewards);
        }
    }
}
