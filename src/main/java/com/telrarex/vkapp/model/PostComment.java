package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A post id with its number of comments.
 */
@Data
@AllArgsConstructor
public class PostComment {
    private long id;
    private int comment;
}
