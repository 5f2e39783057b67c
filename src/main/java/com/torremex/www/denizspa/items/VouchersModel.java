/*
 * A Gson-mapped response that carries a success flag, a result count, a list of errors and a list
 * of customer product entries, each keyed by the JSON names given in @SerializedName. The nested
 * CustomerProductModel holds one entry's dates, status, product details and sender details as the
 * raw strings from the JSON. Some of its getters turn a missing value into "", while the others
 * pass null through, so callers must know which is which.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VouchersModel {

    /**
     * Boxed rather than primitive, so a response without "IsSucceeded" leaves it null, not false.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Also boxed: null when "TotalResult" is absent.
     */
    @SerializedName("TotalResult")
    @Expose
    private Integer totalResult;
    /**
     * Stays null, not an empty list, when the response has no "Errors" key.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Stays null when the response omits "CustomerProductModel", so callers need to check before
     * iterating.
     */
    @SerializedName("CustomerProductModel")
    @Expose
    private List<CustomerProductModel> customerProductModel = null;

    /**
     * Returns the boxed flag unchanged, so a caller that tests it directly in a condition must
     * handle null.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    public List<CustomerProductModel> getCustomerProductModel() {
        return customerProductModel;
    }

    public void setCustomerProductModel(List<CustomerProductModel> customerProductModel) {
        this.customerProductModel = customerProductModel;
    }

    public Integer getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(Integer totalResult) {
        this.totalResult = totalResult;
    }

    /**
     * Declared as a non-static inner class, so any instance created outside Gson needs an
     * enclosing VouchersModel instance.
     */
    public class CustomerProductModel {

        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("Status")
        @Expose
        private String status;
        @SerializedName("ProductItemId")
        @Expose
        private Integer productItemId;
        @SerializedName("ProductName")
        @Expose
        private String productName;
        /**
         * The JSON key "Description" maps to productDescription, so the field name and the key
         * differ.
         */
        @SerializedName("Description")
        @Expose
        private String productDescription;
        @SerializedName("ProductImage")
        @Expose
        private String productImage;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("SenderName")
        @Expose
        private String senderName;
        /**
         * Read from "SenderMobileNumber", not "SenderMobile".
         */
        @SerializedName("SenderMobileNumber")
        @Expose
        private String senderMobile;

        /**
         * Unlike the expiry and creation dates, this returns null when the value is missing.
         */
        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }
        /**
         * A missing expiry date becomes "", so views can show it without a null check.
         */
        public String getExpiryDate() {
            if(expiryDate ==null)
                return "";
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getStatus() {
            if(status ==null)
                return "";
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
        public Integer getProductItemId() {
            return productItemId;
        }

        public void setProductItemId(Integer productItemId) {
            this.productItemId = productItemId;
        }

        public String getProductName() {
            if(productName ==null)
                return "";
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductDescription() {
            if(productDescription ==null)
                return "";
            return productDescription;
        }

        public void setProductDescription(String productDescription) {
            this.productDescription = productDescription;
        }

        /**
         * No null fallback here: a missing image stays null.
         */
        public String getProductImage() {
            return productImage;
        }

        public void setProductImage(String productImage) {
            this.productImage = productImage;
        }

        public String getCreationDate() {

            if(creationDate ==null)
                return "";
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        /**
         * The sender name can be null, while the sender mobile below falls back to "".
         */
        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }
        public String getSenderMobile() {
            if(senderMobile ==null)
                return "";
            return senderMobile;
        }

        public void setSenderMobile(String senderMobile) {
            this.senderMobile = senderMobile;
        }

    }
}
