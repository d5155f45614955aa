/*
 * Gson model of a price answer: a list of purchase targets, each an id with an integer type, both
 * returned exactly as parsed.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What a programme can be bought as (/feemanager/ordermanager/get_price_info), under
 * "target_list"; the players buy the first target.
 */
public class PriceInfoObject implements Serializable {

    /**
     * Null when the answer has no "target_list" key; an empty list is also possible, and then
     * there is no first target to take.
     */
    @Expose
    @SerializedName("target_list")
    private List<PriceTargetItem> target_list;

    public List<PriceTargetItem> getTarget_list() {
        return target_list;
    }

    public static class PriceTargetItem implements Serializable {

        @Expose
        private String target_id;

        @Expose
        private int target_type;

        public String getTarget_id() {
            return target_id;
        }

        public int getTarget_type() {
            return target_type;
        }
    }
}
