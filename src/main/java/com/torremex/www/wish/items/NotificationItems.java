/*
 * Maps a JSON notification reply: an unread count and a list of NotificationList entries holding a
 * date, an id, a read flag, a message, a subject and trigger ids. Creation date is the only entry
 * field with a setter.
 */
package com.torremex.www.wish.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    @SerializedName("Errors")
    @Expose
    private Object errors;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("NumberofUnreadNotification")
    @Expose
    private Integer numberofUnreadNotification;
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public class NotificationList {

        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("Id")
        @Expose
        private Integer id;
        /**
         * The key is spelled IsReaded, and Gson needs that exact spelling, so renaming the string
         * breaks the mapping. Boxed, so an absent key gives null.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;
        @SerializedName("Message")
        @Expose
        private String message;
        @SerializedName("Subject")
        @Expose
        private String subject;
        /**
         * TriggerId and TriggerTypeId are filled from the JSON, but no getter returns them.
         */
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;
        @SerializedName("TriggerTypeId")
        @Expose
        private Integer triggerTypeId;

        public String getCreationDate() {
            return creationDate;
        }

        public Integer getId() {
            return id;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }

        public String getMessage() {
            return message;
        }

        public String getSubject() {
            return subject;
        }

        /**
         * Replaces the parsed date string with no check. The other fields of the entry have no
         * setters.
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }
    }
}
