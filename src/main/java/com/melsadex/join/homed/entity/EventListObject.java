/*
 * Gson model of a programme list. The outer object holds the list; each item carries ids, name,
 * start and end in UTC seconds, broadcast status, reservation flag, series id and posters, read
 * through getters. Only status and is_order have setters, so they are the fields a holder can
 * change after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A channel's programmes in a time window (/media/event/get_list), under "event_list". The
 * item type is also the element of ChannelListItem's "event_list".
 */
public class EventListObject implements Serializable {

    /**
     * Null when the answer has no "event_list", since Gson leaves a missing field unset.
     */
    @Expose
    @SerializedName("event_list")
    private List<EventListItem> event_list;

    public List<EventListItem> getEvent_list() {
        return event_list;
    }

    public static class EventListItem implements Serializable {

        @Expose
        private String event_id;

        @Expose
        private String event_name;

        /** UTC seconds. */
        @Expose
        private long start_time;

        /** UTC seconds. */
        @Expose
        private long end_time;

        /** "-1" over (catch-up), "0" on air, "1" to come. */
        @Expose
        private String status;

        /** 0 or more: reserved; below 0: not reserved. */
        @Expose
        private int is_order;

        @Expose
        private String series_id;

        @Expose
        private PosterList poster_list;

        public String getEvent_id() {
            return event_id;
        }

        public String getEvent_name() {
            return event_name;
        }

        /**
         * A programme's length is end minus start: 1700000000 to 1700003600 is 3600 s, one hour.
         */
        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getIs_order() {
            return is_order;
        }

        /**
         * Any value of 0 or more counts as reserved, so setting 0 marks a reservation and -1
         * clears it.
         */
        public void setIs_order(int is_order) {
            this.is_order = is_order;
        }

        public String getSeries_id() {
            return series_id;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }
    }
}
