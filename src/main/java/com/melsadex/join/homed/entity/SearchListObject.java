package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Search results (/search/search_by_keyword), under "list".
 */
public class SearchListObject implements Serializable {

    @Expose
    @SerializedName("list")
    private List<SearchProgItem> list;

    public List<SearchProgItem> getList() {
        return list;
    }

    public static class SearchProgItem implements Serializable {

        @Expose
        private String id;

        /** Equal to id for a single video. */
        @Expose
        private String series_id;

        /** 1 channel, 2 video, 4 event, 5 hidden, 8 news, 98 video series, 99 event series. */
        @Expose
        private int type;

        @Expose
        private String name;

        @Expose
        private String desc;

        /** Out of 100; shown as score / 10. */
        @Expose
        private int score;

        /** Play count. */
        @Expose
        private long times;

        @Expose
        private int definition;

        @Expose
        private PosterList poster_list;

        /** For a channel: its play addresses; the result list plays the second one. */
        @Expose
        private List<String> url;

        public String getId() {
            return id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getScore() {
            return score;
        }

        public long getTimes() {
            return times;
        }

        public int getDefinition() {
            return definition;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public List<String> getUrl() {
            return url;
        }
    }
}
