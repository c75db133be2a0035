/*
 * Holds one comment on a post with its author, avatar key, like state and timestamp. Lombok @Data
 * adds accessors, equals, hashCode and toString, and Gson maps the annotated snake_case keys.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Comment {
    private long id;
    /**
     * With the no-arg constructor, text and userName start empty, gender starts as Gender.EMPTY
     * and avatarKey stays null.
     */
    private String text = "";
    @SerializedName("user_name")
    private String userName = "";
    @SerializedName("user_id")
    private long userId;
    private byte gender = Gender.EMPTY;
    @SerializedName("avatar")
    private String avatarKey;
    @SerializedName("like_count")
    private int likeCount = 0;
    private boolean liked;
    private long date;

    public Comment() {}

    public Comment(long id, String text, String userName, long userId, byte gender, String avatarKey,
            int likeCount, boolean liked, long date) {
        this.id = id;
        this.text = text;
        this.userName = userName;
        this.userId = userId;
        this.gender = gender;
        this.avatarKey = avatarKey;
        this.likeCount = likeCount;
        this.liked = liked;
        this.date = date;
    }
}
