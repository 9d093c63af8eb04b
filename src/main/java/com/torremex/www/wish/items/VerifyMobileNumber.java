package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The plain envelope of several calls: Data is a string (a session token, a tier number, a code or
 * a text, by call).
 */
public class VerifyMobileNumber {

    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    public String getData() {
        return data;
    }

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
}
