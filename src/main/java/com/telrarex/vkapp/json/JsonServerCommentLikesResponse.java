package com.telrarex.vkapp.json;

import com.google.gson.annotations.SerializedName;
import com.telrarex.vkapp.model.CommentLike;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The server's time of the reply and the like counts changed since the time asked for.
 */
@Data
public class JsonServerCommentLikesResponse {
    private long time;
    @SerializedName("comment_likes")
    private List<CommentLike> commentLikes = new ArrayList<>();
}
