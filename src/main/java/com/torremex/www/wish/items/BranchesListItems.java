/*
 * Maps a JSON page of branches: a result count plus a list of BranchModel entries, each with id,
 * image URL, coordinates and name.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesListItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    /**
     * Returned as parsed by getBranches, so it is null when the BranchModel key is missing and
     * callers must check before iterating.
     */
    @SerializedName("BranchModel")
    @Expose
    private List<BranchModel> branchModel = null;

    public List<BranchModel> getBranches() {
        return branchModel;
    }

    /**
     * Per-branch entry. Gson fills Latitude and Longitude here too, but only id, image URL and
     * name are readable through getters.
     */
    public class BranchModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("Latitude")
        @Expose
        private Double latitude;
        @SerializedName("Longitude")
        @Expose
        private Double longitude;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }
    }
}
