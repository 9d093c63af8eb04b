/*
 * Maps a JSON reply of rewards to show: a success flag and a Data list of Datum entries. Each
 * entry's title, description, image URL and link are read through getters; its expiry, taken and
 * expired fields are parsed but not exposed.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardDialogModel {


    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Data is a list here, unlike the single Data string in DataResponse and UnreadNotiModel. Gson
     * rejects a Data value that is neither an array nor null.
     */
    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    public List<Datum> getData() {
        return data;
    }

    /**
     * Boxed Boolean, null when the IsSucceeded key is missing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public class Error {

        @SerializedName("ErrorCode")
        @Expose
        private Integer errorCode;
        @SerializedName("ErrorMessage")
        @Expose
        private String errorMessage;

    }


    public class Datum {

        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("HasTaken")
        @Expose
        private Boolean hasTaken;
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("IsExpired")
        @Expose
        private Boolean isExpired;
        /**
         * The link string is returned unchanged by getRewardUrlLink, with no check on its form.
         */
        @SerializedName("RewardUrlLink")
        @Expose
        private String rewardUrlLink;
        @SerializedName("Title")
        @Expose
        private String title;

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }


        public String getRewardUrlLink() {
            return rewardUrlLink;
        }

        public String getTitle() {
            return title;
        }
    }
}
