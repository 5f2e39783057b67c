/*
 * Gson turns the Data array into banners, each an image URL plus an optional link to a product
 * through a flag, product id and name.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home screen's banners. A banner may carry a product, which a tap opens.
 */
public class SliderItems extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public class Datum {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("HasProduct")
        @Expose
        private boolean hasProduct;
        /**
         * Meaningful only when HasProduct is true; a missing id reads as 0.
         */
        @SerializedName("ProductItemId")
        @Expose
        private int productItemId;
        @SerializedName("ProductName")
        @Expose
        private String productName;

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean getHasProduct() {
            return hasProduct;
        }

        public int getProductItemId() {
            return productItemId;
        }

        public String getProductName() {
            return productName;
        }
    }
}
