package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's favourites (/favorite/get_list), under "list", as in HistoryListObject.
 */
public class FavoriteListObject implements Serializable {

    @Expose
    @SerializedName("list")
    private List<FavoriteListItem> favoriteList;

    public List<FavoriteListItem> getFavoriteList() {
        return favoriteList;
    }

    public static class FavoriteListItem implements Serializable {

        /** The channel, video (or series) or event-series id. */
        @Expose
        @SerializedName("id")
        private String id;

        /** 1 channel, 2 video, 4 lookback series. */
        @Expose
        @SerializedName("type")
        private int type;

        /** For a video: 1 a single film, anything else a series (id is then the series id). */
        @Expose
        @SerializedName("series_idx")
        private int seriesIdx;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("desc")
        private String desc;

        /** Out of 100; shown as score / 10. */
        @Expose
        @SerializedName("score")
        private int score;

        @Expose
        @SerializedName("poster_list")
        private PosterList posterList;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getSeriesIdx() {
            return seriesIdx;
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

        public PosterList getPosterList() {
            return posterList;
        }
    }
}
