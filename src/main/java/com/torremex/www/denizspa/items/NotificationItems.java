/*
 * Gson turns the Data array into Notification entries, each with an int id, title, body, raw
 * creation date string and a read flag. All fields are read-only after parsing, so a change in
 * read state needs a fresh fetch.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's notifications.
 */
public class NotificationItems extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private List<Notification> data = null;

    /**
     * Null when Data is absent, so check before iterating.
     */
    public List<Notification> getData() {
        return data;
    }

    public class Notification {

        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Body")
        @Expose
        private String body;
        /**
         * The server's raw string; nothing here parses it.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Primitive, so an entry without IsRead counts as unread (false).
         */
        @SerializedName("IsRead")
        @Expose
        private boolean isRead;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public boolean getIsRead() {
            return isRead;
        }
    }
}
