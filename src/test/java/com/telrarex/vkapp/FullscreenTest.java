/*
 * Opens the fullscreen viewer the way the feed does. tap finds a post's row, clicks a view in it
 * and takes the Intent the feed started; open then builds FullscreenImageActivity from that Intent
 * with Robolectric. The Intent carries the images as the string extra "images" and the tapped
 * position as "clickedImageIndex". The cases check the ViewPager, the ten pointer dots and the
 * save and share buttons, whose results appear as files and as the next started activity. Each
 * case launches a fresh app in setUp.
 */
package com.telrarex.vkapp;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.telrarex.vkapp.activity.FullscreenImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fullscreen viewer a tap on a post's image opens: its pager, pointers and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {
    /**
     * Pointer dot ids in order, where dot i stands for page i.
     */
    private static final int[] POINTERS = {
            AppResources.IdRes.image_pointer1, AppResources.IdRes.image_pointer2, AppResources.IdRes.image_pointer3,
            AppResources.IdRes.image_pointer4, AppResources.IdRes.image_pointer5, AppResources.IdRes.image_pointer6,
            AppResources.IdRes.image_pointer7, AppResources.IdRes.image_pointer8, AppResources.IdRes.image_pointer9,
            AppResources.IdRes.image_pointer10};

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRun run;
    private PostActivity activity;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launch();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Taps the visible view of the post's row and returns the intent the feed starts with it. */
    private Intent tap(long postId, int viewId) {
        ListView list = activity.findViewById(AppResources.IdRes.list_view);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == postId) {
                // getView with no view to reuse builds a fresh row for any listed post, on screen
                // or not, so no scrolling is needed.
                View view = adapter.getView(i, null, list).findViewById(viewId);
                assertEquals(View.VISIBLE, view.getVisibility());
                view.performClick();
                // getNextStartedActivity also takes the Intent off Robolectric's queue.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("post " + postId + " is not listed");
    }

    /** The index of the pointer showing the selected drawable, or -1; asserts the visible count. */
    private static int selectedPointer(FullscreenImageActivity viewer, int visible) {
        int selected = -1;
        // All ten dots are checked: the first visible ones must be shown and the rest must be
        // gone.
        for (int i = 0; i < 10; i++) {
            ImageView pointer = viewer.findViewById(POINTERS[i]);
            assertEquals("pointer " + (i + 1), i < visible ? View.VISIBLE : View.GONE, pointer.getVisibility());
            // The selected dot is found by the drawable resource it was made from; if several
            // matched, the last one wins.
            if (shadowOf(pointer.getDrawable()).getCreatedFromResId() == AppResources.DrawableIds.image_point_selected) {
                selected = i;
            }
        }
        return selected;
    }

    private static FullscreenImageActivity open(Intent intent) {
        return Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
    }

    @Test
    public void tappedImageOpensTheViewerThere() throws Exception {
        // post_image3_2 is the second image in post 105's three-image layout, so the zero-based
        // index is 1.
        Intent intent = tap(105, AppResources.IdRes.post_image3_2);
        assertEquals(FullscreenImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("clickedImageIndex", -1));
        assertTrue(intent.getStringExtra("images").contains("/img/p105_3.png"));

        FullscreenImageActivity viewer = open(intent);
        ViewPager pager = viewer.findViewById(AppResources.IdRes.images_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens on the tapped page and marks dot 1 of 3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedPointer(viewer, 3));

        // Moving to another page moves the selected dot with it.
        pager.setCurrentItem(2);
        assertEquals(2, selectedPointer(viewer, 3));
    }

    @Test
    public void saveAndShareActOnTheShownImage() throws Exception {
        // Page 4 of post 109 is its fifth image, p109_5.png.
        FullscreenImageActivity viewer = open(tap(109, AppResources.IdRes.post_image7_1));
        ((ViewPager) viewer.findViewById(AppResources.IdRes.images_pager)).setCurrentItem(4);
        // The saved file is named with the zero-based page, post-109-4.png.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CommunityFeed/post-109-4.png");
        byte[] shown;
        // The reference bytes are fetched straight from the server.
        try (InputStream in = new URL(run.server.baseUrl() + "/img/p109_5.png").openStream()) {
            shown = in.readAllBytes();
        }

        viewer.findViewById(AppResources.IdRes.image_btn_save).performClick();
        // Saving finishes in the background, so the file is waited for.
        assertTrue(AppRun.waitFor(file::isFile));
        assertArrayEquals(shown, Files.readAllBytes(file.toPath()));

        viewer.findViewById(AppResources.IdRes.image_btn_share).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null));
        // The started activity carries the send Intent in EXTRA_INTENT, and its text begins with
        // the post's text.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("A week of sunsets"));
        // The stream is a content URI for the copy in cache/shared/shared.png, which holds the
        // same bytes as the shown image.
        assertEquals("content://com.telrarex.vkapp.fileprovider/shared/shared.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertArrayEquals(shown, Files.readAllBytes(new File(context.getCacheDir(), "shared/shared.png").toPath()));
    }

    @Test
    public void tapOnThePhotoClosesTheViewer() throws Exception {
        FullscreenImageActivity viewer = open(tap(104, AppResources.IdRes.post_image2_2));

        // A click on the photo finishes the viewer.
        viewer.findViewById(AppResources.IdRes.fullscreen_photo_view).performClick();

        assertTrue(viewer.isFinishing());
    }

    @Test
    public void gifPostPlayButtonOpensTheGif() throws Exception {
        // The play button opens the GIF file itself.
        Intent intent = tap(114, AppResources.IdRes.post_image_play);
        assertTrue(intent.getStringExtra("images").contains("/doc/anim1.gif"));

        FullscreenImageActivity viewer = open(intent);

        assertEquals(1, ((ViewPager) viewer.findViewById(AppResources.IdRes.images_pager)).getAdapter().getCount());
        // A single image shows no pointers.
        selectedPointer(viewer, 0);
        // A single GIF is saved with no page index in its name.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CommunityFeed/post-114.gif");
        viewer.findViewById(AppResources.IdRes.image_btn_save).performClick();
        assertTrue(AppRun.waitFor(file::isFile));
    }
}
