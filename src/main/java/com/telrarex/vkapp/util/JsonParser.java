/*
 * Turns JSON text into model lists and reply objects through one shared Gson instance. The list
 * readers replace a failed or null parse with an empty list. The single-object readers hand the
 * null on to their callers.
 */
package com.telrarex.vkapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telrarex.vkapp.json.JsonServerBanResponse;
import com.telrarex.vkapp.json.JsonServerCommentLikesResponse;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON replies and the bundled posts. Text that does not parse gives an empty
 * list or null.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    /**
     * Text that Gson rejects yields null here, and so does null or empty text, because Gson
     * returns null for input that has no value.
     */
    private static <T> T parse(String json, TypeToken<T> type) {
        try {
            return gson.fromJson(json, type.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static <T> List<T> parseList(String json, TypeToken<List<T>> type) {
        List<T> result = parse(json, type);
        // Callers of the list methods can iterate and add to the result without a null check, even
        // when the text was "null" or did not parse.
        return result == null ? new ArrayList<T>() : result;
    }

    public static List<Post> parsePosts(String json) {
        // The anonymous TypeToken subclass keeps the full generic type List<Post>, so Gson builds
        // Post elements rather than generic maps.
        return parseList(json, new TypeToken<List<Post>>() {});
    }

    public static List<Comment> parseComments(String json) {
        return parseList(json, new TypeToken<List<Comment>>() {});
    }

    public static JsonServerCommentLikesResponse parseCommentLikes(String json) {
        return parse(json, new TypeToken<JsonServerCommentLikesResponse>() {});
    }

    public static JsonServerBanResponse parseBanResponse(String json) {
        return parse(json, new TypeToken<JsonServerBanResponse>() {});
    }

    public static Profile parseProfile(String json) {
        return parse(json, new TypeToken<Profile>() {});
    }
}
