/*
 * Shows time slots in a RecyclerView, each as a card holding the slot's time text. A slot whose
 * isSelected flag is set swaps the accent and white colors between the card background and the
 * text. Selection lives on the model items, so a change shows only after the adapter is notified
 * and rebinds.
 */
package com.torremex.www.denizspa.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.restful.deniztimes.DenizTimeModel;
import com.torremex.www.denizspa.utils.UiConstants;

import java.util.List;

public class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.MyViewHolder> {
    

    private List<DenizTimeModel.Datum> items;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView timeSlotsText;
        private CardView TimeSlotsContainer;

        /**
         * Looks up the text and card once per holder, so binding does not repeat findViewById
         * calls.
         */
        private MyViewHolder(final View itemView) {
            super(itemView);
            timeSlotsText = itemView.findViewById(R.id.timeSlotsText);
            TimeSlotsContainer = itemView.findViewById(R.id.TimeSlotsContainer);


        }
    }

    /**
     * Keeps the caller's list reference; changes made to that list appear after the adapter is
     * notified.
     */
    public TimeSlotsAdapter(List<DenizTimeModel.Datum> items) {
        this.items = items;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        DenizTimeModel.Datum item = items.get(position);

        holder.timeSlotsText.setText(item.getTime());
        // Both branches set both the card and text colors, so a recycled holder never keeps the
        // highlight of the slot it showed before.
        if (item.isSelected()) {
            holder.TimeSlotsContainer.setCardBackgroundColor(UiConstants.Colors.colorAccent);
            holder.timeSlotsText.setTextColor(UiConstants.Colors.colorWhite);
        } else {
            holder.TimeSlotsContainer.setCardBackgroundColor(UiConstants.Colors.colorWhite);
            holder.timeSlotsText.setTextColor(UiConstants.Colors.colorAccent);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



}
