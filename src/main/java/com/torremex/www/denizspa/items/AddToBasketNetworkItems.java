/*
 * Gson model of the full-details answer for one service. "Data" maps to a Product with its price,
 * currency, identifiers and a list of OptionItem entries. AddToBasketActivity shows these fields,
 * sums the option prices into the total and copies the fields into a basket entry.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One service's full details: its price and the options that can be added to it.
 */
public class AddToBasketNetworkItems extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private Product data;

    public Product getData() {
        return data;
    }

    /**
     * Gson fills each field from the JSON name above it. Numbers absent from the answer read 0,
     * and strings read null.
     */
    public class Product {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Label")
        @Expose
        private String label;
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("CategoryId")
        @Expose
        private int categoryId;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * The price of one, without options.
         */
        @SerializedName("Price")
        @Expose
        private double price;
        /**
         * Copied into the basket entry as ItemPriceId, beside PriceName as ItemPriceName.
         */
        @SerializedName("PriceId")
        @Expose
        private int priceId;
        @SerializedName("PriceName")
        @Expose
        private String priceName;
        /**
         * Shown before every price and total, and stored as ItemPriceUnit.
         */
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        /**
         * Stays null when the answer has no ProductOptionItems; AddToBasketActivity checks for
         * that before building boxes.
         */
        @SerializedName("ProductOptionItems")
        @Expose
        private List<OptionItem> productOptionItems = null;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public double getPrice() {
            return price;
        }

        public int getPriceId() {
            return priceId;
        }

        public String getPriceName() {
            return priceName;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }

        public List<OptionItem> getProductOptionItems() {
            return productOptionItems;
        }
    }

    /**
     * An option item; OptionId is the option it belongs to.
     */
    public class OptionItem {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("OptionId")
        @Expose
        private int optionId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Added once to the unit price for each ticked option, before multiplying by quantity.
         */
        @SerializedName("Price")
        @Expose
        private double price;

        public int getId() {
            return id;
        }

        /**
         * Written to the basket as optionParentId, while Id becomes optionId.
         */
        public int getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }
}
