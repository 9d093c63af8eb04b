/*
 * Maps the JSON result of resending an SMS: a success flag and a list of nested Error entries
 * whose error code callers can read.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResendSMS {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    /**
     * Null when the Errors key is absent, so check before iterating.
     */
    public List<Error> getErrors() {
        return errors;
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

        /**
         * Boxed Integer, so compare with equals: == on Integer compares references for values
         * outside the cached range of -128 to 127.
         */
        public Integer getErrorCode() {
            return errorCode;
        }
    }
}
