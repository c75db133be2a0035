/*
 * Shows a post's images full screen in a swipeable ViewPager, started by an Intent that carries
 * the images as a JSON array plus the post data used for saving and sharing. onCreate parses the
 * extras, wires ten fixed pointer dots and builds one ImageFragment per image. It keeps
 * currentIndex in step with the selected page, and the save and share buttons read that index when
 * clicked. Each fragment loads its URL with Glide using the shared RequestOptions and closes the
 * activity when its image is tapped.
 */
package com.telrarex.vkapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.util.ImageUrls;
import com.telrarex.vkapp.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class FullscreenImageActivity extends FragmentActivity {

    /**
     * Shared by every fragment: black error and loading drawables, no animation, default
     * downsampling and automatic disk caching.
     */
    private static final RequestOptions imageOptions =
            new RequestOptions()
                    .error(AppResources.DrawableIds.img_image_not_available_black)
                    .placeholder(AppResources.DrawableIds.img_loading_black)
                    .dontAnimate()
                    .downsample(DownsampleStrategy.DEFAULT)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Parsed from the "images" extra; its size drives the pager's page count and which pointer
     * dots are visible.
     */
    private List<PostImg> photos;
    private ImageButton saveButton;
    private ImageButton shareButton;
    private String applicationFolder;
    private String applicationImagePrefix;
    private String applicationPackage;
    private long postId;
    private String textToShare;
    /**
     * Passed to ImageUrls.resolve together with each photo URL.
     */
    private boolean isUa;
    /**
     * True only for more than one image; when false, every pointer dot is hidden and saved file
     * names get no index suffix.
     */
    private boolean hasMultipleImages;

    /**
     * Holds exactly the ten pointer views added in onCreate, in order; the fixed loops over
     * indices 0 to 9 depend on that count.
     */
    private List<ImageView> pointerViews = new ArrayList<>();
    /**
     * Index of the image on screen; it starts from the "clickedImageIndex" extra and changes on
     * every page selection.
     */
    private int currentIndex = 0;

    /**
     * Gson reads the string as an array, then maps each element to a PostImg; an empty array gives
     * an empty list.
     */
    private static List<PostImg> parseImages(String jsonImages) {
        List<PostImg> images = new ArrayList<>();
        JsonArray jsonArray = new Gson().fromJson(jsonImages, JsonArray.class);
        if (jsonArray.size() > 0) {
            for (JsonElement jsonObject : jsonArray) {
                PostImg image = new Gson().fromJson(jsonObject, PostImg.class);
                images.add(image);
            }
        }
        return images;
    }

    private String getImageUrl(int imageIndex) {
        return ImageUrls.resolve(photos.get(imageIndex).getUrl(), isUa);
    }

    /**
     * Marks dot imageIndex as selected and every other dot of the ten as plain; an index of 10 or
     * more leaves all ten plain.
     */
    private void updatePointers(int imageIndex) {
        for (int i=0; i<10; i++) {
            pointerViews.get(i).setImageResource(i == imageIndex ? AppResources.DrawableIds.image_point_selected : AppResources.DrawableIds.image_point);
        }
    }

    private String getCurrentImageUrl() {
        return getImageUrl(currentIndex);
    }

    private void setupButtons() {
        final FullscreenImageActivity activity = this;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: prefix "img", post 42, third of several images gives "img-42-2"; with a
                // single image it is just "img-42".
                String imageFullName = applicationImagePrefix + "-" + postId + (hasMultipleImages ? "-" + currentIndex : "");
                ShareHelper.saveImage(activity, getCurrentImageUrl(), applicationFolder, imageFullName);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareImage(activity, getCurrentImageUrl(), textToShare, applicationPackage);
            }
        });
    }

    /**
     * A dot shows only when there are several images and its index is below the image count. With
     * 4 images, dots 0 to 3 show and 4 to 9 are gone; with one image, none show.
     */
    private void updatePointersVisibility() {
        for (int i=0; i<10; i++) {
            pointerViews.get(i).setVisibility(hasMultipleImages && i < photos.size() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.fullscreen_images);
        Intent callingIntent = getIntent();
        // Falls back to the first image when the extra is missing.
        currentIndex = callingIntent.getIntExtra("clickedImageIndex", 0);
        photos = parseImages(callingIntent.getStringExtra("images"));
        hasMultipleImages = photos.size() > 1;
        applicationFolder = callingIntent.getStringExtra("applicationFolder");
        applicationImagePrefix = callingIntent.getStringExtra("applicationImagePrefix");
        applicationPackage = callingIntent.getStringExtra("applicationPackage");
        postId = callingIntent.getLongExtra("postId", 0);
        textToShare = callingIntent.getStringExtra("textToShare");
        isUa = callingIntent.getBooleanExtra("isUA", false);

        // List position must match the dot's place on screen, because updatePointers selects by
        // index.
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer1));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer2));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer3));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer4));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer5));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer6));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer7));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer8));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer9));
        pointerViews.add((ImageView) findViewById(AppResources.IdRes.image_pointer10));

        // Needs both photos and pointerViews filled, so it runs after both.
        updatePointersVisibility();

        saveButton = (ImageButton) findViewById(AppResources.IdRes.image_btn_save);
        shareButton = (ImageButton) findViewById(AppResources.IdRes.image_btn_share);
        ViewPager viewPager = (ViewPager) findViewById(AppResources.IdRes.images_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Opens on the tapped image. The dots are set by hand because the page-change listener is
        // only added afterwards.
        viewPager.setCurrentItem(currentIndex);
        updatePointers(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                updatePointers(position);
                // Save and share build their file name and URL from this index, so it has to
                // follow the pager.
                currentIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        setupButtons();
    }

    /**
     * Makes one fragment per photo; FragmentPagerAdapter keeps created fragments in the fragment
     * manager and calls getItem only for positions it has not built yet.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public int getCount() {
            return photos.size();
        }
        @Override
        public Fragment getItem(int position) {
            ImageFragment imageFragment = new ImageFragment();
            Bundle args = new Bundle();
            // The resolved URL travels in the fragment's arguments, so the fragment never reads
            // the activity's fields.
            args.putString("url", getImageUrl(position));
            imageFragment.setArguments(args);
            return imageFragment;
        }
    }

    /**
     * Static, so the system can recreate it from its arguments alone.
     */
    public static class ImageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(AppResources.LayoutRes.fullscreen_image, container, false);
            // With no arguments, the URL stays null and is still handed to Glide.
            String imageUrl = getArguments() != null ? getArguments().getString("url") : null;
            ImageView photoView = (ImageView)rootView.findViewById(AppResources.IdRes.fullscreen_photo_view);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            // Cancels any earlier load on this view before starting the new one.
            Glide.with(getContext()).clear(photoView);
            Glide.with(getContext()).load(imageUrl).apply(imageOptions).into(photoView);
            return rootView;
        }
    }

}
