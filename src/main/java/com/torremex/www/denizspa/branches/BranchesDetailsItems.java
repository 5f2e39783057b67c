/*
 * Gson model for the branch-details answer: the "Data" object maps to the inner Branch, whose four
 * strings are read through getters only. Common response fields come from DefaultResponse.
 */
package com.torremex.www.denizspa.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.denizspa.items.DefaultResponse;

/**
 * One branch's details, as BranchDetails shows them.
 */
public class BranchesDetailsItems extends DefaultResponse {

    /**
     * Stays null when the answer has no "Data" object.
     */
    @SerializedName("Data")
    @Expose
    private Branch data;

    public Branch getData() {
        return data;
    }

    /**
     * Gson sets each field from the JSON name above it; any name absent from the answer leaves
     * that field null.
     */
    public class Branch {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Address")
        @Expose
        private String address;
        @SerializedName("PhoneNumber")
        @Expose
        private String phoneNumber;
        @SerializedName("WorkingHours")
        @Expose
        private String workingHours;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getWorkingHours() {
            return workingHours;
        }
    }
}
