package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Chapter marks of a video or event. Not an answer of its own: the player builds
 * {"mark_list":[...]} from the "mark_info" string of VideoDetail / EventDetail.
 */
public class MarkInfo implements Serializable {

    @Expose
    @SerializedName("mark_list")
    private List<MarkItem> mark_list;

    public List<MarkItem> getMark_list() {
        return mark_list;
    }

    public static class MarkItem implements Serializable {

        /** Seconds, as a string of digits (the seek preview parses it as a long). */
        @Expose
        private String start_time;

        @Expose
        private String name;

        public String getStart_time() {
            return start_time;
        }

        public String getName() {
            return name;
        }
    }
}
