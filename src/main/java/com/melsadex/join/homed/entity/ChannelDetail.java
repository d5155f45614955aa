/*
 * Binds one channel's JSON object to Java fields through Gson and gives each field a plain getter
 * and setter, with no conversion or validation in between. Every field carries @Expose, so it is
 * read and written even when Gson is set to skip unannotated fields. Keys without @SerializedName
 * match the field name exactly as written. The class implements Serializable, so a parsed instance
 * can be passed whole through Java serialization, which requires the PosterList and PFinfo objects
 * it holds to be serializable too.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChannelDetail implements Serializable {
    /**
     * Primitive fields such as ret keep 0 when their key is missing from the JSON, while reference
     * fields stay null, so callers cannot tell a missing number from a sent 0.
     */
    @Expose
    private int ret;

    @Expose
    private int degrade_num;
    public int getDegrade_num() {
        return degrade_num;
    }
    public void setDegrade_num(int degrade_num) {
        this.degrade_num = degrade_num;
    }

    @Expose
    @SerializedName("rate_list")
    private List<String> rate_list;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object. It is null if the JSON had no rate_list.
     */
    public List<String> getRate_list() {
        return rate_list;
    }

    public void setRate_list(List<String> rate_list) {
        this.rate_list = rate_list;
    }

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Expose
    private String ret_msg;

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    @Expose
    private String chnl_name;

    public String getChnl_name() {
        return chnl_name;
    }

    public void setChnl_name(String chnl_name) {
        this.chnl_name = chnl_name;
    }

    @Expose
    private int chnl_num;

    public int getChnl_num() {
        return chnl_num;
    }

    public void setChnl_num(int chnl_num) {
        this.chnl_num = chnl_num;
    }

    @Expose
    private int definition;

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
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
     * The is_* flags are held as ints exactly as received. No method here maps them to booleans,
     * so their meaning is left to the callers.
     */
    @Expose
    private int is_favorite;

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    @Expose
    private int is_free;

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    @Expose
    private int is_hide;

    public int getIs_hide() {
        return is_hide;
    }

    public void setIs_hide(int is_hide) {
        this.is_hide = is_hide;
    }

    @Expose
    private int is_lock;

    public int getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    @Expose
    private int is_purchased;

    public int getIs_purchased() {
        return is_purchased;
    }

    public void setIs_purchased(int is_purchased) {
        this.is_purchased = is_purchased;
    }

    @Expose
    private int is_tstv;

    public int getIs_tstv() {
        return is_tstv;
    }

    public void setIs_tstv(int is_tstv) {
        this.is_tstv = is_tstv;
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
    private String play_token;

    public String getPlay_token() {
        return play_token;
    }

    public void setPlay_token(String play_token) {
        this.play_token = play_token;
    }

    @Expose
    private PosterList poster_list;

    public PosterList getPoster_list() {
        return poster_list;
    }

    public void setPoster_list(PosterList poster_list) {
        this.poster_list = poster_list;
    }

    /**
     * price is a float, so Gson narrows the JSON number to single precision and decimal amounts
     * may not be stored exactly.
     */
    @Expose
    private float price;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }


    /**
     * tstv_url and livetv_url are both string lists. Only tstv_url names its key explicitly, while
     * livetv_url relies on the field name matching the JSON key.
     */
    @Expose
    @SerializedName("tstv_url")
    private List<String> tstv_url;

    public List<String> getTstv_url() {
        return tstv_url;
    }

    public void setTstv_url(List<String> tstv_url) {
        this.tstv_url = tstv_url;
    }

    @Expose
    private List<String> livetv_url;

    public List<String> getLivetv_url() {
        return livetv_url;
    }

    public void setLivetv_url(List<String> livetv_url) {
        this.livetv_url = livetv_url;
    }

    @Expose
    private int my_score;

    public int getMy_score() {
        return my_score;
    }

    public void setMy_score(int my_score) {
        this.my_score = my_score;
    }

    /**
     * Gson fills pf_info element by element into PFinfo objects. An absent key leaves it null
     * rather than empty.
     */
    @Expose
    private List<PFinfo> pf_info;

    public List<PFinfo> getPf_info() {
        return pf_info;
    }

    public void setPf_info(List<PFinfo> pf_info) {
        this.pf_info = pf_info;
    }

    @Expose
    private int praise_num;

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    @Expose
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Expose
    private int support_playback;

    public int getSupport_playback() {
        return support_playback;
    }

    public void setSupport_playback(int support_playback) {
        this.support_playback = support_playback;
    }
}
