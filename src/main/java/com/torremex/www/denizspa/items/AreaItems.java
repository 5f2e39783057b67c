/*
 * Gson model of an areas answer: "Data" maps to a list of Area entries, each holding only an id
 * and a name, read through getters.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The delivery areas of one city.
 */
public class AreaItems extends DefaultResponse {

    /**
     * Null, not an empty list, when the answer has no "Data".
     */
    @SerializedName("Data")
    @Expose
    private List<Area> data = null;

    public List<Area> getData() {
        return data;
    }

    public class Area {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
