/*
 * Gson model of a news article answer: ret carries the status and info holds the article, whose
 * title, release time, body and image list the getters pass on unchanged.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One news article (/news/get_info), under "info".
 */
public class NewsInfoObject implements Serializable {

    /** 0 ok. */
    @Expose
    private int ret;

    /**
     * Gson leaves this null when the answer has no "info" key, so check ret and this field before
     * reading the article.
     */
    @Expose
    @SerializedName("info")
    private NewsInfo info;

    public int getRet() {
        return ret;
    }

    public NewsInfo getInfo() {
        return info;
    }

    public static class NewsInfo implements Serializable {

        @Expose
        private String title;

        /** Shown as given. */
        @Expose
        private String release_time;

        @Expose
        private String content;

        /** Image addresses shown above the text. */
        @Expose
        private List<String> news_img_list;

        public String getTitle() {
            return title;
        }

        public String getRelease_time() {
            return release_time;
        }

        public String getContent() {
            return content;
        }

        /**
         * Null when the answer leaves the key out, so callers must check it before iterating.
         */
        public List<String> getNews_img_list() {
            return news_img_list;
        }
    }
}
