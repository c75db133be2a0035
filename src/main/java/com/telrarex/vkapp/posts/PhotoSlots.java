/*
 * Holds the views of one post row: native and banner ad views, post text, a single photo, layouts
 * for two to ten photos, action buttons and counters. The fields are package-visible and have no
 * initialiser here. Every photo layout field must be assigned before showOnlyRow runs, because it
 * reads all of them. showOnlyRow shows the layout that matches a photo count and hides each other
 * one, clearing their images through Glide. The shown layout's photos are left untouched.
 */
package com.telrarex.vkapp.posts;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class PhotoSlots {
    UnifiedNativeAdView nativeAdView;
    TextView nativeAdHeadline;
    TextView nativeAdBody;
    ImageView nativeAdIcon;
    MediaView nativeAdMedia;
    Button nativeAdCallToAction;
    Button nativeAdSecondaryButton;

    TextView postText;
    TextView showAllButton;
    /**
     * Used for a post with one photo; showOnlyRow treats it as both the layout and its only photo.
     */
    ImageView singlePhoto;

    /**
     * Each rowN layout holds exactly N photo views, listed in the matching entry of showOnlyRow.
     */
    LinearLayout row2Layout;
    ImageView row2Photo1;
    ImageView row2Photo2;

    LinearLayout row3Layout;
    ImageView row3Photo1;
    ImageView row3Photo2;
    ImageView row3Photo3;

    LinearLayout row4Layout;
    ImageView row4Photo1;
    ImageView row4Photo2;
    ImageView row4Photo3;
    ImageView row4Photo4;

    LinearLayout row5Layout;
    ImageView row5Photo1;
    ImageView row5Photo2;
    ImageView row5Photo3;
    ImageView row5Photo4;
    ImageView row5Photo5;

    LinearLayout row6Layout;
    ImageView row6Photo1;
    ImageView row6Photo2;
    ImageView row6Photo3;
    ImageView row6Photo4;
    ImageView row6Photo5;
    ImageView row6Photo6;

    LinearLayout row7Layout;
    ImageView row7Photo1;
    ImageView row7Photo2;
    ImageView row7Photo3;
    ImageView row7Photo4;
    ImageView row7Photo5;
    ImageView row7Photo6;
    ImageView row7Photo7;

    LinearLayout row8Layout;
    ImageView row8Photo1;
    ImageView row8Photo2;
    ImageView row8Photo3;
    ImageView row8Photo4;
    ImageView row8Photo5;
    ImageView row8Photo6;
    ImageView row8Photo7;
    ImageView row8Photo8;

    LinearLayout row9Layout;
    ImageView row9Photo1;
    ImageView row9Photo2;
    ImageView row9Photo3;
    ImageView row9Photo4;
    ImageView row9Photo5;
    ImageView row9Photo6;
    ImageView row9Photo7;
    ImageView row9Photo8;
    ImageView row9Photo9;

    LinearLayout row10Layout;
    ImageView row10Photo1;
    ImageView row10Photo2;
    ImageView row10Photo3;
    ImageView row10Photo4;
    ImageView row10Photo5;
    ImageView row10Photo6;
    ImageView row10Photo7;
    ImageView row10Photo8;
    ImageView row10Photo9;
    ImageView row10Photo10;

    TextView dateText;

    ImageButton commentButton;
    ImageButton likeButton;
    ImageButton dislikeButton;
    ImageButton favoriteButton;
    ImageButton menuButton;

    TextView commentCountLabel;
    TextView likeCountLabel;
    Button seenPostsButton;

    LinearLayout adLayout;
    AdView bannerAd;

    ImageButton playButton;
    
    /**
     * Cancels any pending Glide load into the view and drops its drawable, so a hidden slot keeps
     * no old image.
     */
    private void clearPhoto(Context context, ImageView photo) {
        Glide.with(context).clear(photo);
        photo.setImageDrawable(null);
    }

    // shows the layout for the given photo count and clears the images of all other layouts
    void showOnlyRow(Context context, int rowNumber) {
        // List index is the photo count minus one: index 0 is the single photo, index 9 the
        // ten-photo row.
        List<PhotoSlot> slots = Arrays.asList(
                new PhotoSlot(singlePhoto,  Collections.singletonList(singlePhoto)),
                new PhotoSlot(row2Layout,   Arrays.asList(row2Photo1, row2Photo2)),
                new PhotoSlot(row3Layout,   Arrays.asList(row3Photo1, row3Photo2, row3Photo3)),
                new PhotoSlot(row4Layout,   Arrays.asList(row4Photo1, row4Photo2, row4Photo3, row4Photo4)),
                new PhotoSlot(row5Layout,   Arrays.asList(row5Photo1, row5Photo2, row5Photo3, row5Photo4, row5Photo5)),
                new PhotoSlot(row6Layout,   Arrays.asList(row6Photo1, row6Photo2, row6Photo3, row6Photo4, row6Photo5, row6Photo6)),
                new PhotoSlot(row7Layout,   Arrays.asList(row7Photo1, row7Photo2, row7Photo3, row7Photo4, row7Photo5, row7Photo6, row7Photo7)),
                new PhotoSlot(row8Layout,   Arrays.asList(row8Photo1, row8Photo2, row8Photo3, row8Photo4, row8Photo5, row8Photo6, row8Photo7, row8Photo8)),
                new PhotoSlot(row9Layout,   Arrays.asList(row9Photo1, row9Photo2, row9Photo3, row9Photo4, row9Photo5, row9Photo6, row9Photo7, row9Photo8, row9Photo9)),
                new PhotoSlot(row10Layout,  Arrays.asList(row10Photo1, row10Photo2, row10Photo3, row10Photo4, row10Photo5, row10Photo6, row10Photo7, row10Photo8, row10Photo9, row10Photo10))
        );
        for (int i=0; i<slots.size(); i++) {
            PhotoSlot slot = slots.get(i);
            // Example: rowNumber 3 shows row3Layout and clears the photos of the nine other slots.
            // A rowNumber of 0 or above 10 matches no slot, so every layout is hidden and cleared.
            if (i == rowNumber-1) {
                slot.rowLayout.setVisibility(View.VISIBLE);
            } else {
                slot.rowLayout.setVisibility(View.GONE);
                for (ImageView photo : slot.rowPhotos) {
                    clearPhoto(context, photo);
                }
            }
        }
    }

    /**
     * Pairs a layout with its photo views; for the single photo, the view is its own layout.
     */
    private class PhotoSlot {
        View rowLayout;
        List<ImageView> rowPhotos;

        public PhotoSlot(View rowLayout, List<ImageView> rowPhotos) {
            this.rowLayout = rowLayout;
            this.rowPhotos = rowPhotos;
        }
    }

}
