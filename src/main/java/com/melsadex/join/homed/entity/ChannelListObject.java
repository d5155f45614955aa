/*
 * Maps a channel-list JSON response through Gson. The top-level counters and messages sit on
 * ChannelListObject, and the chnl_list array becomes ChannelListItem objects, each of which can
 * carry nested event_list, pf_info and popular_program arrays. Data only flows in from JSON into
 * fields and back out through getters, and no method computes anything. ChannelListItem and
 * PopularProgram are non-static inner classes, so each instance holds an implicit reference to its
 * enclosing instance, and Java serialization writes that enclosing object along with it.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChannelListObject implements Serializable {

    /**
     * ret and total default to 0, and the string fields to null, when their keys are missing.
     */
    @Expose
    private int ret;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * total is stored as received and is never compared with chnl_list, so it may differ from the
     * number of items actually parsed.
     */
    @Expose
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Expose
    private String ret_msg;

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    /**
     * The getter returns this list itself, so a caller iterating it must handle null when the
     * response had no chnl_list key.
     */
    @Expose
    @SerializedName("chnl_list")
    private List<ChannelListItem> chnl_list;

    public List<ChannelListItem> getChnl_list() {
        return chnl_list;
    }

    public void setChnl_list(List<ChannelListItem> chnl_list) {
        this.chnl_list = chnl_list;
    }

    /**
     * One entry of chnl_list. Compared with ChannelDetail it adds chnl_id, the chnl_cfg object and
     * nested lists, but has no play_token, price or score fields.
     */
    public class ChannelListItem implements Serializable {
        /**
         * chnl_cfg is parsed into a ChnlCfg object, whose fields are all strings.
         */
        @Expose
        private ChnlCfg chnl_cfg;

        public ChnlCfg getChnl_cfg() {
            return chnl_cfg;
        }

        public void setChnl_cfg(ChnlCfg chnl_cfg) {
            this.chnl_cfg = chnl_cfg;
        }

        @Expose
        private String chnl_id;

        public String getChnl_id() {
            return chnl_id;
        }

        public void setChnl_id(String chnl_id) {
            this.chnl_id = chnl_id;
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

        /**
         * As in ChannelDetail, the is_* values are ints taken straight from the JSON.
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

        /**
         * livetv_url and tstv_url are lists of strings. An empty JSON array gives an empty list,
         * and a missing key gives null.
         */
        @Expose
        @SerializedName("livetv_url")
        private List<String> livetv_url;

        public List<String> getLivetv_url() {
            return livetv_url;
        }

        public void setLivetv_url(List<String> livetv_url) {
            this.livetv_url = livetv_url;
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
        @SerializedName("tstv_url")
        private List<String> tstv_url;

        public List<String> getTstv_url() {
            return tstv_url;
        }

        public void setTstv_url(List<String> tstv_url) {
            this.tstv_url = tstv_url;
        }

        /**
         * event_list reuses EventListObject.EventListItem, so any change to that class's fields
         * changes what this nested array binds to.
         */
        @Expose
        @SerializedName("event_list")
        private List<EventListObject.EventListItem> event_list;

        public List<EventListObject.EventListItem> getEvent_list() {
            return event_list;
        }

        public void setEvent_list(List<EventListObject.EventListItem> event_list) {
            this.event_list = event_list;
        }

        @Expose
        @SerializedName("pf_info")
        private List<PFinfo> pf_info;

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public void setPf_info(List<PFinfo> pf_info) {
            this.pf_info = pf_info;
        }

        /**
         * popular_program entries become PopularProgram instances. The type is declared inside
         * ChannelListItem, so code outside refers to it as
         * ChannelListObject.ChannelListItem.PopularProgram.
         */
        @Expose
        @SerializedName("popular_program")
        private List<PopularProgram> popular_program;

        public List<PopularProgram> getPopular_program() {
            return popular_program;
        }

        public void setPopular_program(List<PopularProgram> popular_program) {
            this.popular_program = popular_program;
        }

        /**
         * Holds id, name and series_idx as strings exactly as received. Nothing here parses or
         * formats series_idx, unlike the idx display helpers in EventDetail and HistoryListObject.
         */
        public class PopularProgram implements Serializable {
            @Expose
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            @Expose
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Expose
            private String series_idx;

            public String getSeries_idx() {
                return series_idx;
            }

            public void setSeries_idx(String series_idx) {
                this.series_idx = series_idx;
            }
        }

        @Expose
        private int support_playback;

        public int getSupport_playback() {
            return support_playback;
        }

        public void setSupport_playback(int support_playback) {
            this.support_playback = support_playback;
        }

        /**
         * rate_list sits after the nested class in source order, which does not affect Gson, since
         * Gson binds by key name rather than position.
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
    }

}
