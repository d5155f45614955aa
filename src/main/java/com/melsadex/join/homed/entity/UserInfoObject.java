package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A user's profile (/account/user/get_info).
 */
public class UserInfoObject implements Serializable {

    /** 0 ok. */
    @Expose
    private int ret;

    @Expose
    private String user_name;

    @Expose
    private String nick_name;

    /** 1 male, 2 female. */
    @Expose
    private int gender;

    @Expose
    private int age;

    /** "Y-M-D"; "0000-00-00" when not set. */
    @Expose
    private String birthday;

    /** The homes the user belongs to; the first is the user's home. */
    @Expose
    @SerializedName("home_list")
    private List<HomeInfo> home_list;

    /** "0" when no phone is bound. */
    @Expose
    private String telephone;

    /** 0, or 1..4: the colour theme. */
    @Expose
    private int color_id;

    /** 1 show the user name, 2 show the nick name. */
    @Expose
    private int show_name;

    /** Avatar per size: {"140x140": url, ...}. */
    @Expose
    private Map<String, String> icon_url;

    @Expose
    private String address;

    /** 1 normal, anything else in arrears. */
    @Expose
    private int status;

    /** 0, or 1..5: the portal layout. */
    @Expose
    private int format_id;

    /** 1 when a social (QQ) account is bound. */
    @Expose
    private int qq_bind_flag;

    public int getRet() {
        return ret;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public List<HomeInfo> getHome_list() {
        return home_list;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getColor_id() {
        return color_id;
    }

    public int getShow_name() {
        return show_name;
    }

    public String geticon() {
        return IconUrls.pick(icon_url);
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public int getFormat_id() {
        return format_id;
    }

    public int getQq_bind_flag() {
        return qq_bind_flag;
    }

    public static class HomeInfo implements Serializable {

        @Expose
        private int home_id;

        @Expose
        private String home_name;

        public int getHome_id() {
            return home_id;
        }

        public String getHome_name() {
            return home_name;
        }
    }
}
