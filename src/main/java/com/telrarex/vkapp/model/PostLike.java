package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A post id with a like count, or with a change of it.
 */
@Data
@AllArgsConstructor
public class PostLike {
    private long id;
    private int like;
}
