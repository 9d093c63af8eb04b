/*
 * Maps a JSON reply with a list of cities, each an id and name read through the nested CitiesList
 * type.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Stays null if the CitiesList key is missing, and an empty JSON array gives an empty list.
     */
    @SerializedName("CitiesList")
    @Expose
    private List<CitiesList> citiesList = null;

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    public class CitiesList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
