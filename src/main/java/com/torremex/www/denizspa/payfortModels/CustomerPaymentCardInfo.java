package com.torremex.www.denizspa.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card the user saved with the payment service; the number is masked.
 */
public class CustomerPaymentCardInfo {

    @SerializedName("CardNumber")
    @Expose
    private String cardNumber;
    @SerializedName("CardReferenceId")
    @Expose
    private String cardReferenceId;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardReferenceId() {
        return cardReferenceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
