/*
 * getData shows either the sign-in layout or the points and list, depending on the session token.
 * It then fetches the current points and passes them to getRewards, which fetches the rewards and
 * builds a RedemptionRewardAdapter with both. The adapter calls OnClickRedeem and OnClickImage
 * with a position into rewards. After a successful redemption, getData runs again, so the points
 * and the list are rebuilt. Each reply checks isAdded before touching views or resources, because
 * the fragment may have been detached while the request was out.
 */
package com.torremex.www.denizspa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torremex.www.denizspa.adapters.RedemptionRewardAdapter;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.RedemptionRewardsModel;
import com.torremex.www.denizspa.items.UserLoyaltyItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.Connectivity;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import java.util.List;
/**
 * Master's Loyalty tab: the user's points and the rewards they can be redeemed for. Signed out, it
 * offers sign-in instead.
 */
public class LoyaltyFragment extends Fragment implements RedemptionRewardAdapter.OnCustomListClicked {

    /**
     * These views are set in onCreateView and stay null before it runs.
     */
    private TextView pointsText;
    private ListView listview;
    private View signInLayout;
    /**
     * rewards holds the list given to the current adapter, and the adapter's positions index it.
     * getRewards replaces it together with the adapter, so the two stay in step.
     */
    private List<RedemptionRewardsModel.Datum> rewards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty, container, false);
        pointsText = view.findViewById(R.id.pointsText);
        listview = view.findViewById(R.id.listview);
        signInLayout = view.findViewById(R.id.signInLayout);
        Button signInButton = view.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.signUpDialog(getActivity());
            }
        });
        // getData runs last, once every view it reads has been looked up.
        getData();
        return view;
    }

    /**
     * Loads the points, then the rewards, which are shaded by whether the points reach them.
     */
    public void getData() {
        // getData is public, so it can be called before onCreateView has set the views. A null
        // pointsText means there is nothing to update yet.
        if (pointsText == null) {
            return;
        }
        // Signed in means a session token is present. The next three lines make the sign-in offer
        // and the points view mutually exclusive.
        boolean signedIn = GlobalConstants.SessionToken != null;
        signInLayout.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        pointsText.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        listview.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // A signed-out user, or a signed-in user with no connection, keeps the layout just set and
        // no request is made.
        if (!signedIn || !Connectivity.isConnected(getActivity())) {
            return;
        }
        RetrofitClient.getInstance(getActivity()).getAPIWorker().getUserLoyaltyData(GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<UserLoyaltyItems>(getActivity(), null) {
            @Override
            public void onSucceeded(UserLoyaltyItems body) {
                // getString and the views are used only while the fragment is attached.
                if (isAdded()) {
                    int points = body.getData().getCurrentPoints();
                    pointsText.setText(getString(R.string.YourPoints_st, points));
                    // Rewards are requested only after the points arrive, so the adapter is never
                    // built without a current count.
                    getRewards(points);
                }
            }
        });
    }

    private void getRewards(final int points) {
        RetrofitClient.getInstance(getActivity()).getAPIWorker().getRedemptionRewards(GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<RedemptionRewardsModel>(getActivity(), null) {
            @Override
            public void onSucceeded(RedemptionRewardsModel body) {
                if (isAdded()) {
                    // The adapter is rebuilt around the new list on every reload, including the
                    // one after a redemption.
                    rewards = body.getData();
                    // A new adapter each time, because it keeps the points it was made with.
                    RedemptionRewardAdapter adapter = new RedemptionRewardAdapter(getActivity(),
                            R.layout.reward_wallet_items, rewards, points);
                    adapter.setListener(LoyaltyFragment.this);
                    listview.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void OnClickRedeem(int position) {
        // The reward id is sent as a string, taken from rewards at the position the adapter
        // reported.
        RetrofitClient.getInstance(getActivity()).getAPIWorker().redeemReward("" + rewards.get(position).getId(),
                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<DefaultResponse>(getActivity(), null) {
            @Override
            public void onSucceeded(DefaultResponse body) {
                if (isAdded()) {
                    UtilityHelper.showToast(getActivity(), getString(R.string.RewardRedeemed_st));
                    // Reloading refetches the points and rebuilds the rewards with the new count.
                    getData();
                }
            }
        });
    }

    @Override
    public void OnClickImage(View view, int position) {
        // Opens the reward's image using the two extras ImageActivity reads.
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra("Title", rewards.get(position).getTitle());
        intent.putExtra("ImageURL", rewards.get(position).getImageUrl());
        startActivity(intent);
    }
}
