/*
 * Fills read-only rows describing the items of one placed order, using the order_details_items
 * layout. The constructor caches the localized gift prefix, its length and one accent-color span,
 * which getView uses to highlight the receiver number. The OrderDetailItems object supplies the
 * currency shown beside each price. getView reuses inflated rows through a viewHolder tag and, on
 * every bind, sets or hides each field: price, quantity, image, instructions, options, weight,
 * reservation date and gift receiver. The only action a row offers is opening the phone dialer for
 * a gift receiver.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.OrderDetailItems;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailItems.OrderItems>
{
    private Context context;
    private List<OrderDetailItems.OrderItems> items;
    /**
     * Order-level data. Only its currency abbreviation is read here, so restart takes it together
     * with the item list to keep the two in step.
     */
    private OrderDetailItems orderDetailItems;
    private String giftFor;
    /**
     * Length of the gift prefix, used as the start offset of both spans laid over the receiver
     * number.
     */
    private int giftStringLength;
    /**
     * One accent foreground span, created once and applied to each receiver text that is built.
     */
    private ForegroundColorSpan fcs;

    public OrderDetailsAdapter(Context context, int resourceId, List<OrderDetailItems.OrderItems> items,OrderDetailItems orderDetailItems)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.orderDetailItems = orderDetailItems;

        giftFor = context.getResources().getString(R.string.GiftedTo_st);

        giftStringLength = giftFor.length();

        fcs = new ForegroundColorSpan(UiConstants.Colors.colorAccent);


    }
    /**
     * Replaces both the item list and the order data, then asks the attached list view to rebind
     * its rows.
     */
    public void restart(List<OrderDetailItems.OrderItems> items,OrderDetailItems orderDetailItems)
    {
        this.items = items;
        this.orderDetailItems = orderDetailItems;

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public OrderDetailItems.OrderItems getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * The null check on convertView decides between inflating a new row and reusing the holder
     * stored in its tag. Every view below is set or hidden on each bind so that recycled rows
     * carry nothing over.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        viewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_items, parent, false);

            holder = new viewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.quantityPlay=convertView.findViewById(R.id.quantityPlay);
            holder.price = convertView.findViewById(R.id.price);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions=convertView.findViewById(R.id.specialInstructions);
            holder.weight = convertView.findViewById(R.id.weight);
            holder.receiverLayout = convertView.findViewById(R.id.receiverLayout);
            holder.receiverNumber = convertView.findViewById(R.id.receiverNumber);
            holder.callReceiver = convertView.findViewById(R.id.callReceiver);
            holder.reservationDate = convertView.findViewById(R.id.reservationDate);

            convertView.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getName());

        // The rounded total includes option prices. Because %s prints the Double through
        // Double.toString, a value of 12.5 shows as "12.5", not "12.50".
        double itemPrice = UtilityHelper.round(items.get(position).getTotalPriceWithOptionItemsPrices(),2);


        String orderTotalPriceWithCurrencyAbbreviation = String.format("%s %s"
                ,orderDetailItems.getCurrencyAbbreviation(),itemPrice);

        holder.price.setText(orderTotalPriceWithCurrencyAbbreviation);

        holder.quantityPlay.setText(String.valueOf(items.get(position).getQuantity()));


        // Without a URL, any pending Picasso load for this ImageView is cancelled and the image
        // cleared, so a previous row's picture cannot show here.
        if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getUrl()).resize(300,300)
                    .into(holder.image);
        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }


        // Unlike the basket rows, a null instruction is checked before matching, and it hides the
        // line just as an empty one does.
        if (items.get(position).getSpecialInstructions() != null &&
                !items.get(position).getSpecialInstructions().matches("")){

            String specialInstruction = context.getResources().getString(R.string.orderSpecialInstructions_st,
                    items.get(position).getSpecialInstructions());

            holder.specialInstructions.setText(specialInstruction);
            holder.specialInstructions.setVisibility(TextView.VISIBLE);
        }
        else
            holder.specialInstructions.setVisibility(TextView.GONE);

        // The loop runs only when there is at least one option, so the string always ends in " , "
        // and cutting two characters is always possible. For example, Rice and Salad give "Rice ,
        // Salad , ", which becomes "Rice , Salad ".
        if (items.get(position).getOrderItemOptions().size() > 0)
        {
            String options = "";
            for (int j=0;j <items.get(position).getOrderItemOptions().size();j++)
            {
                options = String.format("%s%s , ",options,
                        items.get(position).getOrderItemOptions().get(j).getName());
            }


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

        // The weight line appears only for pricing type 2. Every other type, and a null weight,
        // hides it.
        if (items.get(position).getPricingTypes() == 2)
        {
            /**
             * item is weighted Item Type
             */
            holder.weight.setVisibility(TextView.VISIBLE);

            if (items.get(position).getWeight() != null)
            {
                // A weight of exactly 1 is shown in kilograms, printed by %s as "1.0" followed by
                // the KG string. Any other value is converted to whole grams.
                if (items.get(position).getWeight() == 1)
                {
                    String orderItemWeight = String.format("%s/%s"
                            ,items.get(position).getWeight()
                            ,context.getString(R.string.KG_st));


                    holder.weight.setText(orderItemWeight);
                }
                else
                {
                    /**
                     * gram
                     */
                    int orderItemWeight = (int) (items.get(position).getWeight() * 1000);
                    // The cast drops any fraction of a gram. For example, 0.25 gives 250 and 1.5
                    // gives 1500, both shown with the gram label.
                    String orderItemWeightValue = String.format("%s/%s"
                            ,orderItemWeight
                            ,context.getString(R.string.Gram_st));


                    holder.weight.setText(orderItemWeightValue);
                }
            }
            else
            {
                holder.weight.setVisibility(TextView.GONE);
            }
        }
        else
        {
            holder.weight.setVisibility(TextView.GONE);
        }


        // A non-null delivery date is shown through the reserved-at format string. Otherwise the
        // line is hidden and its text cleared.
        if (items.get(position).getDeliveryDate() != null)
        {
            holder.reservationDate.setVisibility(TextView.VISIBLE);

            String reserveDateText = context.getResources()
                    .getString(R.string.ReservedAt_st, items.get(position).getDeliveryDate());


            holder.reservationDate.setText(reserveDateText);

        }
        else
        {
            holder.reservationDate.setVisibility(TextView.GONE);
            holder.reservationDate.setText("");
        }



        // Receiver
        holder.receiverLayout.setVisibility(TextView.GONE);
        // The receiver block is hidden first for recycled rows and shown only when a receiver
        // mobile number exists.
        if ( items.get(position).getReceiverMobileNumber() != null )
        {
            holder.receiverLayout.setVisibility(TextView.VISIBLE);

            SpannableStringBuilder text = new SpannableStringBuilder();

            SpannableString gift_text = new SpannableString(giftFor + " " + items.get(position).getReceiverMobileNumber());


            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            // The string is the prefix, a space, then the number, so the span runs from the space
            // to the end. For example, a 10-character prefix and an 11-digit number make 22
            // characters, and the bold span covers offsets 10 to 22.
            gift_text.setSpan(bss,giftStringLength,items.get(position).getReceiverMobileNumber().length() + giftStringLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make the receiver number bold


            text.append(gift_text);

            // The accent color uses the same range as the bold span. It is set on the builder
            // after the append, so the offsets still match the appended text.
            text.setSpan(fcs,giftStringLength,items.get(position).getReceiverMobileNumber().length()+ giftStringLength + 1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.receiverNumber.setText(text);



            // A click listener is attached only when a number exists. The handler reads the number
            // again at click time, from the list current when it runs.
            holder.callReceiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ( items.get(position).getReceiverMobileNumber() != null ) {

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+items.get(position).getReceiverMobileNumber()));
                        context.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Static holder of one row's child views, kept as the row's tag between binds.
     */
    public static class viewHolder{

        TextView title;
        TextView price;
        TextView quantityPlay;
        ImageView image;
        TextView addOnes;
        View separatorView;
        TextView specialInstructions;
        TextView weight;
        TextView receiverNumber;
        ImageView callReceiver;
        LinearLayout receiverLayout;
        TextView reservationDate;


    }
}
