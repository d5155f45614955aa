package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The details of one on-demand video (/media/video/get_info). The download list also stores it
 * as Gson JSON and reads it back, so it holds plain fields only.
 */
public class VideoDetail implements Serializable {

    /** 0 ok; 9021/9022 the access token is no longer valid. */
    @Expose
    private int ret;

    @Expose
    private String video_name;

    /** The episode number within its series. */
    @Expose
    private String video_idx;

    @Expose
    private String director;

    @Expose
    private String actors;

    @Expose
    private String country;

    @Expose
    private String screen_time;

    /** Seconds. */
    @Expose
    private int duration;

    @Expose
    private String desc;

    @Expose
    private String label_name;

    /** Play count. */
    @Expose
    private long times;

    /**
     * Chapter marks: nine characters, then ":" and a JSON array of {start_time, name}; the player
     * rewrites it into {"mark_list":[...]} and parses that as MarkInfo.
     */
    @Expose
    private String mark_info;

    /** Spelled like EventDetail's key, not like the channels' "is_favorite". */
    @Expose
    private int is_favourite;

    /** -1 not rated, 0 disliked, 100 liked. */
    @Expose
    private int my_score;

    @Expose
    private int definition;

    /** Empty when the user may not play it (not logged in or not bought). */
    @Expose
    private String play_token;

    @Expose
    private List<String> demand_url;

    /** Rates offered: "hd", "sd", "ld". */
    @Expose
    private List<String> rate_list;

    @Expose
    private String iframe_url;

    @Expose
    private String iframe_dir;

    @Expose
    private int praise_num;

    @Expose
    private int degrade_num;

    @Expose
    private PosterList poster_list;

    public int getRet() {
        return ret;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_idx() {
        return video_idx;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String getCountry() {
        return country;
    }

    public String getScreen_time() {
        return screen_time;
    }

    public int getDuration() {
        return duration;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel_name() {
        return label_name;
    }

    public long getTimes() {
        return times;
    }

    public String getMark_info() {
        return mark_info;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public int getMy_score() {
        return my_score;
    }

    public int getDefinition() {
        return definition;
    }

    public String getPlay_token() {
        return play_token;
    }

    public List<String> getDemand_url() {
        return demand_url;
    }

    public List<String> getRate_list() {
        return rate_list;
    }

    public String getIframe_url() {
        return iframe_url;
    }

    public String getIframe_dir() {
        return iframe_dir;
    }

    /** The like count for display, from 10000 on in units of 万. */
    public String getShowPraise_num() {
        return EntityFormat.showCount(praise_num);
    }

    /** The dislike count for display, from 10000 on in units of 万. */
    public String getShowDegrade_num() {
        return EntityFormat.showCount(degrade_num);
    }

    public PosterList getPoster_list() {
        return poster_list;
    }
}
