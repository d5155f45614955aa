/*
 * Binds one event's JSON response to Gson fields and adds three helpers that turn raw values into
 * display strings. getShowDegrade_num and getShowPraise_num shorten counts of 10000 or more into
 * units of 10000 followed by 万. getShowEvent_idx rewrites a digits-only event_idx by length: 8
 * digits become the last four split by a hyphen, and longer values become whatever
 * TimeHelper.getDate_f returns. The helpers only read fields, so they can be called any number of
 * times and in any order after parsing, and they reflect whatever the setters last stored.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.helper.TimeHelper;

import java.io.Serializable;
import java.util.List;

public class EventDetail implements Serializable {
    @Expose
    private int ret;
    @Expose
    private String ret_msg;
    public int getRet() {
        return ret;
    }
    public void setRet(int ret) {
        this.ret = ret;
    }
    public String getRet_msg() {
        return ret_msg;
    }
    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    @Expose
    private int definition;

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    /**
     * Like the other list fields, rate_list is returned by reference and is null when the key is
     * missing.
     */
    @Expose
    @SerializedName("rate_list")
    private List<String> rate_list;
    public List<String> getRate_list() {
        return rate_list;
    }

    public void setRate_list(List<String> rate_list) {
        this.rate_list = rate_list;
    }

    @Expose
    private String series_id;

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    @Expose
    @SerializedName("mark_info")
    private String mark_info;

    public String getMark_info() {
        return mark_info;
    }

    public void setMark_info(String mark_info) {
        this.mark_info = mark_info;
    }

    @Expose
    private int my_score;

    public int getMy_score() {
        return my_score;
    }

    public void setMy_score(int my_score) {
        this.my_score = my_score;
    }

    @Expose
    private int degrade_num;

    public String getShowDegrade_num() {
        // Starts from the plain decimal form of the count, which is also what negative and small
        // values return: 9999 gives 9999.
        String str = degrade_num + "";
        // At 10000 or more the count is divided as a double, so the text keeps Double's
        // formatting: 10000 gives 1.0万 and 12345 gives 1.2345万. The largest int gives
        // 214748.3647万, which is still below the point where Double switches to exponent notation.
        if (degrade_num >= 10000) {
            str = 1.0 * degrade_num / 10000 + "万";
        }
        return str;
    }

    public int getDegrade_num() {
        return degrade_num;
    }

    public void setDegrade_num(int degrade_num) {
        this.degrade_num = degrade_num;
    }

    @Expose
    private int score_num;

    public int getScore_num() {
        return score_num;
    }

    public void setScore_num(int score_num) {
        this.score_num = score_num;
    }

    @Expose
    private String event_idx;
    public String getEvent_idx() {
        return event_idx;
    }

    public void setEvent_idx(String event_idx) {
        this.event_idx = event_idx;
    }

    /*
    * event_idx may hold a date (yyyyMMdd) or a timestamp; format it for display
    * */

    public String getShowEvent_idx(){
       // show starts as the raw value, so non-numeric input is returned unchanged.
       String show = event_idx;
        // Only all-digit strings are reformatted, and the branch then picks a form by length.
        if (TextUtils.isDigitsOnly(event_idx)) {
            // Fewer than 8 digits are kept as they are, so 123 stays 123.
            if (getEvent_idx().length() < 8){
               show = event_idx;
            }else if ( getEvent_idx().length() == 8) {
                // With exactly 8 digits, characters 5 and 6 are joined to characters 7 and 8 by a
                // hyphen and the first four are dropped, so 12345678 becomes 56-78.
                show =  event_idx.substring(4, 6) +
                        "-" + event_idx.substring(6);
            } else {
                // More than 8 digits are parsed as a long and passed to TimeHelper.getDate_f, and
                // its result is returned. A digit string beyond Long.MAX_VALUE makes
                // Long.parseLong throw NumberFormatException.
                long time = Long.parseLong(event_idx);
                show =  TimeHelper.getDate_f(time);
            }
        }
    return show;
    }

    @Expose
    private String event_name;

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    @Expose
    private List<String> demand_url;

    public List<String> getDemand_url() {
        return demand_url;
    }

    public void setDemand_url(List<String> demand_url) {
        this.demand_url = demand_url;
    }


    @Expose
    private PosterList poster_list;

    public PosterList getPoster_list() {
        return poster_list;
    }

    public void setPoster_list(PosterList poster_list) {
        this.poster_list = poster_list;
    }

    @Expose
    private String actors;

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    @Expose
    private String director;

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    @Expose
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Expose
    private String label_name;

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    @Expose
    private List<String> ad_list;

    public List<String> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<String> ad_list) {
        this.ad_list = ad_list;
    }

    @Expose
    private String content_grade;

    public String getContent_grade() {
        return content_grade;
    }

    public void setContent_grade(String content_grade) {
        this.content_grade = content_grade;
    }

    @Expose
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * end_time and start_time are longs, while original_start_time, original_end_time and off_time
     * are strings, so the two groups cannot be compared without parsing.
     */
    @Expose
    private long end_time;

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * Spelled is_favourite here but is_favorite in the channel classes, and each binds only the
     * key spelled like its own field.
     */
    @Expose
    private int is_favourite;

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    @Expose
    private String play_token;

    public String getPlay_token() {
        return play_token;
    }

    public void setPlay_token(String play_token) {
        this.play_token = play_token;
    }

    @Expose
    private String iframe_dir;

    public String getIframe_dir() {
        return iframe_dir;
    }

    public void setIframe_dir(String iframe_dir) {
        this.iframe_dir = iframe_dir;
    }

    @Expose
    private String iframe_url;

    public String getIframe_url() {
        return iframe_url;
    }

    public void setIframe_url(String iframe_url) {
        this.iframe_url = iframe_url;
    }

    @Expose
    private String is_order;

    public String getIs_order() {
        return is_order;
    }

    public void setIs_order(String is_order) {
        this.is_order = is_order;
    }

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Expose
    private String off_time;

    public String getOff_time() {
        return off_time;
    }

    public void setOff_time(String off_time) {
        this.off_time = off_time;
    }

    @Expose
    private String original_end_time;

    public String getOriginal_end_time() {
        return original_end_time;
    }

    public void setOriginal_end_time(String original_end_time) {
        this.original_end_time = original_end_time;
    }

    @Expose
    private String original_start_time;

    public String getOriginal_start_time() {
        return original_start_time;
    }

    public void setOriginal_start_time(String original_start_time) {
        this.original_start_time = original_start_time;
    }

    /**
     * score is a String here, unlike the int score in ChannelDetail, so a JSON number is bound as
     * its text.
     */
    @Expose
    private String score;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Expose
    private long start_time;

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Expose
    private String times;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * last_id and next_id are kept as raw strings, and nothing here resolves them to other events.
     */
    @Expose
    private String last_id;

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    @Expose
    private String next_id;

    public String getNext_id() {
        return next_id;
    }

    public void setNext_id(String next_id) {
        this.next_id = next_id;
    }

    @Expose
    private int praise_num;

    public String getShowPraise_num() {
        // Applies the getShowDegrade_num rule to praise_num. Below 10000 it returns the plain
        // number; otherwise it returns the count divided by 10000 as a double plus 万, so 25000
        // gives 2.5万.
        String str = praise_num + "";
        if (praise_num >= 10000) {
            str = 1.0 * praise_num / 10000 + "万";
        }
        return str;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

}
