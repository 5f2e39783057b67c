/*
 * Gson reads the Data object into one Data holding the user's current points total as an int.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's loyalty points.
 */
public class UserLoyaltyItems extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("CurrentPoints")
        @Expose
        private int currentPoints;

        public int getCurrentPoints() {
            return currentPoints;
        }
    }
}
