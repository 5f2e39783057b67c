/*
 * Gson reads this order's fields straight from the top-level object beside IsSucceeded and Errors,
 * with no Data wrapper. The price lines arrive already computed from the server and nothing here
 * adds them up. Items and their chosen options nest as OrderItems and OrderItemOption lists. A few
 * setters let a caller overwrite the rating flag and the date strings after parsing, so the object
 * may stop matching the server text.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order with its items and its price lines. Tax is a fraction, such as 0.15.
 */
public class OrderDetailItems extends DefaultResponse {

    /**
     * Primitive fields like this read as 0 or false when their key is missing, so a failed answer
     * still yields an object with zeroed values.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    /**
     * Status is a bare int code; its meaning lives with whoever reads it.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("IsRated")
    @Expose
    private boolean isRated;
    @SerializedName("IsScheduled")
    @Expose
    private boolean isScheduled;
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("DeliveryDate")
    @Expose
    private String deliveryDate;
    @SerializedName("CurrencyAbbreviation")
    @Expose
    private String currencyAbbreviation;
    @SerializedName("SubTotalAmount")
    @Expose
    private double subTotalAmount;
    @SerializedName("TotalDiscountAmount")
    @Expose
    private double totalDiscountAmount;
    @SerializedName("DiscountAmount")
    @Expose
    private double discountAmount;
    @SerializedName("RedemptionAmount")
    @Expose
    private double redemptionAmount;
    @SerializedName("DeliveryFees")
    @Expose
    private double deliveryFees;
    /**
     * Tax is the fraction while TaxAmount holds money: a percent label multiplies by 100, so 0.15
     * shows as 15.
     */
    @SerializedName("Tax")
    @Expose
    private double tax;
    @SerializedName("TaxAmount")
    @Expose
    private double taxAmount;
    @SerializedName("TotalAmount")
    @Expose
    private double totalAmount;
    /**
     * Null when OrderItems is absent, so check before iterating.
     */
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItems> orderItems = null;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public boolean getIsRated() {
        return isRated;
    }

    /**
     * Lets a caller mark the order as rated in place without refetching it.
     */
    public void setIsRated(boolean isRated) {
        this.isRated = isRated;
    }

    public boolean getIsScheduled() {
        return isScheduled;
    }

    public String getCreationDate() {
        return creationDate;
    }

    /**
     * The setters for both dates replace the raw server string, so later readers see whatever text
     * was stored last.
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

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public double getSubTotalAmount() {
        return subTotalAmount;
    }

    public double getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getRedemptionAmount() {
        return redemptionAmount;
    }

    public double getDeliveryFees() {
        return deliveryFees;
    }

    public double getTax() {
        return tax;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    /**
     * One line of the order; its price already includes its options' prices per the server key
     * name.
     */
    public class OrderItems {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("Quantity")
        @Expose
        private int quantity;
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private double totalPriceWithOptionItemsPrices;
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;
        /**
         * Pricing type arrives as an int code with no mapping in this class.
         */
        @SerializedName("PricingTypes")
        @Expose
        private int pricingTypes;
        /**
         * Double rather than double, so a null or missing Weight stays null and must be checked
         * before unboxing.
         */
        @SerializedName("Weight")
        @Expose
        private Double weight;
        /**
         * Each item keeps its own delivery date string, separate from the order's, and has its own
         * setter.
         */
        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        @SerializedName("ReceiverMobileNumber")
        @Expose
        private String receiverMobileNumber;
        /**
         * Null when the item has no OrderItemOptions key.
         */
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOption> orderItemOptions = null;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public int getPricingTypes() {
            return pricingTypes;
        }

        public Double getWeight() {
            return weight;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public String getReceiverMobileNumber() {
            return receiverMobileNumber;
        }

        public List<OrderItemOption> getOrderItemOptions() {
            return orderItemOptions;
        }
    }

    /**
     * Carries only an option's name; option prices are not parsed here.
     */
    public class OrderItemOption {

        @SerializedName("Name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
