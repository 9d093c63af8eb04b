/*
 * Maps a JSON history of point balance entries, read through getHistory. Each
 * UserBalanceHistoryModel keeps its dates as raw strings. Only its three date fields have setters,
 * so they alone can be replaced after parsing; every other field stays as parsed.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {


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
     * Null if the key is missing, so callers of getHistory must check before iterating.
     */
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;

    public List<UserBalanceHistoryModel> getHistory() {
        return userBalanceHistoryModel;
    }

    public class UserBalanceHistoryModel {

        /**
         * Dates are strings from the JSON and are not parsed here, so their format is whatever the
         * JSON held.
         */
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * CurrentStatus and TriggerType are integer codes passed through unchanged; nothing in
         * this type maps them to meanings.
         */
        @SerializedName("CurrentStatus")
        @Expose
        private Integer currentStatus;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * Boxed Integer, so an absent key gives null, and unboxing it for arithmetic or a sum
         * throws NullPointerException.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("Source")
        @Expose
        private String source;
        @SerializedName("TriggerType")
        @Expose
        private Integer triggerType;

        public String getActivationDate() {
            return activationDate;
        }

        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Overwrites the parsed value with no check on the new string; null is accepted.
         */
        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public String getSource() {
            return source;
        }


        public Integer getTriggerType() {
            return triggerType;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }


        public Integer getCurrentStatus() {
            return currentStatus;
        }
    }
}
