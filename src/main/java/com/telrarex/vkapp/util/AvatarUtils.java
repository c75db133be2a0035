/*
 * Picks and shows user avatars. findAvatar resolves a key string into either a bundled library
 * avatar from the static libraryAvatars list or a GravatarAvatar. loadAvatar then either sets a
 * bundled drawable directly or builds a Gravatar URL and loads it with Glide using the shared
 * avatarOptions. getAvatarsByGender filters the same list for a picker. defaultAvatar supplies the
 * fallback for unknown keys and for failed Gravatar loads, and both loadAvatar overloads share the
 * single avatarOptions instance built in the static initializer.
 */
package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.model.avatar.Avatar;
import com.telrarex.vkapp.model.avatar.GravatarAvatar;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarUtils {
    /**
     * Holds 121 entries in a fixed order: a default avatar first, then 63 female keys f_1 to f_63
     * and 57 male keys m_1 to m_57, each bound to its drawable. Arrays.asList gives a fixed-size
     * list, so set works but add and remove throw UnsupportedOperationException. The field is
     * public and not final, so other code can replace the whole list. Lookups and filtering both
     * scan it in this order.
     */
    public static List<LibraryAvatar> libraryAvatars =
            Arrays.asList(
                    defaultAvatar(),
                    new LibraryAvatar("f_1", AppResources.DrawableIds.avatar_f_1, Gender.FEMALE),
                    new LibraryAvatar("f_2", AppResources.DrawableIds.avatar_f_2, Gender.FEMALE),
                    new LibraryAvatar("f_3", AppResources.DrawableIds.avatar_f_3, Gender.FEMALE),
                    new LibraryAvatar("f_4", AppResources.DrawableIds.avatar_f_4, Gender.FEMALE),
                    new LibraryAvatar("f_5", AppResources.DrawableIds.avatar_f_5, Gender.FEMALE),
                    new LibraryAvatar("f_6", AppResources.DrawableIds.avatar_f_6, Gender.FEMALE),
                    new LibraryAvatar("f_7", AppResources.DrawableIds.avatar_f_7, Gender.FEMALE),
                    new LibraryAvatar("f_8", AppResources.DrawableIds.avatar_f_8, Gender.FEMALE),
                    new LibraryAvatar("f_9", AppResources.DrawableIds.avatar_f_9, Gender.FEMALE),
                    new LibraryAvatar("f_10", AppResources.DrawableIds.avatar_f_10, Gender.FEMALE),
                    new LibraryAvatar("f_11", AppResources.DrawableIds.avatar_f_11, Gender.FEMALE),
                    new LibraryAvatar("f_12", AppResources.DrawableIds.avatar_f_12, Gender.FEMALE),
                    new LibraryAvatar("f_13", AppResources.DrawableIds.avatar_f_13, Gender.FEMALE),
                    new LibraryAvatar("f_14", AppResources.DrawableIds.avatar_f_14, Gender.FEMALE),
                    new LibraryAvatar("f_15", AppResources.DrawableIds.avatar_f_15, Gender.FEMALE),
                    new LibraryAvatar("f_16", AppResources.DrawableIds.avatar_f_16, Gender.FEMALE),
                    new LibraryAvatar("f_17", AppResources.DrawableIds.avatar_f_17, Gender.FEMALE),
                    new LibraryAvatar("f_18", AppResources.DrawableIds.avatar_f_18, Gender.FEMALE),
                    new LibraryAvatar("f_19", AppResources.DrawableIds.avatar_f_19, Gender.FEMALE),
                    new LibraryAvatar("f_20", AppResources.DrawableIds.avatar_f_20, Gender.FEMALE),
                    new LibraryAvatar("f_21", AppResources.DrawableIds.avatar_f_21, Gender.FEMALE),
                    new LibraryAvatar("f_22", AppResources.DrawableIds.avatar_f_22, Gender.FEMALE),
                    new LibraryAvatar("f_23", AppResources.DrawableIds.avatar_f_23, Gender.FEMALE),
                    new LibraryAvatar("f_24", AppResources.DrawableIds.avatar_f_24, Gender.FEMALE),
                    new LibraryAvatar("f_25", AppResources.DrawableIds.avatar_f_25, Gender.FEMALE),
                    new LibraryAvatar("f_26", AppResources.DrawableIds.avatar_f_26, Gender.FEMALE),
                    new LibraryAvatar("f_27", AppResources.DrawableIds.avatar_f_27, Gender.FEMALE),
                    new LibraryAvatar("f_28", AppResources.DrawableIds.avatar_f_28, Gender.FEMALE),
                    new LibraryAvatar("f_29", AppResources.DrawableIds.avatar_f_29, Gender.FEMALE),
                    new LibraryAvatar("f_30", AppResources.DrawableIds.avatar_f_30, Gender.FEMALE),
                    new LibraryAvatar("f_31", AppResources.DrawableIds.avatar_f_31, Gender.FEMALE),
                    new LibraryAvatar("f_32", AppResources.DrawableIds.avatar_f_32, Gender.FEMALE),
                    new LibraryAvatar("f_33", AppResources.DrawableIds.avatar_f_33, Gender.FEMALE),
                    new LibraryAvatar("f_34", AppResources.DrawableIds.avatar_f_34, Gender.FEMALE),
                    new LibraryAvatar("f_35", AppResources.DrawableIds.avatar_f_35, Gender.FEMALE),
                    new LibraryAvatar("f_36", AppResources.DrawableIds.avatar_f_36, Gender.FEMALE),
                    new LibraryAvatar("f_37", AppResources.DrawableIds.avatar_f_37, Gender.FEMALE),
                    new LibraryAvatar("f_38", AppResources.DrawableIds.avatar_f_38, Gender.FEMALE),
                    new LibraryAvatar("f_39", AppResources.DrawableIds.avatar_f_39, Gender.FEMALE),
                    new LibraryAvatar("f_40", AppResources.DrawableIds.avatar_f_40, Gender.FEMALE),
                    new LibraryAvatar("f_41", AppResources.DrawableIds.avatar_f_41, Gender.FEMALE),
                    new LibraryAvatar("f_42", AppResources.DrawableIds.avatar_f_42, Gender.FEMALE),
                    new LibraryAvatar("f_43", AppResources.DrawableIds.avatar_f_43, Gender.FEMALE),
                    new LibraryAvatar("f_44", AppResources.DrawableIds.avatar_f_44, Gender.FEMALE),
                    new LibraryAvatar("f_45", AppResources.DrawableIds.avatar_f_45, Gender.FEMALE),
                    new LibraryAvatar("f_46", AppResources.DrawableIds.avatar_f_46, Gender.FEMALE),
                    new LibraryAvatar("f_47", AppResources.DrawableIds.avatar_f_47, Gender.FEMALE),
                    new LibraryAvatar("f_48", AppResources.DrawableIds.avatar_f_48, Gender.FEMALE),
                    new LibraryAvatar("f_49", AppResources.DrawableIds.avatar_f_49, Gender.FEMALE),
                    new LibraryAvatar("f_50", AppResources.DrawableIds.avatar_f_50, Gender.FEMALE),
                    new LibraryAvatar("f_51", AppResources.DrawableIds.avatar_f_51, Gender.FEMALE),
                    new LibraryAvatar("f_52", AppResources.DrawableIds.avatar_f_52, Gender.FEMALE),
                    new LibraryAvatar("f_53", AppResources.DrawableIds.avatar_f_53, Gender.FEMALE),
                    new LibraryAvatar("f_54", AppResources.DrawableIds.avatar_f_54, Gender.FEMALE),
                    new LibraryAvatar("f_55", AppResources.DrawableIds.avatar_f_55, Gender.FEMALE),
                    new LibraryAvatar("f_56", AppResources.DrawableIds.avatar_f_56, Gender.FEMALE),
                    new LibraryAvatar("f_57", AppResources.DrawableIds.avatar_f_57, Gender.FEMALE),
                    new LibraryAvatar("f_58", AppResources.DrawableIds.avatar_f_58, Gender.FEMALE),
                    new LibraryAvatar("f_59", AppResources.DrawableIds.avatar_f_59, Gender.FEMALE),
                    new LibraryAvatar("f_60", AppResources.DrawableIds.avatar_f_60, Gender.FEMALE),
                    new LibraryAvatar("f_61", AppResources.DrawableIds.avatar_f_61, Gender.FEMALE),
                    new LibraryAvatar("f_62", AppResources.DrawableIds.avatar_f_62, Gender.FEMALE),
                    new LibraryAvatar("f_63", AppResources.DrawableIds.avatar_f_63, Gender.FEMALE),
                    new LibraryAvatar("m_1", AppResources.DrawableIds.avatar_m_1, Gender.MALE),
                    new LibraryAvatar("m_2", AppResources.DrawableIds.avatar_m_2, Gender.MALE),
                    new LibraryAvatar("m_3", AppResources.DrawableIds.avatar_m_3, Gender.MALE),
                    new LibraryAvatar("m_4", AppResources.DrawableIds.avatar_m_4, Gender.MALE),
                    new LibraryAvatar("m_5", AppResources.DrawableIds.avatar_m_5, Gender.MALE),
                    new LibraryAvatar("m_6", AppResources.DrawableIds.avatar_m_6, Gender.MALE),
                    new LibraryAvatar("m_7", AppResources.DrawableIds.avatar_m_7, Gender.MALE),
                    new LibraryAvatar("m_8", AppResources.DrawableIds.avatar_m_8, Gender.MALE),
                    new LibraryAvatar("m_9", AppResources.DrawableIds.avatar_m_9, Gender.MALE),
                    new LibraryAvatar("m_10", AppResources.DrawableIds.avatar_m_10, Gender.MALE),
                    new LibraryAvatar("m_11", AppResources.DrawableIds.avatar_m_11, Gender.MALE),
                    new LibraryAvatar("m_12", AppResources.DrawableIds.avatar_m_12, Gender.MALE),
                    new LibraryAvatar("m_13", AppResources.DrawableIds.avatar_m_13, Gender.MALE),
                    new LibraryAvatar("m_14", AppResources.DrawableIds.avatar_m_14, Gender.MALE),
                    new LibraryAvatar("m_15", AppResources.DrawableIds.avatar_m_15, Gender.MALE),
                    new LibraryAvatar("m_16", AppResources.DrawableIds.avatar_m_16, Gender.MALE),
                    new LibraryAvatar("m_17", AppResources.DrawableIds.avatar_m_17, Gender.MALE),
                    new LibraryAvatar("m_18", AppResources.DrawableIds.avatar_m_18, Gender.MALE),
                    new LibraryAvatar("m_19", AppResources.DrawableIds.avatar_m_19, Gender.MALE),
                    new LibraryAvatar("m_20", AppResources.DrawableIds.avatar_m_20, Gender.MALE),
                    new LibraryAvatar("m_21", AppResources.DrawableIds.avatar_m_21, Gender.MALE),
                    new LibraryAvatar("m_22", AppResources.DrawableIds.avatar_m_22, Gender.MALE),
                    new LibraryAvatar("m_23", AppResources.DrawableIds.avatar_m_23, Gender.MALE),
                    new LibraryAvatar("m_24", AppResources.DrawableIds.avatar_m_24, Gender.MALE),
                    new LibraryAvatar("m_25", AppResources.DrawableIds.avatar_m_25, Gender.MALE),
                    new LibraryAvatar("m_26", AppResources.DrawableIds.avatar_m_26, Gender.MALE),
                    new LibraryAvatar("m_27", AppResources.DrawableIds.avatar_m_27, Gender.MALE),
                    new LibraryAvatar("m_28", AppResources.DrawableIds.avatar_m_28, Gender.MALE),
                    new LibraryAvatar("m_29", AppResources.DrawableIds.avatar_m_29, Gender.MALE),
                    new LibraryAvatar("m_30", AppResources.DrawableIds.avatar_m_30, Gender.MALE),
                    new LibraryAvatar("m_31", AppResources.DrawableIds.avatar_m_31, Gender.MALE),
                    new LibraryAvatar("m_32", AppResources.DrawableIds.avatar_m_32, Gender.MALE),
                    new LibraryAvatar("m_33", AppResources.DrawableIds.avatar_m_33, Gender.MALE),
                    new LibraryAvatar("m_34", AppResources.DrawableIds.avatar_m_34, Gender.MALE),
                    new LibraryAvatar("m_35", AppResources.DrawableIds.avatar_m_35, Gender.MALE),
                    new LibraryAvatar("m_36", AppResources.DrawableIds.avatar_m_36, Gender.MALE),
                    new LibraryAvatar("m_37", AppResources.DrawableIds.avatar_m_37, Gender.MALE),
                    new LibraryAvatar("m_38", AppResources.DrawableIds.avatar_m_38, Gender.MALE),
                    new LibraryAvatar("m_39", AppResources.DrawableIds.avatar_m_39, Gender.MALE),
                    new LibraryAvatar("m_40", AppResources.DrawableIds.avatar_m_40, Gender.MALE),
                    new LibraryAvatar("m_41", AppResources.DrawableIds.avatar_m_41, Gender.MALE),
                    new LibraryAvatar("m_42", AppResources.DrawableIds.avatar_m_42, Gender.MALE),
                    new LibraryAvatar("m_43", AppResources.DrawableIds.avatar_m_43, Gender.MALE),
                    new LibraryAvatar("m_44", AppResources.DrawableIds.avatar_m_44, Gender.MALE),
                    new LibraryAvatar("m_45", AppResources.DrawableIds.avatar_m_45, Gender.MALE),
                    new LibraryAvatar("m_46", AppResources.DrawableIds.avatar_m_46, Gender.MALE),
                    new LibraryAvatar("m_47", AppResources.DrawableIds.avatar_m_47, Gender.MALE),
                    new LibraryAvatar("m_48", AppResources.DrawableIds.avatar_m_48, Gender.MALE),
                    new LibraryAvatar("m_49", AppResources.DrawableIds.avatar_m_49, Gender.MALE),
                    new LibraryAvatar("m_50", AppResources.DrawableIds.avatar_m_50, Gender.MALE),
                    new LibraryAvatar("m_51", AppResources.DrawableIds.avatar_m_51, Gender.MALE),
                    new LibraryAvatar("m_52", AppResources.DrawableIds.avatar_m_52, Gender.MALE),
                    new LibraryAvatar("m_53", AppResources.DrawableIds.avatar_m_53, Gender.MALE),
                    new LibraryAvatar("m_54", AppResources.DrawableIds.avatar_m_54, Gender.MALE),
                    new LibraryAvatar("m_55", AppResources.DrawableIds.avatar_m_55, Gender.MALE),
                    new LibraryAvatar("m_56", AppResources.DrawableIds.avatar_m_56, Gender.MALE),
                    new LibraryAvatar("m_57", AppResources.DrawableIds.avatar_m_57, Gender.MALE));


    // shared request options for Gravatar loads, with the default avatar as placeholder
    private static final com.bumptech.glide.request.RequestOptions avatarOptions = new com.bumptech.glide.request.RequestOptions()
            .error(AvatarUtils.defaultAvatar().getResourceId())
            .circleCrop()
            .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_OUTSIDE)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);


    /**
     * Resolves a stored key and falls back to a new default avatar for null or unmatched keys, so
     * callers never get null. The prefix test checks "gravatar" without the colon, so any key
     * starting with those letters is treated as Gravatar. Other keys are compared with equals
     * against each list entry in turn: "m_3" returns the shared list object, while "x_1" scans all
     * 121 entries and falls through.
     */
    private static Avatar findAvatar(String key) {
        if (key == null) {
            // A null key skips the prefix test, which would otherwise throw NullPointerException.
            return defaultAvatar();
        }
        if (key.startsWith("gravatar")) {
            // Creates a new object on each call; its hash is derived later by stripping
            // "gravatar:", so "gravatar:abc" yields the hash "abc".
            return new GravatarAvatar(key);
        } else {
            for (LibraryAvatar avatar : libraryAvatars) {
                // Stops at the first match, so if two entries shared a key the earlier one would
                // win.
                if (avatar.getKey().equals(key)) {
                    return avatar;
                }
            }
        }

        // Reached for any non-null key that does not start with "gravatar" and matches no list
        // entry, such as a misspelled library key.
        return defaultAvatar();
    }

    /**
     * Builds a new instance on each call, so it is never the same object as the first list entry;
     * compare avatars by key or resource id, not by reference. Its EMPTY gender makes
     * getAvatarsByGender include it for every request.
     */
    public static LibraryAvatar defaultAvatar() {
        return new LibraryAvatar("d_1", AppResources.DrawableIds.avatar_d_1, Gender.EMPTY);
    }

    /**
     * Returns a new mutable list in libraryAvatars order, holding the entries whose gender equals
     * the argument plus every EMPTY-gender entry. FEMALE gives the default and the 63 f_ avatars,
     * 64 in all; MALE gives 58. Passing EMPTY, or an unknown gender value, yields only the
     * default.
     */
    public static List<LibraryAvatar> getAvatarsByGender(byte gender) {
        List<LibraryAvatar> filteredAvatars = new ArrayList<>();
        for (LibraryAvatar libraryAvatar : libraryAvatars) {
            // Both tests run for each entry, so an entry is added once even when the argument is
            // EMPTY.
            if (libraryAvatar.getGender() == gender || libraryAvatar.getGender() == Gender.EMPTY) {
                filteredAvatars.add(libraryAvatar);
            }
        }
        return filteredAvatars;
    }


    /**
     * Small variant: requests an 80-pixel Gravatar image and attaches no result listener.
     */
    public static void loadAvatar(Context context, ImageView imageView, String avatarKey) {
        loadAvatar(context, imageView, avatarKey, false);
    }


    /**
     * Library avatars are set synchronously from resources without Glide, while Gravatar avatars
     * load asynchronously. big selects a 120-pixel image instead of 80 and adds a listener that
     * reports failures and marks success. That listener keeps references to context and imageView
     * until the load ends.
     */
    public static void loadAvatar(final Context context, final ImageView imageView, String avatarKey, boolean big) {
        // findAvatar never returns null, so the instanceof tests below need no null guard.
        Avatar avatar = findAvatar(avatarKey);

        if (avatar instanceof LibraryAvatar) {
            // The resource id comes straight from the matched avatar; an unknown key has already
            // fallen back to the default in findAvatar.
            imageView.setImageResource(((LibraryAvatar) avatar).getResourceId());
        } else if (avatar instanceof GravatarAvatar) {
            // For hash "abc" with big true, the URL has path avatar/abc and query d=404&s=120.
            // d=404 makes the service answer 404 for unknown hashes instead of a generic image,
            // and Glide treats that as a failed load.
            String gravatarUrl = GravatarUtils.buildUrl(((GravatarAvatar) avatar).getGravatarHash(), big ? 120 : 80);
            // Cleared before each Gravatar load so a description left by an earlier successful big
            // load does not remain; only onResourceReady sets it again.
            imageView.setContentDescription("");

            // Glide.with binds the request to the context's lifecycle. avatarOptions sets the
            // default avatar as the error drawable, circle-crops the image, downsamples with
            // CENTER_OUTSIDE and uses AUTOMATIC disk caching; apply merges these into the
            // request's options.
            com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(context).load(gravatarUrl)
                    .apply(avatarOptions);
            // only the big avatar reports load results
            (big ? request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model,
                                com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            // Runs for big loads only, once per failed request, so a failed
                            // profile-sized image is reported to the user while small avatars fall
                            // back to the error drawable silently.
                            Toast.makeText(context, AppResources.StringIds.profile_gravatar_avatar_error, Toast.LENGTH_LONG).show();
                            // Returning false lets Glide continue its normal failure handling, so
                            // the error drawable from avatarOptions is still shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Marks the view only after a big Gravatar image has arrived; small
                            // loads leave the description empty.
                            imageView.setContentDescription("gravatar");
                            // false leaves Glide to set the drawable on the view itself, with the
                            // cross-fade transition configured below.
                            return false;
                        }
                    }) : request)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }
}
