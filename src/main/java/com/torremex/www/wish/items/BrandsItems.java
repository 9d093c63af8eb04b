/*
 * Maps a JSON page of brands: a count and a list of BrandModel entries, read through getData. Each
 * entry carries many fields from the JSON, but callers reach only id, image URL and name.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandsItems {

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
     * Null when the BrandModel key is missing, so callers of getData must handle null as well as
     * an empty list.
     */
    @SerializedName("BrandModel")
    @Expose
    private List<BrandModel> brandModel = null;

    public List<BrandModel> getData() {
        return brandModel;
    }

    public class BrandModel {


        /**
         * Times are kept as the raw strings from the JSON; nothing here parses or checks their
         * format.
         */
        @SerializedName("CloseTime")
        @Expose
        private String closeTime;
        @SerializedName("HasDailyDish")
        @Expose
        private Boolean hasDailyDish;
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Boxed Boolean, so an absent IsOpen key leaves null rather than false.
         */
        @SerializedName("IsOpen")
        @Expose
        private Boolean isOpen;
        @SerializedName("MostPopularImageUrl")
        @Expose
        private String mostPopularImageUrl;
        @SerializedName("MostPopularText")
        @Expose
        private String mostPopularText;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("OpenTime")
        @Expose
        private String openTime;
        @SerializedName("OpeningHours")
        @Expose
        private String openingHours;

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
