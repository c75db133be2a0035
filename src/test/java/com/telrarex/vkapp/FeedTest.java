/*
 * Drives the feed of a PostActivity started by AppRun and reads what it shows from its ListView.
 * The row helper scrolls to a position and returns that row's view, from which the cases read
 * text, visibility and selected state. Menu choices are made as RoboMenuItem calls to
 * onOptionsItemSelected, and the search dialog is filled in through Robolectric's dialog shadow.
 * Each case gets a fresh AppRun in setUp and stops it in tearDown. The expected counts rest on the
 * bundled posts 101 to 114 and on the three newer posts, 115 to 117, that the server sends after
 * start-up.
 */
package com.telrarex.vkapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.util.AccountSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed as its users see it: the bundled posts, favourites and likes, search and seen posts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Index i holds the layout that a post with i + 1 images uses, so the ten entries cover one to
     * ten images.
     */
    private static final int[] IMAGE_ROWS = {AppResources.IdRes.post_image, AppResources.IdRes.post_image2,
            AppResources.IdRes.post_image3, AppResources.IdRes.post_image4, AppResources.IdRes.post_image5,
            AppResources.IdRes.post_image6, AppResources.IdRes.post_image7, AppResources.IdRes.post_image8,
            AppResources.IdRes.post_image9, AppResources.IdRes.post_image10};

    /**
     * A new one is made for every case and stopped in tearDown, so no server or app is left
     * running into the next case.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void firstStartShowsBundledPostsNewestFirst() throws Exception {
        // The feed opens with the fourteen bundled posts, from id 114 down to 101.
        ListView list = feed(run.launch());
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(114, list.getAdapter().getItemId(0));
        assertEquals(101, list.getAdapter().getItemId(13));

        // Row 0 is post 114, the GIF post.
        View gif = row(list, 0);
        assertEquals("Our dog learned a new trick this week. Press play!", text(gif, AppResources.IdRes.post_text));
        // The shown date is the post's Unix seconds, 1765910000, times 1000, formatted in the
        // default locale as day.month.year and 24-hour time.
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(1765910000L * 1000));
        assertEquals(date, text(gif, AppResources.IdRes.post_date));
        assertEquals("27", text(gif, AppResources.IdRes.post_like_count));
        assertEquals("3", text(gif, AppResources.IdRes.post_comment_count));
        // A GIF is shown through the one-image layout, with a visible play button on top.
        assertImageRow(gif, 1);
        assertEquals(View.VISIBLE, gif.findViewById(AppResources.IdRes.post_image_play).getVisibility());

        // A row's id is 114 minus its position: row 9 is post 105 with three images, row 12 is
        // post 102 with one, and row 13 is post 101 with none.
        assertImageRow(row(list, 9), 3);
        assertImageRow(row(list, 12), 1);
        assertImageRow(row(list, 13), 0);
        // The cache stores post 102's image under its path as given, /img/p102_1.png.
        assertEquals("/img/p102_1.png", new CacheManager(RuntimeEnvironment.getApplication())
                .imageDao().findByPost(102).get(0).getUrl());

        // Row 1, post 113, is long enough to be cut off with "..." and to get a show-all button.
        View longPost = row(list, 1);
        TextView showAll = longPost.findViewById(AppResources.IdRes.post_btn_show_all_text);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        assertTrue(text(longPost, AppResources.IdRes.post_text).endsWith("..."));
        // One tap shows the full text and hides the button.
        showAll.performClick();
        assertTrue(text(longPost, AppResources.IdRes.post_text).endsWith("we will try to answer them all."));
        assertEquals(View.GONE, showAll.getVisibility());
    }

    @Test
    public void starAndLikeFillFavouritesAndMyLikes() throws Exception {
        PostActivity activity = run.launch();
        ListView list = feed(activity);
        View star = row(list, 0).findViewById(AppResources.IdRes.post_btn_favorite);
        // Starring post 114 selects the button at once and shows the added toast.
        star.performClick();
        assertTrue(star.isSelected());
        assertEquals(activity.getString(AppResources.StringIds.msg_favorite_added), ShadowToast.getTextOfLatestToast());
        // The like on row 4, post 110, goes to the server, so the wait covers the round trip;
        // after it the server counts 4 likes.
        row(list, 4).findViewById(AppResources.IdRes.post_btn_like).performClick();
        assertTrue(AppRun.waitFor(() -> activity.isLiked(110)));
        assertEquals(4, run.server.likesOf(110));

        // My likes lists only post 110 and favourites only post 114, each built from its own flag.
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_MY_LIKES));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(110, list.getAdapter().getItemId(0));

        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_FAVORITES));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(114, list.getAdapter().getItemId(0));
        // The row is fetched again because choosing a menu item gave the list a new adapter.
        star = row(list, 0).findViewById(AppResources.IdRes.post_btn_favorite);
        assertTrue(star.isSelected());
        star.performClick();
        assertFalse(star.isSelected());
        assertEquals(activity.getString(AppResources.StringIds.msg_favorite_removed), ShadowToast.getTextOfLatestToast());
        // After unstarring, reopening favourites shows an empty list.
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_FAVORITES));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void searchFiltersHighlightsAndResets() throws Exception {
        PostActivity activity = launchAndUpdate();
        ListView list = feed(activity);
        TextView label = activity.findViewById(AppResources.IdRes.search_btn_applied_text);
        Object homeAdapter = list.getAdapter();
        // A query of nothing but spaces keeps the very same adapter and shows no search label.
        search(activity, "  ");
        assertSame(homeAdapter, list.getAdapter());
        assertEquals(View.GONE, label.getVisibility());

        // Upper-case RIVER still matches one post, so matching ignores case.
        search(activity, "RIVER");
        assertEquals(1, list.getAdapter().getCount());
        // The matched item's text carries <b> tags, which the row shows as a bold StyleSpan over
        // the word as written, "river".
        assertTrue(((Post) list.getAdapter().getItem(0)).getText().contains("<b>"));
        Spanned shown = (Spanned) ((TextView) row(list, 0).findViewById(AppResources.IdRes.post_text)).getText();
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("river", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(label.getText().toString().contains("(1 found)"));

        // Tapping the label clears the search and brings back all 17 posts: 14 bundled plus 3 new.
        label.performClick();
        assertEquals(17, list.getAdapter().getCount());
        assertEquals(View.GONE, label.getVisibility());

        search(activity, "bike");
        assertEquals(1, list.getAdapter().getCount());
        // Back with a search applied resets the feed instead of closing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(17, list.getAdapter().getCount());
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void scrolledPostsFoldIntoSeenButton() throws Exception {
        PostActivity activity = launchAndUpdate();
        ListView list = feed(activity);
        // Scrolls each of the 14 rows into view in turn; the seen flags follow this scrolling.
        for (int position = 0; position < 14; position++) {
            row(list, position);
        }
        // Rows 0..11 were flagged; the 11th pending one wrote the first eleven.
        assertEquals(11, new CacheManager(activity).postFlagDao().findPostIdsByFlag(PostFlag.FLAG_SEEN).size());

        // The reload also shows the three posts the server sent at start-up: 117, 116, 115.
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_HOME));
        // 17 posts less the twelve folded, 114 down to 103, leaves five, with post 102 fourth.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(102, list.getAdapter().getItemId(3));
        // Only the row after the folded run, post 102 at position 3, has the button, and it counts
        // 12.
        assertEquals(View.GONE, row(list, 2).findViewById(AppResources.IdRes.post_btn_seen_posts).getVisibility());
        TextView seen = row(list, 3).findViewById(AppResources.IdRes.post_btn_seen_posts);
        assertEquals(View.VISIBLE, seen.getVisibility());
        assertEquals(activity.getString(AppResources.StringIds.btn_seen_posts, 12), seen.getText().toString());

        // Tapping the button puts the folded posts back into the list.
        seen.performClick();
        assertTrue(ids(list).containsAll(Arrays.asList(114L, 108L, 103L)));
    }

    @Test
    public void seenPostsAtTheEndOfTheFeedCanBeBroughtBack() throws Exception {
        CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
        // Posts 102 and 101 are flagged seen before launch, so they start out hidden.
        cache.postFlagDao().saveAll(Arrays.asList(new PostFlag(102, PostFlag.FLAG_SEEN), new PostFlag(101, PostFlag.FLAG_SEEN)));
        PostActivity activity = run.launch();
        ListView list = feed(activity);
        assertFalse(ids(list).contains(102L));
        // With the last two posts folded, the button sits on the last row in the list.
        View seen = row(list, list.getAdapter().getCount() - 1).findViewById(AppResources.IdRes.post_btn_seen_posts);
        assertEquals(View.VISIBLE, seen.getVisibility());
        seen.performClick();
        assertTrue(ids(list).contains(102L));
    }

    @Test
    public void gifSettingDropsTheGifPost() throws Exception {
        // The setting is stored before launch, so the first load already leaves the GIF out.
        new AccountSettings(RuntimeEnvironment.getApplication()).setGifDisabled(true);
        ListView list = feed(run.launch());
        // Post 114 is the only GIF post: 13 posts remain, with 113 on top.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals(113, list.getAdapter().getItemId(0));
    }

    /**
     * Launches the app and waits until the server's three new posts are stored.
     */
    private PostActivity launchAndUpdate() throws Exception {
        PostActivity activity = run.launch();
        assertTrue(AppRun.waitFor(() -> activity.findViewById(AppResources.IdRes.btn_show_new).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static ListView feed(PostActivity activity) {
        return activity.findViewById(AppResources.IdRes.list_view);
    }

    /**
     * Scrolls the list to the row and returns its view.
     */
    private static View row(ListView list, int position) throws InterruptedException {
        // setSelection scrolls the list, and idling gives it the chance to lay the rows out before
        // any child is read.
        list.setSelection(position);
        AppRun.idle(50);
        // A ListView holds views only for visible rows, so the child index is the position minus
        // the first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getItemId gives each row's post id.
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only the image row for this many images is visible; 0 means none is.
     */
    private static void assertImageRow(View row, int images) {
        // The failure message names the 1-based image count whose layout was wrong.
        for (int i = 0; i < IMAGE_ROWS.length; i++) {
            assertEquals("row of " + (i + 1), i + 1 == images ? View.VISIBLE : View.GONE,
                    row.findViewById(IMAGE_ROWS[i]).getVisibility());
        }
    }

    private static void search(PostActivity activity, String query) throws InterruptedException {
        activity.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_SEARCH));
        // The search menu item opens an AlertDialog whose custom view is the EditText for the
        // query.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(query);
        // The positive button applies the query, and idling lets the list update before the caller
        // reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
    }
}
