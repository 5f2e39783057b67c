/*
 * Gson turns the Data array into one Datum per past order line, carrying what is needed to put it
 * back in the basket: item and price ids, category, price and currency, pricing type with weight
 * and its unit, instructions, quantity and the chosen option items. Option items nest as
 * ReorderOptionItem entries, each pointing at its option by OptionId. Every primitive field reads
 * as 0 or false when its key is missing.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The items of a past order as they can be ordered again. A blocked item can no longer be
 * ordered.
 */
public class ReorderModel extends DefaultResponse {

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
        @SerializedName("Label")
        @Expose
        private String label;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Keeps the category so the item can be looked up again within it.
         */
        @SerializedName("CategoryId")
        @Expose
        private int categoryId;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("Price")
        @Expose
        private double price;
        /**
         * PriceId picks which of the item's prices was ordered; PriceName is its label.
         */
        @SerializedName("PriceId")
        @Expose
        private int priceId;
        @SerializedName("PriceName")
        @Expose
        private String priceName;
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        /**
         * An int code with no mapping here; Weight and WeightUnitId go with it.
         */
        @SerializedName("PricingTypes")
        @Expose
        private int pricingTypes;
        /**
         * Primitive here, unlike the Double Weight in OrderDetailItems, so a missing Weight reads
         * as 0.0 rather than null.
         */
        @SerializedName("Weight")
        @Expose
        private double weight;
        @SerializedName("WeightUnitId")
        @Expose
        private int weightUnitId;
        @SerializedName("Instructions")
        @Expose
        private String instructions;
        @SerializedName("Quantity")
        @Expose
        private int quantity;
        /**
         * HasOptions is a separate flag from the list below, so the two can disagree; read the
         * list with a null check.
         */
        @SerializedName("HasOptions")
        @Expose
        private boolean hasOptions;
        @SerializedName("ReorderOptionItems")
        @Expose
        private List<ReorderOptionItem> reorderOptionItems = null;
        /**
         * The line's total as sent by the server; nothing here recomputes it from price, quantity
         * and options.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private double itemTotalPrice;
        /**
         * Primitive, so a missing IsBlocked reads as false and the item counts as orderable.
         */
        @SerializedName("IsBlocked")
        @Expose
        private boolean isBlocked;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getUrl() {
            return url;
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

        public int getPricingTypes() {
            return pricingTypes;
        }

        public double getWeight() {
            return weight;
        }

        public int getWeightUnitId() {
            return weightUnitId;
        }

        public String getInstructions() {
            return instructions;
        }

        public int getQuantity() {
            return quantity;
        }

        public boolean getHasOptions() {
            return hasOptions;
        }

        public List<ReorderOptionItem> getReorderOptionItems() {
            return reorderOptionItems;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public boolean getIsBlocked() {
            return isBlocked;
        }
    }

    /**
     * An option item of a reordered item; OptionId is the option it belongs to.
     */
    public class ReorderOptionItem {

        @SerializedName("Id")
        @Expose
        private int id;
        /**
         * Groups option items by option when rebuilding the basket entry.
         */
        @SerializedName("OptionId")
        @Expose
        private int optionId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Same key as the item's total, but this one is the price of this option item alone.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private double itemTotalPrice;

        public int getId() {
            return id;
        }

        public int getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }
    }
}
