/*
 * Checks how the app asks the server for posts newer than its cache, reading the outcome from the
 * show-new button, the list count and the latest toast. Some cases set Prefs keys the app reads,
 * "auto_update" and "last_request", or set the server's reply before launch. requestsInline makes
 * requests finish on the spot, so the absence of a result can be asserted at once instead of
 * waited for. Each case gets a fresh AppRun, stopped in tearDown.
 */
package com.telrarex.vkapp;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.common.util.Prefs;
import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checking the server for new posts: on start, from the refresh menu, and the review reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPostsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static ListView list(PostActivity activity) {
        return activity.findViewById(AppResources.IdRes.list_view);
    }

    private static void refresh(PostActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_REFRESH));
    }

    private static boolean toastIs(int id) {
        // Compares the string resource with the latest toast; this is false when no toast has been
        // shown.
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the app's requests one at a time on the calling thread, so a reply is in once idled. */
    private static void requestsInline() {
        // Call it before launch so that the start-up request also runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startFindsThreeNewPostsAndTheButtonShowsThem() throws Exception {
        PostActivity activity = run.launch();
        TextView button = activity.findViewById(AppResources.IdRes.btn_show_new);
        // The start-up request runs in the background, so the button is waited for.
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertEquals(context.getString(AppResources.StringIds.btn_show_new_posts, 3), button.getText().toString());
        assertEquals(14, list(activity).getAdapter().getCount());

        // The new posts join the list only on this tap; until then it stays at 14.
        button.performClick();

        assertEquals(View.GONE, button.getVisibility());
        // The list now has 17 posts, with post 117 first and bundled post 101 last.
        assertEquals(17, list(activity).getAdapter().getCount());
        assertEquals(117, list(activity).getAdapter().getItemId(0));
        assertEquals(101, list(activity).getAdapter().getItemId(16));
        // Only newer posts were asked for: the bundled ones keep their counts.
        assertEquals(12, ((Post) list(activity).getAdapter().getItem(16)).getLike());
    }

    @Test
    public void refreshIsLimitedThenReportsNothingNewer() throws Exception {
        PostActivity activity = run.launch();
        View button = activity.findViewById(AppResources.IdRes.btn_show_new);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));

        // A refresh right after the start-up request is refused with the request-limit toast.
        refresh(activity);
        assertTrue(toastIs(AppResources.StringIds.msg_update_posts_request_limit));

        // Emptying "last_request" lifts the limit, and the next refresh finds nothing newer than
        // what start-up already fetched.
        new Prefs(context).put("last_request", "");
        refresh(activity);
        assertTrue(AppRun.waitFor(() -> toastIs(AppResources.StringIds.msg_no_update)));
    }

    @Test
    public void withAutoUpdateOffStartAsksNothingButRefreshDoes() throws Exception {
        // With "0" stored, start-up does not ask; with requests inline, a start-up request would
        // already have shown the button by the next line.
        new Prefs(context).put("auto_update", "0");
        requestsInline();
        PostActivity activity = run.launch();
        TextView button = activity.findViewById(AppResources.IdRes.btn_show_new);
        assertEquals(View.GONE, button.getVisibility());

        // A manual refresh still asks and finds the same three posts.
        refresh(activity);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertEquals(context.getString(AppResources.StringIds.btn_show_new_posts, 3), button.getText().toString());
    }

    @Test
    public void reviewReplyTurnsReviewModeOn() throws Exception {
        // Once the server's reply of "1" is handled, AppHelper's isReviewMode turns true.
        run.server.setReview("1", true);
        run.launch();
        assertTrue(AppRun.waitFor(() -> new AppHelper(context).isReviewMode()));
    }

    @Test
    public void reviewReplyIsIgnoredWithHundredPostsCached() throws Exception {
        List<Post> posts = new ArrayList<>();
        for (long id = 1; id <= 100; id++) {
            posts.add(new Post(id, "Post " + id, 0, 0, 1765000000));
        }
        // With one hundred posts cached before launch, the list shows exactly those, and the same
        // server reply leaves isReviewMode false.
        new CacheManager(context).postDao().saveAll(posts);
        run.server.setReview("1", true);
        requestsInline();

        PostActivity activity = run.launch();

        assertEquals(100, list(activity).getAdapter().getCount());
        assertFalse(new AppHelper(context).isReviewMode());
    }

    @Test
    public void refreshWithTheServerStoppedSaysItIsUnavailable() throws Exception {
        PostActivity activity = run.launch();
        View button = activity.findViewById(AppResources.IdRes.btn_show_new);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));
        // Stopping the server after start-up and clearing the limit makes the next refresh fail
        // when it reaches the network.
        run.stop();
        new Prefs(context).put("last_request", "");

        refresh(activity);

        assertTrue(AppRun.waitFor(() -> toastIs(AppResources.StringIds.msg_server_unavailable)));
        // A failed refresh leaves the list at 14 and keeps the button for the three posts fetched
        // earlier.
        assertEquals(14, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
