package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of "pf_info" (present/following programme) of a channel: the first entry is the
 * programme on air now.
 */
public class PFinfo implements Serializable {

    /** The event id of the programme. */
    @Expose
    private String id;

    @Expose
    private String name;

    /** UTC seconds. */
    @Expose
    private long start_time;

    /** UTC seconds. */
    @Expose
    private long end_time;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
