/*
 * Callback from CardsDialog carrying the order model plus a chosen card reference, or null when
 * adding or cancelling.
 */
package com.torremex.www.denizspa.payfortModels;

public interface OnOrderDialogClickListener {

    public void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String cardNumber);

    public void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String cardNumber);

}
