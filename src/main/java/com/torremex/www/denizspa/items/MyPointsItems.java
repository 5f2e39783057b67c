/*
 * Gson turns the Data array into Entry objects, each holding a description, an int point amount
 * and a creation date kept as the server's raw string.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's points history: each entry adds or takes points.
 */
public class MyPointsItems extends DefaultResponse {

    /**
     * Null when Data is absent, so check before iterating.
     */
    @SerializedName("Data")
    @Expose
    private List<Entry> data = null;

    public List<Entry> getData() {
        return data;
    }

    public class Entry {

        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("Points")
        @Expose
        private int points;
        /**
         * Left unparsed; any date formatting is up to the caller.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;

        public String getDescription() {
            return description;
        }

        public int getPoints() {
            return points;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }
}
