package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of programmes of a category (/homed/program/get_list), under "list".
 */
public class ProgramListObject implements Serializable {

    @Expose
    @SerializedName("list")
    private List<ProgramListItem> list;

    public List<ProgramListItem> getList() {
        return list;
    }

    public static class ProgramListItem implements Serializable {

        @Expose
        private String id;

        @Expose
        private String name;

        /** Equal to id for a single video. */
        @Expose
        private String series_id;

        @Expose
        private PosterList poster_list;

        /** Play count. */
        @Expose
        private long times;

        /** Number of episodes; above 1 it is a series. */
        @Expose
        private int series_total;

        /** 1 channel, 2 video, 4 lookback series. */
        @Expose
        private int type;

        /** 0 standard definition, anything else high definition. */
        @Expose
        private int definition;

        @Expose
        private List<String> url;

        /** Latest episode of a series: an episode number or a date (see getShowEvent_idx). */
        @Expose
        private String event_idx;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSeries_id() {
            return series_id;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public long getTimes() {
            return times;
        }

        public void setTimes(long times) {
            this.times = times;
        }

        public int getSeries_total() {
            return series_total;
        }

        public int getType() {
            return type;
        }

        public int getDefinition() {
            return definition;
        }

        public List<String> getUrl() {
            return url;
        }

        /** event_idx for display: an episode number as-is, a date as "MM-dd". */
        public String getShowEvent_idx() {
            return EntityFormat.showIdx(event_idx);
        }
    }
}
