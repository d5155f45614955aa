package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The comments on a video or news item (/score/get_history_comment), under "comment_list".
 * Replies are comments too: their quote_comment names the comment they answer.
 */
public class CommentListObject implements Serializable {

    @Expose
    @SerializedName("comment_list")
    private List<CommentListItem> comment_list;

    public List<CommentListItem> getComment_list() {
        return comment_list;
    }

    public static class CommentListItem implements Serializable {

        @Expose
        private String comment_id;

        @Expose
        private String user_name;

        @Expose
        private String comment;

        /** UTC seconds. */
        @Expose
        private long time;

        /**
         * "" for a comment, "<comment_id>" or "<comment_id>|..." for a reply. Never null: the
         * screens call contains() on it.
         */
        @Expose
        private String quote_comment;

        /** The writer's avatar per size, as in the account answers: {"140x140": url, ...}. */
        @Expose
        private Map<String, String> icon_url;

        public String getComment_id() {
            return comment_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getComment() {
            return comment;
        }

        public long getTime() {
            return time;
        }

        public String getQuote_comment() {
            return quote_comment;
        }

        public String geticon() {
            return IconUrls.pick(icon_url);
        }
    }
}
