/*
 * Plain holder of one login-history account: name, id, password and its length, last login date,
 * home id, avatar URL, login type and state. It is filled by the nine-argument constructor or by
 * the setters. It does no checks, and each getter returns its field as stored.
 */
package com.melsadex.join.homed.database;

/**
 * One stored account of the login history (table_user).
 */
public class userInfo {

    private String username;
    private String userid;
    /**
     * Holds the password as given; length is stored separately and is never derived from it here.
     */
    private String pwd;
    /** A date "Y-M-D"; the login screen stores "0000-00-00". */
    private String lastlogin;
    private String homeID;
    private String iconURL;
    /** How the account logged in (the login screen stores 3). */
    private int logintype;
    /** 1 logged in, 0 logged out. */
    private int state;
    /** The length of the password. */
    private int length;

    /**
     * Leaves every String null and every int 0, for filling through the setters.
     */
    public userInfo() {
    }

    /**
     * Six Strings come before the three ints, so swapping two of them still compiles; callers must
     * keep this order.
     */
    public userInfo(String username, String userid, String pwd, String lastlogin, String homeID,
            String iconURL, int logintype, int state, int length) {
        this.username = username;
        this.userid = userid;
        this.pwd = pwd;
        this.lastlogin = lastlogin;
        this.homeID = homeID;
        this.iconURL = iconURL;
        this.logintype = logintype;
        this.state = state;
        this.length = length;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getHomeID() {
        return homeID;
    }

    public void setHomeID(String homeID) {
        this.homeID = homeID;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public int getState() {
        return state;
    }

    /**
     * The field's comment names only 1 and 0; any other value is stored as given.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
