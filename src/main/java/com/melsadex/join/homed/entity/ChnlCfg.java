/*
 * Holds the chnl_cfg object of a channel-list entry as four Gson-bound strings with plain
 * accessors. None of them has @SerializedName, so the JSON keys must match the camelCase field
 * names exactly, and isHigh is read as text rather than parsed as a boolean.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ChnlCfg implements Serializable {
    @Expose
    private String channelPoint;

    public String getChannelPoint() {
        return channelPoint;
    }

    public void setChannelPoint(String channelPoint) {
        this.channelPoint = channelPoint;
    }

    @Expose
    private String isHigh;

    public String getIsHigh() {
        return isHigh;
    }

    public void setIsHigh(String isHigh) {
        this.isHigh = isHigh;
    }

    @Expose
    private String serviceID;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    @Expose
    private String videoFormat;

    public String getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }
}
