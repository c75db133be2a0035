/*
 * Holds a user's email, username, gender code and avatar key, serialized by Gson under the short
 * keys e, un, g and a.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Profile {
    @SerializedName("e")
    private String email;
    @SerializedName("un")
    private String username;
    @SerializedName("g")
    private byte gender = Gender.EMPTY;
    @SerializedName("a")
    private String avatarKey;

    /**
     * The two-argument form leaves gender at Gender.EMPTY and avatarKey null.
     */
    public Profile(String email, String username) {
        this.email = email;
        this.username = username;
    }

    public Profile(String email, String username, byte gender, String avatarKey) {
        this.email = email;
        this.username = username;
        this.gender = gender;
        this.avatarKey = avatarKey;
    }
}
