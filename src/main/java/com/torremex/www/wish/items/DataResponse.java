/*
 * Maps a JSON reply whose payload is a single Data string plus a success flag.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponse {

    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * No nested Error exists here, so this is the package-level Error class, whose fields match
     * the JSON keys by their own names.
     */
    @SerializedName("Errors")
    @Expose
    private List<Error> errors = null;

    public String getData() {
        return data;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

}
