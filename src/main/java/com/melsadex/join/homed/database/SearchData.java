package com.melsadex.join.homed.database;

/**
 * One stored search term (table_search).
 */
public class SearchData {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
