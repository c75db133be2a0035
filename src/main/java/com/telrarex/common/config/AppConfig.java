package com.telrarex.common.config;

import android.content.Context;

import com.telrarex.common.util.Prefs;

/**
 * The app's package, image folder and image prefix, with the context they belong to.
 */
public class AppConfig {
    private final String applicationPackage;
    private final Context context;
    private final String applicationFolder;
    private final String applicationImagePrefix;

    public AppConfig(String applicationPackage, Context context, String applicationFolder, String applicationImagePrefix) {
        this.applicationPackage = applicationPackage;
        this.context = context;
        this.applicationFolder = applicationFolder;
        this.applicationImagePrefix = applicationImagePrefix;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public Context getContext() {
        return context;
    }

    public String getApplicationFolder() {
        return applicationFolder;
    }

    public String getApplicationImagePrefix() {
        return applicationImagePrefix;
    }

    /**
     * Appended to shared texts: where the app can be had.
     */
    public String getShareFooter() {
        return "https://play.google.com/store/apps/details?id=" + applicationPackage;
    }

    /**
     * Comments are off when the "comments_disabled" setting is "1".
     */
    public CommentSettings getCommentSettings() {
        return new CommentSettings("1".equals(new Prefs(context).get("comments_disabled")));
    }

    public static class CommentSettings {
        private final boolean disabled;

        CommentSettings(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isDisabled() {
            return disabled;
        }
    }
}
