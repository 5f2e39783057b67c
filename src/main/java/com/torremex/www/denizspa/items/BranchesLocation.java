/*
 * Gson maps the server's branch lookup onto these classes: IsSucceeded and Errors come from
 * DefaultResponse, and the Data object becomes one Branches. Branches can carry a full list, an
 * in-range list and one out-of-range Branch, and any of them is null when its key is missing, so
 * callers null-check each before use.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The branches near the user: those within check-in range, or else the nearest one outside it.
 * AllBranches is set instead when the server lets the user pick any branch.
 */
public class BranchesLocation extends DefaultResponse {

    /**
     * Null when the answer has no Data object, such as on a failed call.
     */
    @SerializedName("Data")
    @Expose
    private Branches branches;

    public Branches getBranches() {
        return branches;
    }

    /**
     * Non-static inner classes like this one are built only by Gson while it parses the enclosing
     * response.
     */
    public class Branches {

        @SerializedName("AllBranches")
        @Expose
        private List<Branch> allBranches = null;
        @SerializedName("WithinTheRangeBranches")
        @Expose
        private List<Branch> withinTheRangeBranches = null;
        @SerializedName("OutSideTheRangeBranch")
        @Expose
        private Branch outSideTheRangeBranch;

        public List<Branch> getAllBranches() {
            return allBranches;
        }

        public List<Branch> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }

        public Branch getOutSideTheRangeBranch() {
            return outSideTheRangeBranch;
        }
    }

    public class Branch {

        /**
         * Integer rather than int, so a missing Id stays null and unboxing it would throw
         * NullPointerException.
         */
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Address")
        @Expose
        private String address;
        /**
         * Primitive, so a missing Distance reads as 0.0.
         */
        @SerializedName("Distance")
        @Expose
        private double distance;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getDistance() {
            return distance;
        }
    }
}
