package com.telrarex.vkapp.util;

import android.content.Context;

import com.google.gson.Gson;
import com.telrarex.common.util.Prefs;
import com.telrarex.vkapp.model.Profile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The profile kept on the device, as Profile's JSON, and the reading settings that go with it.
 */
public class AccountSettings {
    private final Prefs prefs;

    public AccountSettings(Context context) {
        prefs = new Prefs(context);
    }

    /**
     * Null when no profile has been saved.
     */
    public Profile getProfile() {
        String json = prefs.get("profile");
        return json.isEmpty() ? null : JsonParser.parseProfile(json);
    }

    /**
     * The saved profile when it belongs to the account, else a new one named after the part of the
     * account name before "@".
     */
    public Profile getProfile(String accountName) {
        Profile profile = getProfile();
        if (profile != null && accountName.equals(profile.getEmail())) {
            return profile;
        }
        int at = accountName.indexOf('@');
        return new Profile(accountName, at > 0 ? accountName.substring(0, at) : accountName);
    }

    public void saveProfile(Profile profile) {
        prefs.put("profile", new Gson().toJson(profile));
    }

    public boolean isLargeTextSize() {
        return "1".equals(prefs.get("large_text"));
    }

    public void setLargeTextSize(boolean large) {
        prefs.put("large_text", large ? "1" : "0");
    }

    public boolean isGifDisabled() {
        return "1".equals(prefs.get("gif_disabled"));
    }

    public void setGifDisabled(boolean disabled) {
        prefs.put("gif_disabled", disabled ? "1" : "0");
    }

    /**
     * Text size in sp for post and comment texts.
     */
    public float getTextSize() {
        return isLargeTextSize() ? 18 : 14;
    }

    /**
     * The key the server checks with an email: the SHA-256 of the email, in lowercase hex.
     */
    public static String createKey(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            return HashUtils.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
