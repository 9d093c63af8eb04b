/*
 * Maps a JSON reply that sorts branches by location. A Branches object under the Branches key
 * holds all branches, the branches within range, and a single out-of-range branch. Callers go
 * through getData to reach Branches, then pick one of the three groups. The three element types
 * share the same Id and Name shape but are separate classes, so one cannot be passed where another
 * is expected.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesLocation {


    @SerializedName("Branches")
    @Expose
    private Branches branches;
    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public Branches getData() {
        return branches;
    }

    /**
     * Element type of the WithinTheRangeBranches list.
     */
    public class WithinTheRangeBranch {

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

    public class OutSideTheRangeBranch {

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

    /**
     * Container under the Branches key. Each of its fields is null when its key is missing, so
     * check each group separately.
     */
    public class Branches {

        @SerializedName("AllBranches")
        @Expose
        private List<AllBranches> allBranches;
        /**
         * A single object, not a list, unlike the other two groups.
         */
        @SerializedName("OutSideTheRangeBranch")
        @Expose
        private OutSideTheRangeBranch outSideTheRangeBranch;
        @SerializedName("TotalNumberofResult")
        @Expose
        private Integer totalNumberofResult;
        @SerializedName("WithinTheRangeBranches")
        @Expose
        private List<WithinTheRangeBranch> withinTheRangeBranches;

        public List<AllBranches> getAllBranches() {
            return allBranches;
        }

        /**
         * Returns the single OutSideTheRangeBranch object. The method name differs from the JSON
         * key, so search by the key when tracing where the value comes from.
         */
        public OutSideTheRangeBranch getNearestBranch() {
            return outSideTheRangeBranch;
        }

        public List<WithinTheRangeBranch> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }
    }

    public class AllBranches {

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
