/*
 * Pairs a post id with one flag code; codes 1 to 4 are the values PostFlagTable's version 12
 * migration maps onto.
 */
package com.telrarex.vkapp.model;

import lombok.Data;

@Data
public class PostFlag {
    public static final int FLAG_SEEN = 1;
    public static final int FLAG_LIKE = 2;
    public static final int FLAG_DISLIKE = 3;
    public static final int FLAG_FAVORITE = 4;

    private long postId;
    private int flag;

    public PostFlag(long postId, int flag) {
        this.postId = postId;
        this.flag = flag;
    }
}
