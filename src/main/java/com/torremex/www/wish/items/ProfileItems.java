/*
 * Maps a user's profile from JSON: names, dates, country, city and area as id and name pairs, and
 * coded gender and marital fields. Dates stay as the raw strings from the JSON, and every getter
 * returns a field unchanged.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileItems {


    @SerializedName("AnniversaryDate")
    @Expose
    private String anniversaryDate;
    /**
     * Ids are boxed Integer, so a missing key gives null, and unboxing one, for example to pick a
     * list position, throws NullPointerException.
     */
    @SerializedName("AreaId")
    @Expose
    private Integer areaId;
    @SerializedName("AreaName")
    @Expose
    private String areaName;
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;
    @SerializedName("CityId")
    @Expose
    private Integer cityId;
    @SerializedName("CityName")
    @Expose
    private String cityName;
    @SerializedName("CountryId")
    @Expose
    private Integer countryId;
    @SerializedName("CountryName")
    @Expose
    private String countryName;
    /**
     * Email, MobileNumber and UserCode are filled by Gson but have no getter here.
     */
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    /**
     * GenderType and MeritalStatusType are integer codes passed through as they are; nothing here
     * maps them to labels.
     */
    @SerializedName("GenderType")
    @Expose
    private Integer genderType;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("MeritalStatusType")
    @Expose
    private Integer meritalStatusType;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("UserCode")
    @Expose
    private String userCode;
    /**
     * The key is spelled WifeBirthdate. It is a raw date string like the other date fields, and
     * null when absent.
     */
    @SerializedName("WifeBirthdate")
    @Expose
    private String wifeBirthdate;

    public String getAnniversaryDate() {
        return anniversaryDate;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getGenderType() {
        return genderType;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getMeritalStatusType() {
        return meritalStatusType;
    }

    public String getWifeBirthdate() {
        return wifeBirthdate;
    }

}
