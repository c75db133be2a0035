/*
 * Robolectric tests that act on feed rows and post menus, then check three places: the shown row,
 * the PostActivity like and dislike flags, and run.server's recorded state. setUp launches the
 * feed and waits until the start's new-posts check has answered. Each asynchronous outcome is
 * awaited with AppRun.waitFor inside an assert, so a timeout fails the test. Rows are rebuilt from
 * the adapter by post id, and menu options are picked by position in the latest alert dialog.
 */
package com.telrarex.vkapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;


import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.AccountSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Likes, dislikes and the post menu (share, save, report) on the rows of the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {
    /**
     * The application context locates the cache and external files directories that share and save
     * write into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppRun run;
    private PostActivity activity;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launch();
        // The start's check for new posts is answered before the test acts.
        View button = activity.findViewById(AppResources.IdRes.btn_show_new);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private ListView list() {
        return activity.findViewById(AppResources.IdRes.list_view);
    }

    /**
     * Scans the adapter's item ids rather than the ListView's children, so posts scrolled out of
     * view count too.
     */
    private boolean listed(long postId) {
        Adapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == postId) {
                return true;
            }
        }
        return false;
    }

    /** The row the feed's adapter builds for the post. */
    private View row(long postId) {
        // Builds a new view with nothing to reuse, so it shows what the adapter currently holds
        // for the post. Fresh rows like this prove that state survives beyond the clicked view.
        Adapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == postId) {
                return adapter.getView(i, null, list());
            }
        }
        throw new AssertionError("post " + postId + " is not listed");
    }

    private static String likes(View row) {
        return ((TextView) row.findViewById(AppResources.IdRes.post_like_count)).getText().toString();
    }

    private byte[] served(String path) throws Exception {
        // Fetches the bytes the server serves for the path, so shared and saved files can be
        // compared byte for byte. This needs run's server to be up.
        try (InputStream in = new URL(run.server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens the post's menu and picks the option at the position. */
    private void pick(View row, int position) {
        // The menu is an alert dialog, so the latest dialog is the menu just opened. What each
        // position means depends on that post's menu.
        row.findViewById(AppResources.IdRes.post_btn_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    @Test
    public void dislikeThenLikeTwiceMovesCountsAndFlags() throws Exception {
        View row = row(101);
        View like = row.findViewById(AppResources.IdRes.post_btn_like);
        View dislike = row.findViewById(AppResources.IdRes.post_btn_dislike);
        // Post 101 starts at 12 shown likes with neither button selected.
        assertEquals("12", likes(row));

        // The shown count changes at once on the click, before the request ends. The flags and the
        // server count are then awaited.
        dislike.performClick();
        assertEquals("11", likes(row));
        assertTrue(AppRun.waitFor(() -> activity.isDisliked(101)));
        assertEquals(4, run.server.likesOf(101));
        assertTrue(dislike.isSelected());

        // A like on a disliked post moves the shown count up by two, 11 to 13, and clears the
        // dislike. The server, which adds each request's value to the post, moves by the same two,
        // 4 to 6.
        like.performClick();
        assertEquals("13", likes(row));
        assertTrue(AppRun.waitFor(() -> activity.isLiked(101)));
        assertFalse(activity.isDisliked(101));
        assertEquals(6, run.server.likesOf(101));
        assertTrue(like.isSelected());
        assertFalse(dislike.isSelected());
        // A freshly built row also shows the like selected, so the selection comes from the
        // adapter's state and not only from the clicked view.
        assertTrue(row(101).findViewById(AppResources.IdRes.post_btn_like).isSelected());

        // A second like undoes the first: shown 13 to 12, server 6 to 5, and the like button is no
        // longer selected.
        like.performClick();
        assertEquals("12", likes(row));
        assertTrue(AppRun.waitFor(() -> !activity.isLiked(101)));
        assertEquals(5, run.server.likesOf(101));
        assertFalse(like.isSelected());
    }

    @Test
    public void dislikeAfterLikeTakesTwoAndASecondDislikeTakesItBack() throws Exception {
        // The like is awaited first, so the dislike below acts on a post that is already liked.
        View row = row(113);
        row.findViewById(AppResources.IdRes.post_btn_like).performClick();
        assertTrue(AppRun.waitFor(() -> activity.isLiked(113)));

        row.findViewById(AppResources.IdRes.post_btn_dislike).performClick();
        // From liked, a dislike takes two off the shown count, ending at 3.
        assertEquals("3", likes(row));
        assertTrue(AppRun.waitFor(() -> activity.isDisliked(113)));
        assertFalse(activity.isLiked(113));
        assertEquals(10, run.server.likesOf(113));

        row.findViewById(AppResources.IdRes.post_btn_dislike).performClick();
        // A second dislike takes the dislike back: shown 3 to 4 and server 10 to 11, one each.
        assertEquals("4", likes(row));
        assertTrue(AppRun.waitFor(() -> !activity.isDisliked(113)));
        assertEquals(11, run.server.likesOf(113));
        // The flags are kept: a new row shows neither button selected.
        assertFalse(row(113).findViewById(AppResources.IdRes.post_btn_dislike).isSelected());
    }

    @Test
    public void likeWhoseRequestFailsLeavesTheFlags() throws Exception {
        // run is stopped before any click, so the like's request fails.
        run.stop();
        // Background tasks now run inline on the calling thread, and idling the main looper
        // delivers their results. The failed outcome is therefore final before the asserts, with
        // no waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        row(101).findViewById(AppResources.IdRes.post_btn_like).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isLiked(101));
        assertFalse(row(101).findViewById(AppResources.IdRes.post_btn_like).isSelected());
    }

    @Test
    public void shareSendsTheTextOrTheDownloadedImage() throws Exception {
        // For post 101 the chooser starts at once. The send intent is wrapped in the chooser's
        // EXTRA_INTENT and carries the post text followed by the store link.
        pick(row(101), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Welcome to the community feed! Share your photos, ideas and questions here.\n\n"
                + "https://play.google.com/store/apps/details?id=com.telrarex.vkapp", send.getStringExtra(Intent.EXTRA_TEXT));

        // getNextStartedActivity already took the earlier chooser off the queue, so the next one
        // seen is post 103's.
        pick(row(103), 0);
        // Post 103's image is downloaded first, so its chooser arrives later. peek waits without
        // removing the chooser, and the get below takes it.
        assertTrue(AppRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telrarex.vkapp.fileprovider", stream.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Morning fog over the river"));
        // The cached shared/shared.png must equal the bytes served for the post's first image, so
        // the image is stored unchanged.
        assertArrayEquals(served("/img/p103_1.png"), Files.readAllBytes(new File(context.getCacheDir(), "shared/shared.png").toPath()));
    }

    @Test
    public void saveWritesTheImageIntoTheAppFolder() throws Exception {
        // Saving writes into the app's own external Pictures directory, under CommunityFeed, with
        // a name built from the post id.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CommunityFeed/post-102.png");

        pick(row(102), 1);

        // Menu position 1 saves this post. The test waits until the file exists, then compares it
        // byte for byte with what the server serves.
        assertTrue(AppRun.waitFor(file::isFile));
        assertArrayEquals(served("/img/p102_1.png"), Files.readAllBytes(file.toPath()));
    }

    /** Reports the post through its menu and the confirm dialog. */
    private void report(long postId) {
        // The test relies on position 0 of this post's menu opening a confirm dialog. Its positive
        // button sends the report, and idling the main looper runs what that click posted.
        pick(row(postId), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportAsksForAnAccountFirstThenReachesTheServer() throws Exception {
        // No profile is stored yet, so the report asks for an account by starting
        // SelectAccountActivity, and the post stays listed.
        report(105);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(listed(105));

        new AccountSettings(context).saveProfile(new Profile("known@example.com", "Known User"));
        report(105);

        // The post leaves the list right away, and going home does not bring it back, so the hide
        // outlasts a reload.
        assertFalse(listed(105));
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_HOME));
        assertFalse(listed(105));
        // The entry has the post:<id>:<email> form. The server's complaint handler records it only
        // when the request's key equals the SHA-256 of the email.
        assertTrue(AppRun.waitFor(() -> run.server.complaints().contains("post:105:known@example.com")));
        assertTrue(AppRun.waitFor(() -> context.getString(AppResources.StringIds.complaint_sent).equals(ShadowToast.getTextOfLatestToast())));
    }
}
