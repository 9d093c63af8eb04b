/*
 * Maps the JSON details of one branch: text fields, coordinates, a phone string and a list of
 * images. Some getters expose a field under another name: getPhone reads the Mobile key and
 * getImages reads BranchImageModel.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesDetailsItems {

    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Latitude and Longitude are boxed Double, so absent keys give null, and unboxing them to
     * place a map position without a check throws NullPointerException.
     */
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;
    @SerializedName("Mobile")
    @Expose
    private String mobile;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("OpeningHours")
    @Expose
    private String openingHours;
    /**
     * Each element holds an id and an image URL, and only the URL has a getter; the list is null
     * when the key is missing.
     */
    @SerializedName("BranchImageModel")
    @Expose
    private List<BranchImageModel> branchImageModel = null;

    public String getAddress() {
        return address;
    }

    public List<BranchImageModel> getImages() {
        return branchImageModel;
    }

    public String getDescription() {
        return description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public class BranchImageModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
