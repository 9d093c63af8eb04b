/*
 * Maps the JSON details of one brand, including times, flags and several link strings. Only the
 * description, the image URL and the four link fields have getters.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandDetails {


    @SerializedName("CloseTime")
    @Expose
    private String closeTime;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    /**
     * Each URL is a plain String with no format check, and an absent key gives null.
     */
    @SerializedName("FaceBookUrl")
    @Expose
    private String faceBookUrl;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("InstagramUrl")
    @Expose
    private String instagramUrl;
    @SerializedName("IsOpen")
    @Expose
    private Boolean isOpen;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("OpenTime")
    @Expose
    private String openTime;
    @SerializedName("OpeningHours")
    @Expose
    private String openingHours;
    /**
     * The key is spelled TiwtterUrl. Gson matches keys exactly, so changing this string would
     * leave the field null.
     */
    @SerializedName("TiwtterUrl")
    @Expose
    private String tiwtterUrl;
    @SerializedName("WebSiteUrl")
    @Expose
    private String webSiteUrl;


    public String getDescription() {
        return description;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getTiwtterUrl() {
        return tiwtterUrl;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }
}
