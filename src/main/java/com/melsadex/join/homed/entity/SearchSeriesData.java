package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The episodes of a lookback series (/search/search_series_list), under "event_list".
 */
public class SearchSeriesData implements Serializable {

    @Expose
    @SerializedName("event_list")
    private List<SearchSeriestItem> event_list;

    public List<SearchSeriestItem> getEvent_list() {
        return event_list;
    }

    public void setEvent_list(List<SearchSeriestItem> event_list) {
        this.event_list = event_list;
    }

    /** The callers spell the item class this way. */
    public static class SearchSeriestItem implements Serializable {

        /** Numeric: the download screen parses it as a long. */
        @Expose
        private String event_id;

        @Expose
        private String event_name;

        /** All digits: an episode number, or a date yyyyMMdd; the screens parse it as a long. */
        @Expose
        private String event_idx;

        @Expose
        private PosterList poster_list;

        public String getEvent_id() {
            return event_id;
        }

        public String getEvent_name() {
            return event_name;
        }

        public String getEvent_idx() {
            return event_idx;
        }

        /** event_idx for display: an episode number as-is, a date as "MM-dd". */
        public String getShowEvent_idx() {
            return EntityFormat.showIdx(event_idx);
        }

        public PosterList getPoster_list() {
            return poster_list;
        }
    }
}
