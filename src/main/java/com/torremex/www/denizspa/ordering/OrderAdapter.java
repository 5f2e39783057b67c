/*
 * Binds basket entries to list rows, one order_items layout per entry, and sends taps on a row to
 * a single OnCustomListClicked listener. getView inflates a row once, keeps its child views in a
 * viewHolder stored as the row's tag, and on every bind rewrites text, image and visibility from
 * the entry at that position. The quantity buttons never change an entry themselves: they compute
 * the requested quantity, check it against a 1 to 29 range and hand it to the listener. New data
 * comes in through restart, which swaps the list that getCount, getItem and getView read and
 * redraws the rows.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.Basket;
import com.torremex.www.denizspa.utils.CircleTransform;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Basket.BasketItem>
{
    private Context context;
    /**
     * List read by getCount, getItem and getView. restart replaces this reference, while the list
     * given to the superclass constructor stays the one passed at construction.
     */
    private List<Basket.BasketItem> items;
    private OnCustomListClicked listener;
    /**
     * Scratch buffer for the comma-joined option names. It is shared by all rows and reset before
     * each use in getView, so it only ever holds the text of the last row that had options.
     */
    private String options = "";

    public OrderAdapter(Context context, int resourceId, List<Basket.BasketItem> items)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;

    }
    /**
     * Takes the new list as the adapter's data and asks the attached list view to rebind its
     * visible rows from it.
     */
    public void restart(List<Basket.BasketItem> items)
    {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * The listener may stay null. Every click handler checks for null and then does nothing.
     */
    public void setListener(OnCustomListClicked listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Basket.BasketItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the position itself, so an entry's id changes when earlier entries are
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        viewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once. Otherwise the holder saved with setTag is reused, which is
        // why every view below is set or hidden on each bind, to clear values left over from an
        // earlier row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items, parent, false);

            holder = new viewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.price = convertView.findViewById(R.id.price);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions=convertView.findViewById(R.id.specialInstructions);
            holder.itemWeight = convertView.findViewById(R.id.itemWeight);
            holder.quantityLayout=convertView.findViewById(R.id.quantityLayout);
            holder.quantityPlay=convertView.findViewById(R.id.quantityPlay);
            holder.Plus=convertView.findViewById(R.id.Plus);
            holder.Minus=convertView.findViewById(R.id.Minus);
            holder.giftedTextView = convertView.findViewById(R.id.giftedTextView);
            holder.giftedSeparatorView = convertView.findViewById(R.id.giftedSeparatorView);
            holder.reserveTextView = convertView.findViewById(R.id.reserveTextView);
            holder.reserveSeparatorView = convertView.findViewById(R.id.reserveSeparatorView);



            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
        }


        holder.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));

        // The price text is the unit label, a space, then the entry's total price rounded by
        // UtilityHelper.round with 2 as the precision argument.
        holder.price.setText(items.get(position).getItemPriceUnit()+" "+ UtilityHelper.round(items.get(position).getItemTotalPrice(),2));



        // A row without an image URL cancels any Picasso load still pending for this recycled
        // ImageView and clears it. That way an image meant for a previous row cannot arrive late
        // or stay visible.
        if (items.get(position).getItemURL() != null && !items.get(position).getItemURL().isEmpty()) {
            Picasso.get().load(items.get(position).getItemURL()).resize(300,300).transform(new CircleTransform())
                   .into(holder.image);
        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        UtilityHelper.ChangeIconColor(holder.delete,context.getResources().getDrawable
                (R.drawable.delete_order), Color.parseColor("#585555"));

        // matches("") is true only for the empty string, so any non-empty instruction is inserted
        // into the localized format string and shown.
        if (!items.get(position).getItemInstructions().matches("")){

            String specialInstruction = context.getResources().getString(R.string.orderSpecialInstructions_st,
                    items.get(position).getItemInstructions());

            holder.specialInstructions.setText(specialInstruction);
            holder.specialInstructions.setVisibility(TextView.VISIBLE);
        }
        else
            holder.specialInstructions.setVisibility(TextView.GONE);




        if (items.get(position).getHasOptions())
        {
            // Each name is followed by " , ". For example, options named A and B build "A , B , ",
            // and cutting the last two characters leaves "A , B ".
            options = "";
            for (int j=0;j <items.get(position).getItemOptions().size();j++)
            {
                options = options + items.get(position).getItemOptions().get(j).getOptionName()+ " , ";
            }

            // A length above 2 means at least one name was added. With an empty option list the
            // text stays empty, and the add-ons text and its separator are hidden.
            if (options.length() > 2) {

                options = options.substring(0, options.length() - 2);
                holder.addOnes.setText(options);
                holder.addOnes.setVisibility(TextView.VISIBLE);
                holder.separatorView.setVisibility(TextView.VISIBLE);
            }
            else
            {
                holder.addOnes.setVisibility(TextView.GONE);
                holder.separatorView.setVisibility(TextView.GONE);
            }

        }
        else
        {
            holder.addOnes.setVisibility(TextView.GONE);
            holder.separatorView.setVisibility(TextView.GONE);
        }






        // When a price name is present it is appended in braces. For example, name Tea with price
        // name Large gives "Tea {Large}".
        if (items.get(position).getItemPriceName()!= null)
        {
            holder.title.setText(items.get(position).getItemName() + " {" + items.get(position).getItemPriceName() + "}");
        }
        else
        {
            holder.title.setText(items.get(position).getItemName());
        }


        // A zero weight hides the line. Any other value is shown as the weight, a slash, then the
        // weight name.
        if (items.get(position).getItemWeight() != 0){
            holder.itemWeight.setVisibility(TextView.VISIBLE);
            holder.itemWeight.setText(items.get(position).getItemWeight() +"/"+ items.get(position).getItemWeightName());
        }
        else{
            holder.itemWeight.setVisibility(TextView.GONE);
        }




        // Gift views are hidden first so that a recycled row from a gifted entry does not keep
        // them. They are shown again only for entries not bought for self.
        holder.giftedTextView.setVisibility(TextView.GONE);
        holder.giftedSeparatorView.setVisibility(TextView.GONE);

        Log.e("ForSelf", items.get(position).getForSelf() + "");

        if (!items.get(position).getForSelf()){
            holder.giftedTextView.setVisibility(TextView.VISIBLE);
            holder.giftedSeparatorView.setVisibility(TextView.VISIBLE);

            String giftedFor = context.getResources()
                    .getString(R.string.GiftedFor_st,items.get(position).getGiftedMobileNumber());

            holder.giftedTextView.setText(giftedFor);
        }



        // The reservation views are reset the same way and shown only when the entry's reserve
        // date-time string is non-empty.
        holder.reserveTextView.setVisibility(TextView.GONE);
        holder.reserveSeparatorView.setVisibility(TextView.GONE);

        if (!items.get(position).getReserveDateTime().matches("")){
            holder.reserveTextView.setVisibility(TextView.VISIBLE);
            holder.reserveSeparatorView.setVisibility(TextView.VISIBLE);

            String giftedFor = context.getResources()
                    .getString(R.string.ReservedAt_st, items.get(position).getReserveDateTime());

            holder.reserveTextView.setText(giftedFor);
        }






        // The request is one above the bound entry's quantity. For example, 28 becomes 29 and is
        // sent, while 29 becomes 30 and is dropped, so 29 is the highest value ever requested. The
        // number on screen changes only after new data is bound.
        holder.Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quantity = items.get(position).getItemQuantity();

                quantity = quantity + 1 ;

                if (quantity >= 30)
                {
                    return;
                }
                if (quantity < 1)
                {
                    return;
                }


                if (listener != null )
                    listener.onClickChangeQuantity(position,quantity);



            }
        });


        // The request is one below the current quantity. For example, 2 becomes 1 and is sent,
        // while 1 becomes 0 and is dropped, so this button never asks for less than 1.
        holder.Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int quantity = items.get(position).getItemQuantity();

                quantity = quantity - 1;

                if (quantity >= 30)
                {
                    return;
                }
                if (quantity < 1)
                {
                    return;
                }


                if (listener != null )
                    listener.onClickChangeQuantity(position,quantity);



            }
        });


        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.OnClickProductImage(v,position);
            }
        });

        // Deletion is left entirely to the listener, which receives the position in the list
        // currently bound.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.OnClickDeleteFromBasket(position);
            }
        });







        return convertView;
    }

    /**
     * Callbacks receive the adapter position, which indexes the list last given to the constructor
     * or to restart.
     */
    public interface OnCustomListClicked
    {
        void OnClickProductImage(View view, int position);
        void OnClickDeleteFromBasket(int position);
        void onClickChangeQuantity(int position, int quantity);


    }
    /**
     * Holds the child views of one inflated row, stored as the row's tag so that findViewById runs
     * only when the row is first inflated.
     */
    public class viewHolder{

        TextView title;
        TextView price;
        ImageView delete;
        ImageView image;
        TextView addOnes;
        View separatorView;
        TextView specialInstructions;
        TextView itemWeight;
        LinearLayout quantityLayout;
        TextView quantityPlay;
        TextView Plus;
        TextView Minus;
        TextView giftedTextView;
        View giftedSeparatorView;
        TextView reserveTextView;
        View reserveSeparatorView;



    }
}
