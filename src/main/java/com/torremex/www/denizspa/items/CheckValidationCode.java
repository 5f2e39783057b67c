package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a correct SMS code: the user's tokens, and whether the profile is still to be
 * completed.
 */
public class CheckValidationCode extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("SessionToken")
        @Expose
        private String sessionToken;
        @SerializedName("AccessToken")
        @Expose
        private String accessToken;
        @SerializedName("IsNewUser")
        @Expose
        private boolean isNewUser;

        public String getSessionToken() {
            return sessionToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public boolean getIsNewUser() {
            return isNewUser;
        }
    }
}
