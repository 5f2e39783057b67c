/*
 * Gson reads the top-level CitiesList key, not a Data wrapper, into City entries that pair an int
 * Id with a display Name.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cities that orders are delivered to.
 */
public class CityItems extends DefaultResponse {

    @SerializedName("CitiesList")
    @Expose
    private List<City> citiesList = null;

    public List<City> getCitiesList() {
        return citiesList;
    }

    public class City {

        /**
         * A missing Id reads as 0.
         */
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
