package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer to a login (/account/login) and to the guest login. The names are those of the
 * third-party login answer that LoginActivity reads by hand.
 */
public class Logininfo implements Serializable {

    /** 0 ok; 9221 logged in elsewhere, 9021 no password, 9041 wrong password. */
    @Expose
    private int ret;

    @Expose
    private String user_name;

    @Expose
    private String nick_name;

    /** Avatar per size: {"140x140": url, ...}. */
    @Expose
    private Map<String, String> icon_url;

    @Expose
    private String user_id;

    @Expose
    private int home_id;

    @Expose
    private int device_id;

    @Expose
    private String access_token;

    /** 1 when the user manages the home. */
    @Expose
    private int is_super_user;

    public int getRet() {
        return ret;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String geticon() {
        return IconUrls.pick(icon_url);
    }

    public String getUser_id() {
        return user_id;
    }

    public int getHome_id() {
        return home_id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getIs_super_user() {
        return is_super_user;
    }
}
