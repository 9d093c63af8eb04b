/*
 * Maps the JSON contact details reply. Callers read the call number and the success flag; email,
 * SMS number and errors are filled but have no getter.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUsItems {

    @SerializedName("ContactCallNumber")
    @Expose
    private String contactCallNumber;
    @SerializedName("ContactEmail")
    @Expose
    private String contactEmail;
    @SerializedName("ContactSmsNumber")
    @Expose
    private String contactSmsNumber;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Uses this class's own nested Error, which shadows the package-level Error of the same name.
     */
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    public String getContactCallNumber() {
        return contactCallNumber;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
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
