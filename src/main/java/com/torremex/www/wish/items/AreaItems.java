/*
 * Maps a JSON reply holding a list of areas, each an id and name pair read through the nested
 * AreasList type.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("AreasList")
    @Expose
    private List<AreasList> areasList = null;

    public List<AreasList> getAreasList() {
        return areasList;
    }

    public class AreasList {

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
