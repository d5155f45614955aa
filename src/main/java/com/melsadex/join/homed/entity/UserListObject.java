/*
 * Gson model of the home members answer: a list of users, each with an id, a user name, a nick
 * name and an avatar map from size to address, which geticon narrows to one address through
 * IconUrls.pick. The setters for id and nick name let an entry made by hand sit in the same list
 * as the parsed members.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The members of the user's home (/account/user/get_list), under "user_list".
 */
public class UserListObject implements Serializable {

    /**
     * Gson leaves this null when the answer has no "user_list" key.
     */
    @Expose
    @SerializedName("user_list")
    private List<UserListItem> user_list;

    public List<UserListItem> getUser_list() {
        return user_list;
    }

    /** Static: the share dialog adds its own "全家" entry. */
    public static class UserListItem implements Serializable {

        /** Compared with Config.uid. */
        @Expose
        private String user_id;

        @Expose
        private String user_name;

        @Expose
        private String nick_name;

        /** Avatar per size: {"140x140": url, ...}. */
        @Expose
        private Map<String, String> icon_url;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        /**
         * icon_url has no setter, so an entry built by hand always passes null to IconUrls.pick
         * here.
         */
        public String geticon() {
            return IconUrls.pick(icon_url);
        }
    }
}
