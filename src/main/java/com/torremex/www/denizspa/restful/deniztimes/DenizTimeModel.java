package com.torremex.www.denizspa.restful.deniztimes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The free time slots of one service on one date. isSelected is the screen's own mark of the
 * tapped slot; the service does not send it.
 */
public class DenizTimeModel {

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public class Datum {

        @SerializedName("time")
        @Expose
        private String time;
        private transient boolean selected;

        public String getTime() {
            return time;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
