package com.telrarex.vkapp.util;

import android.text.InputFilter;

/**
 * Input filters for the search box, the comment dialog and the user name.
 */
public class FilterUtil {
    private interface CharRule {
        boolean keep(char c);
    }

    /**
     * Drops every typed character the rule refuses; the rest goes in unchanged.
     */
    private static InputFilter keepOnly(final CharRule rule) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (rule.keep(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        };
    }

    /**
     * Letters, digits, spaces and - _ . , ! ?
     */
    public static InputFilter charFilter() {
        return keepOnly(new CharRule() {
            @Override
            public boolean keep(char c) {
                return Character.isLetterOrDigit(c) || c == ' ' || "-_.,!?".indexOf(c) >= 0;
            }
        });
    }

    /**
     * Spaces only: no tabs or line breaks.
     */
    public static InputFilter whitespaceFilter() {
        return keepOnly(new CharRule() {
            @Override
            public boolean keep(char c) {
                return c == ' ' || !Character.isWhitespace(c);
            }
        });
    }

    /**
     * No markup characters, since texts are shown as HTML.
     */
    public static InputFilter symbolFilter() {
        return keepOnly(new CharRule() {
            @Override
            public boolean keep(char c) {
                return "<>&\"".indexOf(c) < 0;
            }
        });
    }

    /**
     * The comment filter: any text but markup characters.
     */
    public static InputFilter createFilter() {
        return symbolFilter();
    }
}
