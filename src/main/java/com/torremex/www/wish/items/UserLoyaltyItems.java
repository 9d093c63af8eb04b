/*
 * Gson model of the user's loyalty totals: the IsSucceeded flag, a Data object with four counters,
 * and an error list.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserLoyaltyItems {

    @SerializedName("Data")
    @Expose
    private Loyalty data;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<VerifyMobileNumber.Error> errors = null;

    /**
     * Boolean.TRUE.equals treats a missing IsSucceeded as false. The getters below read data
     * without a null check, so call them only after this returns true.
     */
    public boolean isSuccess() {
        return Boolean.TRUE.equals(isSucceeded) && data != null;
    }

    public int getPoints() {
        return data.points;
    }

    public int getVisits() {
        return data.visits;
    }

    public int getRedeemed() {
        return data.redeemed;
    }

    public int getExpired() {
        return data.expired;
    }

    public class Loyalty {

        /**
         * A counter absent from the JSON stays 0, because Gson leaves int fields at their default.
         */
        @SerializedName("Points")
        @Expose
        private int points;
        @SerializedName("Visits")
        @Expose
        private int visits;
        @SerializedName("Redeemed")
        @Expose
        private int redeemed;
        @SerializedName("Expired")
        @Expose
        private int expired;
    }
}
