/*
 * Under Gson's default naming, the JSON keys matched are the field names ErrorCode and
 * ErrorMessage, since there is no @SerializedName.
 */
package com.torremex.www.wish.items;

public class Error {

    private int ErrorCode;
    private String ErrorMessage;
}
