package com.telrarex.vkapp.model.avatar;

import lombok.Getter;

/**
 * An avatar drawn from the app's own drawables, offered to one gender.
 */
@Getter
public class LibraryAvatar extends Avatar {
    private final Integer resourceId;
    private final byte gender;

    public LibraryAvatar(String key, Integer resourceId, byte gender) {
        super(key);
        this.resourceId = resourceId;
        this.gender = gender;
    }
}
