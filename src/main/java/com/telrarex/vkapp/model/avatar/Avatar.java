package com.telrarex.vkapp.model.avatar;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An avatar as stored with a profile or a comment: its key.
 */
@Getter
@AllArgsConstructor
public class Avatar {
    private final String key;
}
