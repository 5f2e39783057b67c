/*
 * Lists a user's past orders, one order_history_items row per order, showing its number, creation
 * date, an optional scheduled delivery date and a status icon with a label. getView maps the
 * numeric status id to a drawable and a string, and shows the rate action only for a closed order
 * that has not been rated. Taps on the view, rate and reorder areas go to an OnCustomListClicked
 * listener along with the position. Binding either of the last two rows calls loadMore on the
 * owning OrderHistory, and new data is applied through restart.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.OrderHistoryItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel>
{
    private Context context;
    private List<OrderHistoryItems.UserOrderModel> items;
    private OnCustomListClicked listener;
    /**
     * The owning screen, held only so that loadMore can be called when the end of the list is
     * bound.
     */
    private OrderHistory orderHistory;

    public OrderHistoryAdapter(Context context, int resourceId, List<OrderHistoryItems.UserOrderModel> items,OrderHistory orderHistory)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.orderHistory = orderHistory;

    }
    /**
     * Swaps the list that getCount, getItem and getView read, then redraws the visible rows.
     */
    public void restart(List<OrderHistoryItems.UserOrderModel> items)
    {

        this.items = items;


        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public OrderHistoryItems.UserOrderModel getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        viewHolder holder;
        // Rows are inflated once and reused through the holder stored as their tag. Every view
        // below is therefore set or hidden on each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_history_items, parent, false);

            holder = new viewHolder();

            holder.OrderIdTxt = convertView.findViewById(R.id.OrderIdTxt);
            holder.DateTxt = convertView.findViewById(R.id.DateTxt);
            holder.DeliveryDateTxt = convertView.findViewById(R.id.DeliveryDateTxt);
            holder.orderStatusTxt = convertView.findViewById(R.id.orderStatusTxt);
            holder.image = convertView.findViewById(R.id.image);
            holder.ViewOrderLayout = convertView.findViewById(R.id.ViewOrderLayout);
            holder.RateOrderLayout = convertView.findViewById(R.id.RateOrderLayout);
            holder.ReOrderLayout = convertView.findViewById(R.id.ReOrderLayout);


            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
        }


        // The order number label and the id are joined with a space, while the creation date is
        // filled into a localized format string.
        holder.OrderIdTxt.setText(context.getResources().getString(R.string.OrderNumber_st)+" "+items.get(position).getId());
        holder.DateTxt.setText(context.getResources().getString(R.string.CreationDate_st,items.get(position).getCreationDate()));

        //########### Delivery Order ##########
        if(items.get(position).getIsScheduled()) {
            // The delivery date line is shown only for scheduled orders and hidden otherwise.
            holder.DeliveryDateTxt.setText(context.getResources().getString(R.string.DeliveryDate_st,items.get(position).getDeliveryDate()));
            holder.DeliveryDateTxt.setVisibility(TextView.VISIBLE);
        }
        else{
            holder.DeliveryDateTxt.setVisibility(TextView.GONE);
        }


        //########### Order Status #########
        holder.RateOrderLayout.setVisibility(LinearLayout.GONE);
        // Both optional action areas are hidden before the switch, so only a case that shows one
        // can make it visible on a recycled row.
        holder.ReOrderLayout.setVisibility(LinearLayout.GONE);
        // Each status id from 0 to 6, plus 10, picks its own icon and label, loaded into the
        // ImageView through Picasso from a drawable resource.
        switch (items.get(position).getStatusID()) {

            case 0:
                Picasso.get().load(R.drawable.pending_payment).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.PendingForPayment));
                break;

            case 1:

                Picasso.get().load(R.drawable.pending_for_review).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.PendingForReview_st));
                break;

            case 2:
                Picasso.get().load(R.drawable.approved).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.Approved_st));
                break;

            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderInKitchen_st));
                break;

            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderReadyForDelivery_st));
                break;

            case 5:
                Picasso.get().load(R.drawable.canceled).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsCanceled_st));
                break;

            case 6:
                // Rating is offered only for status 6, and only while the order is not yet rated.
                if (!items.get(position).getIsRated())
                {
                    holder.RateOrderLayout.setVisibility(LinearLayout.VISIBLE);
                }
                Picasso.get().load(R.drawable.closed).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsClosed_st));
                break;

            // for failed transactions
            case 10:
                // Status 10 reuses the pending-payment icon but shows the failed-payment text.
                Picasso.get().load(R.drawable.pending_payment).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.FailedPayment));
                break;
        }


        //########### Click Listeners #########
        holder.ViewOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three handlers capture the position bound in this call and do nothing while
                // no listener is set.
                if (listener != null )
                    listener.OnClickViewOrder(position);
            }
        });

        holder.RateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.OnClickRateOrder(position);
            }
        });

        holder.ReOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.onClickReorder(position);
            }
        });

        // The check fires for the last two positions. For example, with 20 orders, binding
        // position 18 gives 20 >= 20 and calls loadMore, while position 17 gives 19 and does not.
        // It runs on every such bind, including repeated ones.
        if((position+2) >= getCount())
            orderHistory.loadMore();

        return convertView;
    }

    /**
     * Each callback receives a position into the list last given to the constructor or to restart.
     */
    public interface OnCustomListClicked
    {

        void OnClickViewOrder(int position);
        void OnClickRateOrder(int position);
        void onClickReorder(int position);


    }
    /**
     * Holds the child views of one history row, stored as the row's tag so that lookups happen
     * only when the row is inflated.
     */
    public class viewHolder{

        TextView OrderIdTxt;
        TextView DateTxt;
        TextView DeliveryDateTxt;
        TextView orderStatusTxt;
        ImageView image;
        LinearLayout ViewOrderLayout;
        LinearLayout RateOrderLayout;
        LinearLayout ReOrderLayout;

    }
}
