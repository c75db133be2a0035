package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CommentLike {
    private long id;
    @SerializedName("like_count")
    private int likeCount;
}
