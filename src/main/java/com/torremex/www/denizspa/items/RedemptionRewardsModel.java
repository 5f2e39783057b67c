/*
 * Gson turns the Data array into Datum entries, each a reward with id, title, description, the int
 * number of points it costs and an image URL.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The rewards that points can be redeemed for.
 */
public class RedemptionRewardsModel extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public class Datum {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * Primitive, so a missing NumberOfPoints reads as 0.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private int numberOfPoints;
        /**
         * May be null when the server sends no image.
         */
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getNumberOfPoints() {
            return numberOfPoints;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
