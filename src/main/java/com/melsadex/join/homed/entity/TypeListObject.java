package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The type tree (/homed/programtype/get_list): "type_list" holds the root as its first element;
 * the root's children are the top categories (101 channels, 102 on demand, 103 lookback,
 * 107 applications ...), each with its own children.
 */
public class TypeListObject implements Serializable {

    @Expose
    @SerializedName("type_list")
    private List<TypeChildren> type_list;

    public List<TypeChildren> getType_list() {
        return type_list;
    }

    /**
     * One node of the tree. Static, so the screens can make their own nodes (the "热播"
     * pseudo-category) and pass nodes as Serializable extras.
     */
    public static class TypeChildren implements Serializable {

        @Expose
        private int id;

        @Expose
        private String name;

        @Expose
        private String original_name;

        @Expose
        private String desc;

        /** Null for a leaf when the answer leaves the key out. */
        @Expose
        private List<TypeChildren> children;

        /**
         * Set by the search result screen on each tab's node. Transient: it points back up the
         * tree, which Gson would otherwise follow round in a loop.
         */
        private transient TypeChildren parrentTypeChildren;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOriginal_name(String original_name) {
            this.original_name = original_name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<TypeChildren> getChildren() {
            return children;
        }

        public void setChildren(List<TypeChildren> children) {
            this.children = children;
        }

        public void setParrentTypeChildren(TypeChildren parrentTypeChildren) {
            this.parrentTypeChildren = parrentTypeChildren;
        }
    }
}
