/*
 * Maps a JSON list of countries, each with a calling code, an id and a name.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesItems {

    @SerializedName("Errors")
    private Object errors;
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    @SerializedName("CountriesList")
    private List<CountriesList> countriesList = null;

    public List<CountriesList> getCountriesList() {
        return countriesList;
    }

    public class CountriesList {

        @SerializedName("CallingCode")
        private String callingCode;
        @SerializedName("Id")
        private Integer id;
        @SerializedName("Name")
        private String name;

        public String getCallingCode() {
            return callingCode;
        }

        /**
         * Returns the Id key under a longer getter name.
         */
        public Integer getCountryId() {
            return id;
        }

        public String getCountryName() {
            return name;
        }
    }
}
