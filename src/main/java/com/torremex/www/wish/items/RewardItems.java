/*
 * Maps a JSON page of rewards: a count and a list of RewardModel entries holding a title, a
 * description, an image, an expiry date and the taken and expired flags. Expiry date is the only
 * entry field with a setter, so it alone can be replaced after parsing.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    /**
     * Null when the RewardModel key is absent, so check before iterating.
     */
    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public class RewardModel {

        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * Raw date string from the JSON; nothing here parses it.
         */
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * HasTaken and IsExpired are boxed Boolean, so each can be null when its key is missing,
         * and unboxing one in an if statement throws NullPointerException.
         */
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
        @SerializedName("Title")
        @Expose
        private String title;

        public String getDescription() {
            return description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public Boolean getHasTaken() {
            return hasTaken;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public String getTitle() {
            return title;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }
    }
}
