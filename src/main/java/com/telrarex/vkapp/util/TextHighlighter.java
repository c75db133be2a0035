package com.telrarex.vkapp.util;

import java.util.regex.Pattern;

public class TextHighlighter {
    /**
     * Wraps every match of the query, ignoring case, in bold orange for the HTML the list shows.
     */
    public static String highlight(String text, String query) {
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return pattern.matcher(text).replaceAll("<b><font color=\"#E65100\">$0</font></b>");
    }
}
