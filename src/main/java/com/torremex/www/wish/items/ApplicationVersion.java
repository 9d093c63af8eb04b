/*
 * Holds the parsed JSON answer about an app version. Gson fills each field from the key named in
 * its @SerializedName, and callers read the force-update flag, the last update date and the
 * version number through getters.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationVersion {


    @SerializedName("DownLoadUrl")
    @Expose
    private String downLoadUrl;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    /**
     * Boxed Boolean, so a missing ForceUpdate key leaves null, and unboxing it without a null
     * check throws NullPointerException.
     */
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("LastDateToUpdate")
    @Expose
    private String lastDateToUpdate;
    @SerializedName("VersionNumber")
    @Expose
    private String versionNumber;

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    public String getVersionNumber() {
        return versionNumber;
    }
}
