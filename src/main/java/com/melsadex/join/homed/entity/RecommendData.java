package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A recommendation answer (/recommend/get_top_recommend, /recommend/get_recommend_by_id):
 * "recommend_list" is a list of named groups, each with its items under "list". The screens
 * pick a group by name (the top recommendation asks for "2", on demand, and "4", lookback)
 * or take the first group.
 */
public class RecommendData implements Serializable {

    @Expose
    @SerializedName("recommend_list")
    private List<RecommendGroup> recommend_list;

    /** Null when the answer has no groups (the screens treat that as a failed load). */
    public List<RecommendGroup> getRecommendList() {
        return recommend_list;
    }

    /** The items of the first group with this name, or null when there is none. */
    public List<RecommendInfo> getFirstListByName(String name) {
        if (recommend_list == null || name == null) {
            return null;
        }
        for (RecommendGroup group : recommend_list) {
            if (group != null && name.equals(group.name)) {
                return group.list;
            }
        }
        return null;
    }

    /** The items of the group at this position, or null when there is none. */
    public List<RecommendInfo> getListByIndex(int index) {
        if (recommend_list == null || index < 0 || index >= recommend_list.size()
                || recommend_list.get(index) == null) {
            return null;
        }
        return recommend_list.get(index).list;
    }

    public static class RecommendGroup implements Serializable {

        @Expose
        private String name;

        @Expose
        private List<RecommendInfo> list;
    }

    public static class RecommendInfo implements Serializable {

        @Expose
        private String id;

        /** Equal to id for a single video. */
        @Expose
        private String series_id;

        @Expose
        private String name;

        @Expose
        private PosterList poster_list;

        /** 2 video, 4 lookback series. */
        @Expose
        private int type;

        @Expose
        private int definition;

        /** Out of 100; the screens show score / 10. */
        @Expose
        private int score;

        @Expose
        private String desc;

        /** Play count. */
        @Expose
        private long times;

        @Expose
        private String event_idx;

        public String getId() {
            return id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getName() {
            return name;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getType() {
            return type;
        }

        public int getDefinition() {
            return definition;
        }

        public int getScore() {
            return score;
        }

        public String getDesc() {
            return desc;
        }

        public long getTimes() {
            return times;
        }

        /** The play count for display, from 10000 on in units of 万. */
        public String getShowTimes() {
            return EntityFormat.showCount(times);
        }

        /** event_idx for display: an episode number as-is, a date as "MM-dd". */
        public String getShowEvent_idx() {
            return EntityFormat.showIdx(event_idx);
        }
    }
}
