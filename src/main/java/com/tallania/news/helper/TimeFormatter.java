package com.tallania.news.helper;

import java.util.Locale;

public class TimeFormatter {

    /** A time in milliseconds as "mm:ss". */
    public static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
