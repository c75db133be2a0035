package com.telrarex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    /**
     * Dates travel as unix seconds; shown as day, month, year and time, e.g. "05.12.2025 14:30".
     */
    public static String format(long unixSeconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(unixSeconds * 1000));
    }
}
