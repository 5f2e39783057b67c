/*
 * Binds a list of saved payment cards into a RecyclerView, one fixed-width cell per card showing
 * its number and image. Cell width comes from the width given to the constructor. Taps on a card's
 * title, image or delete icon go to an optional cardsCallback with the holder's current position.
 */
package com.torremex.www.denizspa.payfortModels;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.denizspa.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {
    /**
     * Holds the caller's list reference; changes to that list need a notify call before they show.
     */
    private List<CustomerPaymentCardInfo> items;
    private Context context;
    private int width;
    /**
     * Optional; while it is null, all taps are ignored.
     */
    private cardsCallback listener;

    public void setListener(cardsCallback listener) {
        this.listener = listener;
    }

    public CardsAdapter(List<CustomerPaymentCardInfo> items, Context context, int width) {
        this.items = items;
        this.context = context;
        // Stores the width minus 100, which onCreateViewHolder divides by 2.5 for each cell.
        // Example: a width of 1080 becomes 980, giving cells (int)(980 / 2.5) = 392 wide.
        this.width = width - 100;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_items, parent, false);
        Log.e("width/2.5", ((int) (width / 2.5)) + " !");
        // The fixed width leaves about two and a half cells visible across the row; height follows
        // the content.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) (width / 2.5), RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        CustomerPaymentCardInfo item = items.get(position);
        holder.cardTitle.setText(item.getCardNumber());
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            // fit() resizes the image to the ImageView's measured size.
            Picasso.get().load(item.getImageUrl()).fit().into(holder.cardImage);
        } else {
            // A recycled holder may still have a load pending from its previous card; cancelling
            // it and clearing the drawable keeps that card's image from appearing here.
            Picasso.get().cancelRequest(holder.cardImage);
            holder.cardImage.setImageDrawable(null);
        }
        holder.cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, so it stays current even if items
                    // moved after binding.
                    listener.onClickCard(holder.getAdapterPosition());
                }
            }
        });
        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCard(holder.getAdapterPosition());
                }
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickDeleteCard(holder.getAdapterPosition());
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView cardTitle;
        private ImageView cardImage, deleteIcon;

        private MyViewHolder(View view) {
            super(view);
            cardTitle = view.findViewById(R.id.cardTitle);
            cardImage = view.findViewById(R.id.cardImage);
            deleteIcon = view.findViewById(R.id.deleteIcon);
        }
    }

    /**
     * Reports taps by adapter position; the host looks the card up in its own list.
     */
    public interface cardsCallback {
        void onClickCard(int position);

        void onClickDeleteCard(int position);
    }
}
