/*
 * Maps a JSON list of point schema entries. Each entry is a brand name with two Double values,
 * Discount and PersentValue, returned unchanged.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointSchemaItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the PointsSchemaModel key is absent.
     */
    @SerializedName("PointsSchemaModel")
    @Expose
    private List<PointsSchemaModel> pointsSchemaModel = null;

    public List<PointsSchemaModel> getPointsSchemaModel() {
        return pointsSchemaModel;
    }

    public class PointsSchemaModel {

        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("Discount")
        @Expose
        private Double discount;
        /**
         * The key is spelled PersentValue and must match the JSON exactly. Both numbers are boxed
         * Double, so a missing key gives null, and unboxing it throws.
         */
        @SerializedName("PersentValue")
        @Expose
        private Double persentValue;

        public String getBrandName() {
            return brandName;
        }

        public Double getDiscount() {
            return discount;
        }

        public Double getPersentValue() {
            return persentValue;
        }
    }
}
