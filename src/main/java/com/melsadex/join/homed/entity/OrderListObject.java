package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's reservations (/media/event/get_order_list), under "list", earliest first.
 */
public class OrderListObject implements Serializable {

    @Expose
    @SerializedName("list")
    private List<OrderInfo> orderInfoList;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    /**
     * Static and Serializable: the order list makes its own group-title rows, and the alarm
     * carries one in an Intent.
     */
    public static class OrderInfo implements Serializable {

        @Expose
        private String event_id;

        @Expose
        private String event_name;

        @Expose
        private String chnl_id;

        @Expose
        private String chnl_name;

        /** UTC seconds. */
        @Expose
        private long start_time;

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public String getChnl_id() {
            return chnl_id;
        }

        public String getChnl_name() {
            return chnl_name;
        }

        public long getStart_time() {
            return start_time;
        }
    }
}
