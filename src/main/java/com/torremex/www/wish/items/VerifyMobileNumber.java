package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain envelope of several calls: Data is a string (a session token, a tier number, a code or
 * a text, by call).
 */
public class VerifyMobileNumber extends DataResponse {

    public class Error {

        @SerializedName("ErrorCode")
        @Expose
        private Integer errorCode;
        @SerializedName("ErrorMessage")
        @Expose
        private String errorMessage;

    }
}
