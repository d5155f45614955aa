/*
 * Maps a history-list JSON response through Gson, using @SerializedName to bind lowercase keys to
 * fields with other Java names, such as list to HistoryList and series_idx to idx. The outer
 * object holds the counters and the list, and each HistoryListItem holds one entry's fields and a
 * display helper for idx. HistoryListItem is a static nested class, so it needs no enclosing
 * HistoryListObject and can be created on its own.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.helper.TimeHelper;

import java.io.Serializable;
import java.util.List;

public class HistoryListObject implements Serializable {

    @Expose
    @SerializedName("ret")
    private int Ret;
    @Expose
    @SerializedName("total")
    private int Total;
    @Expose
    @SerializedName("message")
    private String Message;
    @Expose
    @SerializedName("ret_msg")
    private String RetMsg;
    @Expose
    @SerializedName("list")
    private List<HistoryListItem> HistoryList;

    public List<HistoryListItem> getHistoryList() {
        return HistoryList;
    }

    public void setHistoryList(List<HistoryListItem> historyList) {
        // No this. is needed because the parameter differs in case from the field HistoryList.
        HistoryList = historyList;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getRet() {
        return Ret;
    }

    public void setRet(int ret) {
        Ret = ret;
    }

    public String getRetMsg() {
        return RetMsg;
    }

    public void setRetMsg(String retMsg) {
        RetMsg = retMsg;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public static class HistoryListItem implements Serializable{
        @Expose
        @SerializedName("duration")
        private int duration;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("last_used_time")
        private long last_used_time;
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * offtime and duration are ints while last_used_time is a long, and none of them is
         * converted or checked here.
         */
        @Expose
        @SerializedName("offtime")
        private int offtime;
        @Expose
        @SerializedName("type")
        private int type;
        @Expose
        @SerializedName("poster_list")
        private PosterList posterList;
        @Expose
        @SerializedName("url")
        private List<String> url;
        /**
         * idx is filled from the series_idx key, not from a key named idx.
         */
        @Expose
        @SerializedName("series_idx")
        private String idx;
        public String getIdx() {
            return idx;
        }

        public void setIdx(String idx) {
            this.idx = idx;
        }

        public String getShowEvent_idx(){
            // Follows the same rule as EventDetail.getShowEvent_idx: non-digit values, and digit
            // strings shorter than 8, are returned as they are, so 42 stays 42.
            String str = idx;
            if(TextUtils.isDigitsOnly(idx)){
                if(getIdx().length()<8) {
                    str = idx;
                }else if(getIdx().length() == 8){
                    // Eight digits keep only the last four, with a hyphen after the first two of
                    // them, so 12345678 gives 56-78.
                    str = "" + idx.substring(4,6)+"-"+ idx.substring(6);
                }else{
                    // Longer digit strings go through Long.parseLong and TimeHelper.getDate_f, and
                    // one beyond Long.MAX_VALUE throws NumberFormatException.
                    long num = Long.parseLong(idx);
                    str =  TimeHelper.getDate_f(num);
                }

            }
            return str;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getLast_used_time() {
            return last_used_time;
        }

        public void setLast_used_time(long last_used_time) {
            this.last_used_time = last_used_time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOfftime() {
            return offtime;
        }

        public void setOfftime(int offtime) {
            this.offtime = offtime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public PosterList getPosterList() {
            return posterList;
        }

        public void setPosterList(PosterList posterList) {
            this.posterList = posterList;
        }

        public List<String> getUrl() {
            return url;
        }

        public void setUrl(List<String> url) {
            this.url = url;
        }
    }

}
