package com.melsadex.join.homed.entity;

import java.util.Map;

/**
 * Avatars come as "icon_url": an object of size to address, {"140x140": "http://..."} (the
 * login screen reads the third-party answer by hand the same way). The screens show the
 * 140x140 one.
 */
final class IconUrls {

    static final String SIZE = "140x140";

    private IconUrls() {
    }

    /** The 140x140 address, else the first one, else null. */
    static String pick(Map<String, String> icons) {
        if (icons == null || icons.isEmpty()) {
            return null;
        }
        String url = icons.get(SIZE);
        if (url != null) {
            return url;
        }
        return icons.values().iterator().next();
    }
}
