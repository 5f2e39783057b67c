/*
 * Non-cancelable dialog that lists the saved cards from an AddOrderPayfortModel in a horizontal
 * CardsAdapter row and reports the user's choice through OnOrderDialogClickListener. Choosing a
 * card passes that card's reference id through OrderDialogClick. The add-new-card button passes
 * null through OrderDialogClick, and the close icon passes null through OrderDialogClickCancel.
 * Each of these dismisses the dialog after notifying, and only when a listener is set. onCreate
 * must look up the views before it builds the list and wires the buttons, because both steps use
 * them.
 */
package com.torremex.www.denizspa.payfortModels;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.utils.UtilityHelper;

public class CardsDialog extends Dialog implements CardsAdapter.cardsCallback {

    private TextView emptyText;
    private Button addNewCardButton;
    private RecyclerView cardsRecyclerView;
    private OnOrderDialogClickListener listener;
    private CardsAdapter cardsAdapter;
    private ProgressBar progressBar;
    private AddOrderPayfortModel addOrderPayfortModel;
    /**
     * The constructor's context, used for the adapter, the layout manager and the progress bar
     * tint.
     */
    private Context context;
    private ImageView ExitDialog;

    public CardsDialog(Context context, AddOrderPayfortModel addOrderPayfortModel, OnOrderDialogClickListener listener) {
        super(context);
        this.context = context;
        this.addOrderPayfortModel = addOrderPayfortModel;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it; only a card choice, the add button or the
        // close icon dismiss it.
        setCancelable(false);
        setContentView(R.layout.cards_dialog);
        // Replaces the default window background with a transparent one, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initControlors();
        setUI();
        dialogEvents();
    }

    private void setUI() {
        setCardsAdapterList();
    }

    private void setCardsAdapterList() {
        // A null or empty card list hides the recycler and shows the empty text instead.
        if (addOrderPayfortModel.getCustomerPaymentCardInfos() != null && addOrderPayfortModel.getCustomerPaymentCardInfos().size() > 0) {
            // The screen width feeds CardsAdapter's cell sizing.
            int width = UtilityHelper.getScreenWidth();
            if (cardsAdapter == null) {
                cardsAdapter = new CardsAdapter(addOrderPayfortModel.getCustomerPaymentCardInfos(), context, width);
            } else {
                // An existing adapter is reloaded from the same list it already holds.
                cardsAdapter.notifyDataSetChanged();
            }
            // The dialog itself receives card and delete taps.
            cardsAdapter.setListener(this);
            // Horizontal and not reversed, so cards scroll sideways in list order.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            cardsRecyclerView.setLayoutManager(mLayoutManager);
            cardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            cardsRecyclerView.setAdapter(cardsAdapter);
        } else {
            cardsRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void dialogEvents() {
        addNewCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes null as the card argument, which tells this apart from choosing a
                    // saved card.
                    listener.OrderDialogClick(addOrderPayfortModel, null);
                    dismiss();
                }
            }
        });

        ExitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OrderDialogClickCancel(addOrderPayfortModel, null);
                    dismiss();
                }
            }
        });
    }


    private void initControlors() {
        addNewCardButton = findViewById(R.id.addNewCardButton);
        cardsRecyclerView = findViewById(R.id.cardsRecyclerView);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        ExitDialog = findViewById(R.id.ExitDialog);

        //init progress bar
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClickCard(int position) {
        if (listener != null) {
            // The position indexes the model's card list, the same list the adapter was built
            // from; the card's reference id is sent, not its displayed number.
            listener.OrderDialogClick(addOrderPayfortModel, addOrderPayfortModel.getCustomerPaymentCardInfos().get(position).getCardReferenceId());
            dismiss();
        }
    }

    @Override
    public void onClickDeleteCard(int position) {
        progressBar.setVisibility(View.VISIBLE);
    }
}
