/*
 * Gson turns the Data array into Product entries carrying id, name, image URL, a double price with
 * its currency abbreviation, and whether the service can be ordered online. Price and currency are
 * separate fields, so any label joins them itself.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the spa's services.
 */
public class ProductsItems extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private List<Product> data = null;

    public List<Product> getData() {
        return data;
    }

    public class Product {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Primitive, so a missing Price reads as 0.0.
         */
        @SerializedName("Price")
        @Expose
        private double price;
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        /**
         * Primitive, so a missing HasOnlineOrdering reads as false.
         */
        @SerializedName("HasOnlineOrdering")
        @Expose
        private boolean hasOnlineOrdering;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }

        public boolean getHasOnlineOrdering() {
            return hasOnlineOrdering;
        }
    }
}
