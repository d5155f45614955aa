package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * The poster object of an answer (key "poster_list" in every entity that has one). The requests
 * name the wanted sizes (sdsize, hdsize, vodsize, chnlsize, postersize ...); the answer gives a
 * base address and, per size, the file:
 * {"dir": "http://host/posters/", "list": {"162x138": "a_162x138.jpg"}}.
 */
public class PosterList implements Serializable {

    @Expose
    @SerializedName("dir")
    private String dir;

    /** Size ("WxH") to file name or full address, in the order of the answer. */
    @Expose
    @SerializedName("list")
    private Map<String, String> list;

    /**
     * The address of the first poster of the answer: dir joined with the file, or the entry
     * itself when it is already a full address. Null when the answer has no poster.
     */
    public String getPostUrl() {
        if (list == null) {
            return null;
        }
        for (String file : list.values()) {
            if (file == null || file.length() == 0) {
                continue;
            }
            if (file.startsWith("http://") || file.startsWith("https://") || dir == null) {
                return file;
            }
            return dir + file;
        }
        return null;
    }
}
