/*
 * Plain data record for one entry of the home's device list, filled by Gson from the list reply.
 */
package com.melsadex.join.homed.mobile.dezhou.message;

public class Device {
    public int user_id;
    public int device_type;
    public String device_id;
    public String user_name;
}
