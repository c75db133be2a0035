/*
 * Converts between emails, avatar keys and Gravatar URLs: toGravatarKey puts "gravatar:" before an
 * email hash, stripGravatarPrefix removes it, and buildUrl adds d=404 and, for positive sizes, s.
 */
package com.telrarex.vkapp.util;

public class GravatarUtils {
    public static String stripGravatarPrefix(String avatarKey) {
        return avatarKey.replace("gravatar:", "");
    }

    public static String buildUrl(String hash, int avatarSize) {
        return String.format("https://www.gravatar.com/avatar/%s?d=404" + (avatarSize > 0 ? "&s=" + avatarSize : ""), hash);
    }

    public static String toGravatarKey(String emailToHash) {
        return "gravatar:" + hashKey(emailToHash);
    }

    private static String hashKey(String emailToHash) {
        return HashUtils.hash(emailToHash);
    }
}
