/*
 * Binds the user's vouchers to list rows: product image, name, status, description, creation and
 * expiry dates, an optional reservation date and, for gifted vouchers, a sender line with a dial
 * button. The sender line is built from a localized prefix. The prefix's length is measured once
 * in the constructor and used to place bold and accent-colored spans over the sender name. Binding
 * one of the last rows asks the owning VouchersHistory to load more. restart swaps the list that
 * getCount and getItem read and triggers a rebind.
 */
package com.torremex.www.denizspa.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.torremex.www.denizspa.items.VouchersModel;
import com.torremex.www.denizspa.ordering.VouchersHistory;
import com.torremex.www.denizspa.utils.UiConstants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VouchersAdapter extends ArrayAdapter<VouchersModel.CustomerProductModel> {
    private Context context;
    private List<VouchersModel.CustomerProductModel> items;
    /**
     * Length of the gift prefix, used as the start offset of both name spans in every sender line.
     */
    private int giftStringLength;
    private String giftFrom;
    /**
     * A single ForegroundColorSpan created in the constructor and applied to the sender text of
     * each bound row.
     */
    private ForegroundColorSpan fcs;
    /**
     * Screen that receives loadMore calls when binding nears the end of the list.
     */
    private VouchersHistory vouchersHistory;

    public void restart(List<VouchersModel.CustomerProductModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public VouchersAdapter(Context context, int textViewResourceId, List<VouchersModel.CustomerProductModel> objects, VouchersHistory vouchersHistory) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.vouchersHistory = vouchersHistory;
        // The prefix is resolved once so each bind reuses both the text and its length.
        giftFrom = context.getResources().getString(R.string.GiftFrom_st);
        giftStringLength = giftFrom.length();
        fcs = new ForegroundColorSpan(UiConstants.Colors.colorAccent);

    }

    @Override

    public int getCount() {

        return items.size();

    }


    @Override

    public VouchersModel.CustomerProductModel getItem(int position) {

        return items.get(position);

    }

    @Override

    public long getItemId(int position) {

        return position;

    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        // Inflates the row and caches its child views in the tag only when no recycled row is
        // supplied; otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.vouchers_items, parent, false);
            holder = new viewHolder();
            holder.productImage = convertView.findViewById(R.id.productImage);
            holder.callSender = convertView.findViewById(R.id.callSender);
            holder.productTitle = convertView.findViewById(R.id.productTitle);
            holder.productStatus = convertView.findViewById(R.id.productStatus);
            holder.productDescription = convertView.findViewById(R.id.productDescription);
            holder.productSender = convertView.findViewById(R.id.productSender);
            holder.creationDate = convertView.findViewById(R.id.creationDate);
            holder.expiryDate = convertView.findViewById(R.id.expiryDate);
            holder.reservationDate = convertView.findViewById(R.id.reservationDate);
            holder.giftLayout = convertView.findViewById(R.id.giftLayout);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // With no image url, any pending load for this recycled view is cancelled and the image
        // cleared, so a previous voucher's picture does not remain.
        if (items.get(position).getProductImage() != null && !items.get(position).getProductImage().isEmpty()) {
            Picasso.get().load(items.get(position).getProductImage()).placeholder(R.drawable.place_holder).into(holder.productImage);
        } else {
            Picasso.get().cancelRequest(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }
        holder.productTitle.setText(items.get(position).getProductName());
        holder.productStatus.setText(items.get(position).getStatus());
        holder.productDescription.setText(items.get(position).getProductDescription());


        // Both lines come from format string resources, with the raw date values substituted as
        // arguments.
        holder.creationDate.setText(context.getResources().getString(R.string.CreationDate_st, items.get(position).getCreationDate()));
        holder.expiryDate.setText(context.getResources().getString(R.string.ExpiryDate_st, items.get(position).getExpiryDate()));
        // The reservation line is hidden first and shown only when a delivery date exists, so a
        // recycled row never keeps a previous voucher's date.
        holder.reservationDate.setVisibility(View.GONE);

        if (items.get(position).getDeliveryDate() != null) {
            holder.reservationDate.setText(context.getResources().getString(R.string.ReservedAt_st, items.get(position).getDeliveryDate()));
            holder.reservationDate.setVisibility(View.VISIBLE);
        }
        // The gift section is reset to hidden the same way and revealed only for vouchers with a
        // sender name.
        holder.giftLayout.setVisibility(View.GONE);
        if (items.get(position).getSenderName() != null) {
            holder.giftLayout.setVisibility(View.VISIBLE);
            final SpannableStringBuilder sb = new SpannableStringBuilder();

            // The spans run from giftStringLength to giftStringLength plus the name length plus
            // one, covering the space and the whole name. With a 9-character prefix and sender
            // "Sam", the text is 13 characters long and the span covers 9 to 13, which is " Sam".
            final SpannableString senderText = new SpannableString(giftFrom + " " + items.get(position).getSenderName());
            final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            senderText.setSpan(bss, giftStringLength, giftStringLength + items.get(position).getSenderName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(senderText);
            // The color span goes on the builder with inclusive bounds, while the bold span sits
            // on the SpannableString; both cover the same range.
            sb.setSpan(fcs, giftStringLength, giftStringLength + items.get(position).getSenderName().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


            holder.productSender.setText(sb);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // Nothing happens when the sender mobile is null.
            holder.callSender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(position).getSenderMobile() != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + items.get(position).getSenderMobile()));
                        context.startActivity(intent);
                    }


                }
            });
        }


        // Prefetch trigger. With 10 vouchers, binding position 8 or 9 calls loadMore, and it does
        // so again on every rebind of those rows. With two or fewer vouchers, every row triggers
        // it.
        if ((position + 2) >= getCount()) {
            vouchersHistory.loadMore();
        }
        return convertView;

    }


    public class viewHolder {

        ImageView productImage;
        ImageView callSender;
        TextView productTitle;
        TextView productStatus;
        TextView productDescription;
        TextView productSender;
        TextView creationDate;
        TextView expiryDate;
        TextView reservationDate;
        LinearLayout giftLayout;
    }
}
