/*
 * Gson model of the hot word answer: a list under "hotwordlist" whose entries each hold only a
 * keyword, kept in the answer's order.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The hot search words (/search/get_hot_keyword), under "hotwordlist", most searched first.
 */
public class HotwordListObject implements Serializable {

    @Expose
    @SerializedName("hotwordlist")
    private List<HotwordInfo> hotwordlist;

    public List<HotwordInfo> getHotwordlist() {
        return hotwordlist;
    }

    public static class HotwordInfo implements Serializable {

        @Expose
        private String keyword;

        /**
         * Null when the entry has no "keyword" field.
         */
        public String getKeyword() {
            return keyword;
        }
    }
}
