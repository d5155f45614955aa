package com.melsadex.join.homed.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display rules shared by the entities written for the screens. They follow the rules of the
 * existing siblings (EventDetail.getShowEvent_idx, getShowPraise_num) but need no helper class,
 * so the entities that use them compile on their own.
 */
final class EntityFormat {

    private EntityFormat() {
    }

    /**
     * An episode index as the screens show it: fewer than eight digits is an episode number and
     * is returned as-is; exactly eight digits is a date yyyyMMdd shown as "MM-dd"; more than
     * eight digits is a time (UTC seconds, or milliseconds from 13 digits on) shown as the local
     * date "yyyy-MM-dd". Anything that is not all digits is returned unchanged; null gives "".
     * The players tell a dated series from a numbered one by this text: 8 characters or more is
     * a date (newest first, one entry per day, two per row), shorter an episode number.
     */
    static String showIdx(String idx) {
        if (idx == null) {
            return "";
        }
        if (!isDigits(idx) || idx.length() < 8) {
            return idx;
        }
        if (idx.length() == 8) {
            return idx.substring(4, 6) + "-" + idx.substring(6);
        }
        long time;
        try {
            time = Long.parseLong(idx);
        } catch (NumberFormatException e) {
            return idx;
        }
        long millis = idx.length() >= 13 ? time : time * 1000L;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * A count as the screens show it: from 10000 on in units of 万 without rounding
     * (25000 becomes "2.5万"), below that the plain number.
     */
    static String showCount(long count) {
        if (count >= 10000) {
            return 1.0 * count / 10000 + "万";
        }
        return String.valueOf(count);
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
