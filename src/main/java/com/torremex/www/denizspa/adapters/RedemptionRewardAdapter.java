/*
 * Binds a list of redeemable rewards to list rows, showing each reward's title, description, point
 * cost and image. A reward that costs more than the user's current points gets a gray redeem
 * button. The adapter keeps its own list reference, which getCount, getItem and getView read
 * instead of the base adapter's storage. restart replaces that reference and asks the list to
 * redraw. Clicks on the redeem button and on the image go to a listener registered through
 * setListener, identified by row position.
 */
package com.torremex.www.denizspa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.RedemptionRewardsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedemptionRewardAdapter extends ArrayAdapter<RedemptionRewardsModel.Datum> {
    private Context context;
    /**
     * Point balance fixed at construction and never changed here; each row compares its reward's
     * cost against it to pick the button background.
     */
    private int CurrentPoints;
    private List<RedemptionRewardsModel.Datum> items;
    private OnCustomListClicked listener;


    /**
     * Replaces the list that every other method reads, then triggers a rebind of the visible rows.
     */
    public void restart(List<RedemptionRewardsModel.Datum> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener) {

        this.listener = listener;
    }

    /**
     * Both callbacks receive the position of the row that was clicked; OnClickImage also receives
     * the clicked image view.
     */
    public interface OnCustomListClicked {

        void OnClickRedeem(int position);

        void OnClickImage(View view, int position);

    }

    public RedemptionRewardAdapter(Context context, int textViewResourceId, List<RedemptionRewardsModel.Datum> objects, int CurrentPoints) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.CurrentPoints = CurrentPoints;
    }

    @Override

    public int getCount() {

        return items.size();

    }


    @Override

    public RedemptionRewardsModel.Datum getItem(int position) {

        return items.get(position);

    }

    @Override

    public long getItemId(int position) {

        return position;

    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its child views are cached in the tag; a recycled row reuses the cached holder.
        viewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.reward_wallet_items, parent, false);
            holder = new viewHolder();
            holder.TitleReward = convertView.findViewById(R.id.TitleReward);
            holder.RewardDescription = convertView.findViewById(R.id.RewardDescription);
            holder.RewardImage = convertView.findViewById(R.id.RewardImage);
            holder.PointsNumber = convertView.findViewById(R.id.PointsNumber);
            holder.rewardRedeemButton = convertView.findViewById(R.id.rewardRedeemButton);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.TitleReward.setText(items.get(position).getTitle());
        holder.RewardDescription.setText(items.get(position).getDescription());
        holder.PointsNumber.setText(items.get(position).getNumberOfPoints() + " " + context.getResources().getString(R.string.Points2_st));

        // With no image url, any pending load still aimed at this recycled ImageView is cancelled
        // and the image is cleared, so a previous row's picture cannot appear here.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            // resize(0, 600) scales the image to a height of 600 pixels, and the width of 0 lets
            // Picasso keep the aspect ratio.
            Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.long_place_holder).resize(0, 600).into(holder.RewardImage);
        } else {
            Picasso.get().cancelRequest(holder.RewardImage);
            holder.RewardImage.setImageDrawable(null);
        }

        // Only a cost strictly greater than the balance grays the button: a 500 point reward
        // against a balance of 500 keeps the normal background. The button's click listener is set
        // either way.
        if(items.get(position).getNumberOfPoints()>CurrentPoints){
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_gray);
        }else {
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_button);

        }
        // Listeners are set again on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.rewardRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickRedeem(position);
            }
        });

        holder.RewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnClickImage(view, position);
                }
            }
        });


        return convertView;

    }


    public class viewHolder {

        TextView TitleReward;
        TextView RewardDescription;
        TextView PointsNumber;
        ImageView RewardImage;
        Button rewardRedeemButton;
    }
}
