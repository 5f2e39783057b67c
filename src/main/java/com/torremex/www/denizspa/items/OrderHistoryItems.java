/*
 * Gson reads the top-level UserOrderModel array, not a Data wrapper, into one summary per order:
 * id, an int status code, rated and scheduled flags and two raw date strings. The date setters let
 * a caller replace the server text in place, for example with a reformatted form for display.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's orders, newest first.
 */
public class OrderHistoryItems extends DefaultResponse {

    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    public class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private int id;
        /**
         * Note the key is StatusID here, while the detail answer uses Status for the same kind of
         * code.
         */
        @SerializedName("StatusID")
        @Expose
        private int statusID;
        @SerializedName("IsRated")
        @Expose
        private boolean isRated;
        @SerializedName("IsScheduled")
        @Expose
        private boolean isScheduled;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Raw server string; may be absent on an order that has none, leaving it null.
         */
        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;

        public int getId() {
            return id;
        }

        public int getStatusID() {
            return statusID;
        }

        public boolean getIsRated() {
            return isRated;
        }

        public boolean getIsScheduled() {
            return isScheduled;
        }

        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Overwrites the parsed text; later readers get the replaced value, not the server's.
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }
    }
}
