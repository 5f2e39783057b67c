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

/**
 * Lists basket items with quantity controls. getCount, getItem and getView read the items field,
 * not the list given to the superclass, so rows always follow the list last passed to restart.
 */
public class OrderAdapter extends ArrayAdapter<Basket.BasketItem>
{
    private Context context;
    private List<Basket.BasketItem> items;
    private OnCustomListClicked listener;
    private String options = "";

    public OrderAdapter(Context context, int resourceId, List<Basket.BasketItem> items)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;

    }
    /**
     * Replaces the list reference and redraws. Later clicks look up items by position in this new
     * list.
     */
    public void restart(List<Basket.BasketItem> items)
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
    public Basket.BasketItem getItem(int position) {

        return items.get(position);
    }

    /**
     * The id is only the position, so it does not stay with an item when the list changes.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Rows are recycled, so every view whose text or visibility depends on the item is set on each
     * bind. Click handlers are attached again each time so they capture this bind's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        viewHolder View;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items, parent, false);

            View = new viewHolder();

            View.title = convertView.findViewById(R.id.title);
            View.price = convertView.findViewById(R.id.price);
            View.delete = convertView.findViewById(R.id.delete);
            View.image = convertView.findViewById(R.id.image);
            View.addOnes = convertView.findViewById(R.id.addOnes);
            View.separatorView = convertView.findViewById(R.id.separatorView);
            View.specialInstructions=convertView.findViewById(R.id.specialInstructions);
            View.itemWeight = convertView.findViewById(R.id.itemWeight);
            View.quantityLayout=convertView.findViewById(R.id.quantityLayout);
            View.quantityPlay=convertView.findViewById(R.id.quantityPlay);
            View.Plus=convertView.findViewById(R.id.Plus);
            View.Minus=convertView.findViewById(R.id.Minus);
            View.giftedTextView = convertView.findViewById(R.id.giftedTextView);
            View.giftedSeparatorView = convertView.findViewById(R.id.giftedSeparatorView);
            View.reserveTextView = convertView.findViewById(R.id.reserveTextView);
            View.reserveSeparatorView = convertView.findViewById(R.id.reserveSeparatorView);



            // The holder is stored on the row's tag so that a recycled row skips the findViewById
            // lookups.
            convertView.setTag(View);

        } else {
            View = (viewHolder) convertView.getTag();
        }


        View.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));

        // Shows the unit text, a space, then the total passed to UtilityHelper.round with 2
        // decimals.
        View.price.setText(items.get(position).getItemPriceUnit()+" "+ UtilityHelper.round(items.get(position).getItemTotalPrice(),2));



        if (items.get(position).getItemURL() != null && !items.get(position).getItemURL().isEmpty()) {
            Picasso.get().load(items.get(position).getItemURL()).resize(300,300).transform(new CircleTransform())
                   .into(View.image);
        } else {
            Picasso.get().cancelRequest(View.image);
            View.image.setImageDrawable(null);
        }

        UtilityHelper.ChangeIconColor(View.delete,context.getResources().getDrawable
                (R.drawable.delete_order), Color.parseColor("#585555"));

        // matches("") is true only for the empty string. A null instruction would throw here, so
        // an item with no instructions must carry "".
        if (!items.get(position).getItemInstructions().matches("")){

            String specialInstruction = context.getResources().getString(R.string.orderSpecialInstructions_st,
                    items.get(position).getItemInstructions());

            View.specialInstructions.setText(specialInstruction);
            View.specialInstructions.setVisibility(TextView.VISIBLE);
        }
        else
            View.specialInstructions.setVisibility(TextView.GONE);




        if (items.get(position).getHasOptions())
        {
            options = "";
            // Each name is followed by " , " and the last two characters are cut below. Options
            // "A" and "B" give "A , B , ", which becomes "A , B ". An empty option list leaves ""
            // and falls into the hidden branch.
            for (int j=0;j <items.get(position).getItemOptions().size();j++)
            {
                options = options + items.get(position).getItemOptions().get(j).getOptionName()+ " , ";
            }

            if (options.length() > 2) {

                options = options.substring(0, options.length() - 2);
                View.addOnes.setText(options);
                View.addOnes.setVisibility(TextView.VISIBLE);
                View.separatorView.setVisibility(TextView.VISIBLE);
            }
            else
            {
                View.addOnes.setVisibility(TextView.GONE);
                View.separatorView.setVisibility(TextView.GONE);
            }

        }
        else
        {
            View.addOnes.setVisibility(TextView.GONE);
            View.separatorView.setVisibility(TextView.GONE);
        }






        // A price name is appended in braces, e.g. "Tea {Large}".
        if (items.get(position).getItemPriceName()!= null)
        {
            View.title.setText(items.get(position).getItemName() + " {" + items.get(position).getItemPriceName() + "}");
        }
        else
        {
            View.title.setText(items.get(position).getItemName());
        }


        // A weight of zero means none. Otherwise the line shows the weight, a slash and the weight
        // name.
        if (items.get(position).getItemWeight() != 0){
            View.itemWeight.setVisibility(TextView.VISIBLE);
            View.itemWeight.setText(items.get(position).getItemWeight() +"/"+ items.get(position).getItemWeightName());
        }
        else{
            View.itemWeight.setVisibility(TextView.GONE);
        }




        // Hidden first so that a recycled row which showed a gift line does not keep it.
        View.giftedTextView.setVisibility(TextView.GONE);
        View.giftedSeparatorView.setVisibility(TextView.GONE);

        Log.e("ForSelf", items.get(position).getForSelf() + "");

        if (!items.get(position).getForSelf()){
            View.giftedTextView.setVisibility(TextView.VISIBLE);
            View.giftedSeparatorView.setVisibility(TextView.VISIBLE);

            String giftedFor = context.getResources()
                    .getString(R.string.GiftedFor_st,items.get(position).getGiftedMobileNumber());

            View.giftedTextView.setText(giftedFor);
        }



        // The same reset as the gift line. An empty reservation string hides the line; a null one
        // would throw in matches.
        View.reserveTextView.setVisibility(TextView.GONE);
        View.reserveSeparatorView.setVisibility(TextView.GONE);

        if (!items.get(position).getReserveDateTime().matches("")){
            View.reserveTextView.setVisibility(TextView.VISIBLE);
            View.reserveSeparatorView.setVisibility(TextView.VISIBLE);

            String giftedFor = context.getResources()
                    .getString(R.string.ReservedAt_st, items.get(position).getReserveDateTime());

            View.reserveTextView.setText(giftedFor);
        }






        // The adapter never changes the quantity itself; it only offers the new value to the
        // listener. Plus stops at 29: from 29 the next value is 30 and the tap is ignored.
        View.Plus.setOnClickListener(new View.OnClickListener() {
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


        // Minus stops at 1: from 1 the next value is 0 and the tap is ignored. Both handlers check
        // both bounds, so only quantities from 1 to 29 reach the listener.
        View.Minus.setOnClickListener(new View.OnClickListener() {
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


        View.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.OnClickProductImage(v,position);
            }
        });

        View.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null )
                    listener.OnClickDeleteFromBasket(position);
            }
        });







        return convertView;
    }

    /**
     * Each callback receives the row position captured when the row was last bound.
     */
    public interface OnCustomListClicked
    {
        void OnClickProductImage(View view, int position);
        void OnClickDeleteFromBasket(int position);
        void onClickChangeQuantity(int position, int quantity);


    }
    /**
     * Holds one row's child views.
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
