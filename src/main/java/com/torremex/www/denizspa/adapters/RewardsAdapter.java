/*
 * Binds the user's rewards to list rows showing title, description, image and a valid-until date.
 * Redeemed and expired rewards get a bracketed label appended to the title and their text grayed.
 * As binding reaches the last rows, the owning RewardsListActivity is asked to load more. Items
 * come from the adapter's own list reference, which restart replaces before triggering a rebind.
 * getCount and getItem read that same reference, not the base adapter's storage.
 */
package com.torremex.www.denizspa.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.RewardsListActivity;
import com.torremex.www.denizspa.items.RewardItems;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {
    private Context context;

    private List<RewardItems.RewardModel> items;

    /**
     * Activity that receives loadMore calls when binding nears the end of the list.
     */
    private RewardsListActivity rewardsListActivity;

    /**
     * Swaps the list that getCount, getItem and getView read, then asks the list view to rebind.
     */
    public void restart(List<RewardItems.RewardModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public RewardsAdapter(Context context, int textViewResourceId, List<RewardItems.RewardModel> objects, RewardsListActivity rewardsListActivity) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.rewardsListActivity = rewardsListActivity;
    }

    @Override

    public int getCount() {

        return items.size();

    }


    @Override

    public RewardItems.RewardModel getItem(int position) {

        return items.get(position);

    }

    @Override

    public long getItemId(int position) {

        return position;

    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the row and caches its child views in the tag only when no recycled row is
        // supplied.
        viewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.rewards_items, parent, false);
            holder = new viewHolder();
            holder.TitleReward = convertView.findViewById(R.id.TitleReward);
            holder.RewardDescription = convertView.findViewById(R.id.RewardDescription);
            holder.RewardImage = convertView.findViewById(R.id.RewardImage);
            holder.Date = convertView.findViewById(R.id.Date);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.TitleReward.setText(items.get(position).getTitle());
        holder.RewardDescription.setText(items.get(position).getDescription());


        // The date line is the localized prefix, a space, then the expiry date exactly as the
        // model returns it.
        holder.Date.setText(context.getResources().getString(R.string.validUntil_st) + " " + items.get(position).getExpiryDate());
        // With no image url, any pending Picasso load for this recycled view is cancelled and the
        // image cleared, so an earlier row's picture cannot show up.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.long_place_holder).resize(0, 600).into(holder.RewardImage);
        } else {
            Picasso.get().cancelRequest(holder.RewardImage);
            holder.RewardImage.setImageDrawable(null);
        }
        // Rows are recycled and redeemed or expired rows hide the date or gray the text, so both
        // are reset on every bind.
        holder.Date.setVisibility(View.VISIBLE);
        holder.TitleReward.setTextColor(context.getResources().getColor(R.color.black));
        holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.black));
        holder.Date.setTextColor(context.getResources().getColor(R.color.black));
        // Redeemed is checked first, so an item that is both taken and expired shows only as
        // redeemed, with its date hidden. An expired item keeps its date visible.
        if (items.get(position).getHasTaken()) {
            // The full title with the bracketed label and the bracketed label alone are passed to
            // UtilityHelper.colorized with colorAccent. For a title "Massage" and label L, the
            // text is "Massage (L)" and the label piece is "(L)". The returned span then replaces
            // the plain title.
            Spannable word = UtilityHelper.colorized(items.get(position).getTitle() + " (" + context.getResources().getString(R.string.Redeemed_st) + ")",
                    "(" + context.getResources().getString(R.string.Redeemed_st) + ")", UiConstants.Colors.colorAccent);
            holder.TitleReward.setText(word, TextView.BufferType.SPANNABLE);
            holder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            holder.Date.setTextColor(context.getResources().getColor(R.color.gray));
            holder.Date.setVisibility(View.GONE);
        } else if (items.get(position).getIsExpired()) {
            Spannable word = UtilityHelper.colorized(items.get(position).getTitle() + " (" + context.getResources().getString(R.string.Expired_st) + ")",
                    "(" + context.getResources().getString(R.string.Expired_st) + ")", UiConstants.Colors.colorAccent);
            holder.TitleReward.setText(word, TextView.BufferType.SPANNABLE);
            holder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            holder.Date.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Prefetch trigger. With 10 items, binding position 8 or 9 gives position + 2 >= 10 and
        // calls loadMore. It fires on every such bind, including repeated rebinds of the last
        // rows. With two or fewer items, every row triggers it.
        if ((position + 2) >= getCount()) {
            rewardsListActivity.loadMore();
        }

        return convertView;

    }


    public class viewHolder {

        TextView TitleReward;
        TextView RewardDescription;
        TextView Date;
        ImageView RewardImage;


    }
}
