/*
 * Gson model for reading the stored basket JSON: a BasketItems list of BasketItem records, each a
 * service with its price details, quantity, options, gift number and reservation time. The getters
 * for gift number, reservation, instructions and options turn null into "" or a new empty list, so
 * callers need no null checks there. The other strings, and the top-level list, may be null.
 * AddToBasketActivity.basketEntry writes entries under these same names.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored basket, read from its JSON under the keys that the basket writers use. Text that a
 * writer may leave out reads as "", and missing options as an empty list.
 */
public class Basket {

    /**
     * Null when the JSON has no BasketItems; unlike item options, this getter does not substitute
     * an empty list.
     */
    @SerializedName("BasketItems")
    @Expose
    private List<BasketItem> basketItems = null;

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public class BasketItem {

        @SerializedName("ItemId")
        @Expose
        private int itemId;
        @SerializedName("ItemName")
        @Expose
        private String itemName;
        @SerializedName("ItemCategoryId")
        @Expose
        private int itemCategoryId;
        @SerializedName("ItemURL")
        @Expose
        private String itemURL;
        @SerializedName("ItemPriceId")
        @Expose
        private int itemPriceId;
        @SerializedName("ItemPriceUnit")
        @Expose
        private String itemPriceUnit;
        @SerializedName("ItemPriceName")
        @Expose
        private String itemPriceName;
        /**
         * False for a gift, and then GiftedMobileNumber holds the recipient's number; for self it
         * is stored as "".
         */
        @SerializedName("ForSelf")
        @Expose
        private boolean forSelf;
        @SerializedName("GiftedMobileNumber")
        @Expose
        private String giftedMobileNumber;
        /**
         * Written as the date, a space and the slot time.
         */
        @SerializedName("ReserveDateTime")
        @Expose
        private String reserveDateTime;
        @SerializedName("ItemWeight")
        @Expose
        private int itemWeight;
        /**
         * basketEntry writes neither ItemWeightName nor WeightUnitId, so its entries read null and
         * 0 here.
         */
        @SerializedName("ItemWeightName")
        @Expose
        private String itemWeightName;
        @SerializedName("WeightUnitId")
        @Expose
        private int weightUnitId;
        @SerializedName("ItemInstructions")
        @Expose
        private String itemInstructions;
        @SerializedName("ItemQuantity")
        @Expose
        private int itemQuantity;
        /**
         * Non-negative, taken from nanoTime when the entry was built; it tells apart two entries
         * for the same service.
         */
        @SerializedName("ItemUniqueId")
        @Expose
        private int itemUniqueId;
        @SerializedName("HasOptions")
        @Expose
        private boolean hasOptions;
        @SerializedName("itemOptions")
        @Expose
        private List<ItemOption> itemOptions = null;
        /**
         * The rounded total worked out when the item was added, options and quantity included;
         * nothing here recomputes it.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private double itemTotalPrice;

        public int getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public int getItemCategoryId() {
            return itemCategoryId;
        }

        public String getItemURL() {
            return itemURL;
        }

        public int getItemPriceId() {
            return itemPriceId;
        }

        public String getItemPriceUnit() {
            return itemPriceUnit;
        }

        public String getItemPriceName() {
            return itemPriceName;
        }

        public boolean getForSelf() {
            return forSelf;
        }

        public String getGiftedMobileNumber() {
            if (giftedMobileNumber == null)
                return "";
            return giftedMobileNumber;
        }

        public String getReserveDateTime() {
            if (reserveDateTime == null)
                return "";
            return reserveDateTime;
        }

        public int getItemWeight() {
            return itemWeight;
        }

        public String getItemWeightName() {
            return itemWeightName;
        }

        public int getWeightUnitId() {
            return weightUnitId;
        }

        public String getItemInstructions() {
            if (itemInstructions == null)
                return "";
            return itemInstructions;
        }

        public int getItemQuantity() {
            return itemQuantity;
        }

        public int getItemUniqueId() {
            return itemUniqueId;
        }

        public boolean getHasOptions() {
            return hasOptions;
        }

        public List<ItemOption> getItemOptions() {
            // A fresh list is returned on each call when options are absent, so additions to it
            // are not kept in the item.
            if (itemOptions == null)
                return new ArrayList<>();
            return itemOptions;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }
    }
}
