package com.telrarex.common.api;

/**
 * Addresses of the app's API. The server's base address is a setting: the system property
 * "api.base.url", or what setBaseUrl was given.
 */
public class ApiEndpoints {
    private static String baseUrl = System.getProperty("api.base.url", "");

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String postsUrl() {
        return baseUrl + "/api/posts";
    }

    public static String likeUrl() {
        return baseUrl + "/api/like";
    }

    public static String complaintUrl() {
        return baseUrl + "/api/complaint";
    }

    public static String profileUrl() {
        return baseUrl + "/api/profile";
    }

    public static String updateProfileUrl() {
        return baseUrl + "/api/update_profile";
    }

    public static String getCommentsUrl() {
        return baseUrl + "/api/comments";
    }

    public static String getCommentLikesUrl() {
        return baseUrl + "/api/comment_likes";
    }

    public static String getAddCommentUrl() {
        return baseUrl + "/api/add_comment";
    }

    public static String getLikeCommentUrl() {
        return baseUrl + "/api/like_comment";
    }
}
