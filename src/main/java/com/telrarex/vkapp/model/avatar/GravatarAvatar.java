/*
 * Avatar built from a prefixed key; getGravatarHash returns that key with every "gravatar:"
 * removed.
 */
package com.telrarex.vkapp.model.avatar;

import com.telrarex.vkapp.util.GravatarUtils;

public class GravatarAvatar extends Avatar {
    public GravatarAvatar(String key) {
        super(key);
    }

    public String getGravatarHash() {
        return GravatarUtils.stripGravatarPrefix(getKey());
    }
}
