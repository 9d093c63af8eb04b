/*
 * Maps a JSON reply with a Data string, a HasDialogReward flag and a success flag.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnreadNotiModel {


    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("HasDialogReward")
    @Expose
    private Boolean hasDialogReward;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Elements use the nested Error type of VerifyMobileNumber, not the Error declared below in
     * this class.
     */
    @SerializedName("Errors")
    @Expose
    private List<VerifyMobileNumber.Error> errors = null;

    public String getData() {
        return data;
    }

    /**
     * Boxed Boolean, null when the HasDialogReward key is absent, so compare with Boolean.TRUE
     * rather than unboxing.
     */
    public Boolean getHasDialogReward() {
        return hasDialogReward;
    }

    //error
    public class Error {

        @SerializedName("ErrorCode")
        @Expose
        private Integer errorCode;
        @SerializedName("ErrorMessage")
        @Expose
        private String errorMessage;

    }

}
