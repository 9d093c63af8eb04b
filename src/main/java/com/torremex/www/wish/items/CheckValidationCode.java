/*
 * Maps the JSON result of checking a validation code: success and completion flags, a referral
 * flag, two token strings and a user code. Here Errors is a typed list of the nested Error class,
 * each with a code and a message.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckValidationCode {

    @SerializedName("AccessToken")
    @Expose
    private String accessToken;
    @SerializedName("HasReferral")
    @Expose
    private Boolean hasReferral;
    @SerializedName("IsCompleted")
    @Expose
    private Boolean isCompleted;
    /**
     * Boxed Boolean, so getIsSucceeded can return null when the key is absent. Compare with
     * Boolean.TRUE instead of unboxing.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("SessionToken")
    @Expose
    private String sessionToken;
    @SerializedName("UserCode")
    @Expose
    private String userCode;
    /**
     * Each element is the nested Error declared in this class, not the package-level Error,
     * because the nested name shadows it inside this file.
     */
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    public String getAccessToken() {
        return accessToken;
    }

    public Boolean getHasReferral() {
        return hasReferral;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserCode() {
        return userCode;
    }

    // error model

    public class Error {

        @SerializedName("ErrorCode")
        @Expose
        private Integer errorCode;
        @SerializedName("ErrorMessage")
        @Expose
        private String errorMessage;

    }

}
