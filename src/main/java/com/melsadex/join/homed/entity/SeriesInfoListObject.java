/*
 * Gson model of a series answer: a list of videos, each with an id, a name, an episode number and
 * a length in seconds. Each item has setters as well as getters, so code outside the answer can
 * fill one in by hand and use it like a parsed episode.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The videos of an on-demand series (/media/series/get_info), under "video_list".
 */
public class SeriesInfoListObject implements Serializable {

    /**
     * Gson leaves this null when the answer has no "video_list" key.
     */
    @Expose
    @SerializedName("video_list")
    private List<SeriesInfoListItem> video_list;

    public List<SeriesInfoListItem> getVideo_list() {
        return video_list;
    }

    /** Static: the player makes one itself for a single film. */
    public static class SeriesInfoListItem implements Serializable {

        @Expose
        private String video_id;

        @Expose
        private String video_name;

        /** The episode number, compared with VideoDetail.getVideo_idx(). */
        @Expose
        private String series_idx;

        /** Seconds. */
        @Expose
        private int duration;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getVideo_name() {
            return video_name;
        }

        public void setVideo_name(String video_name) {
            this.video_name = video_name;
        }

        public String getSeries_idx() {
            return series_idx;
        }

        public void setSeries_idx(String series_idx) {
            this.series_idx = series_idx;
        }

        public int getDuration() {
            return duration;
        }

        /**
         * An item made by hand keeps a duration of 0 until this is called, since Java starts int
         * fields at zero.
         */
        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
