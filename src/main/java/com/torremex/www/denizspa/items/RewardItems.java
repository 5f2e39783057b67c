/*
 * Gson reads the top-level RewardModel array, not a Data wrapper, into entries with title,
 * description, raw expiry date string, image URL and two flags: taken and expired. The expiry date
 * has a setter, so a caller can replace the raw string in place.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the rewards the user was given or redeemed.
 */
public class RewardItems extends DefaultResponse {

    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public class RewardModel {

        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Primitive, so a missing HasTaken reads as false.
         */
        @SerializedName("HasTaken")
        @Expose
        private boolean hasTaken;
        /**
         * Set by the server; nothing here compares ExpiryDate with the current time.
         */
        @SerializedName("IsExpired")
        @Expose
        private boolean isExpired;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        /**
         * Overwrites the raw server text, so later reads return the replaced string.
         */
        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean getHasTaken() {
            return hasTaken;
        }

        public boolean getIsExpired() {
            return isExpired;
        }
    }
}
