package com.jx.travel_agency.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommUtil {

    /**
     * Formats a time given as milliseconds text, e.g. ("1700000000000", "yyyy-MM-dd").
     */
    public static String SetTimeType(String time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time)));
    }
}
