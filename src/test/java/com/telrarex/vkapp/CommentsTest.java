/*
 * Drives the comments screen the way a user reaches it from the feed, under Robolectric. A local
 * HTTP proxy sits between the app and the test API server, and its handler records each request's
 * path and decoded body in sent. start builds a fresh AppRun first and then points ApiEndpoints at
 * the proxy, overriding the server address AppRun set, so app traffic passes through the recorder
 * while asOtherUser goes around it. The tests open comments through a feed row, rebuild the
 * started intent as a CommentActivity, and poll with AppRun.waitFor until the adapter count, the
 * server or the cache shows the expected state.
 */
package com.telrarex.vkapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.common.util.DateFormatter;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.AccountSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments screen as users reach it from the feed: reading, adding, replying, liking and
 * complaining. A small recording proxy between the app and the API stand-in keeps the requests
 * the app sends, for the parameters the stand-in does not act on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Must equal the request code the feed uses when it starts the comments screen; openComments
     * asserts this, and the first test passes it back to the feed's onActivityResult.
     */
    private static final int REQUEST_COMMENTS = 20171806;
    /**
     * The request code the tests pass to CommentActivity.onActivityResult, together with
     * accountResult's extras, to report a finished account selection.
     */
    private static final int REQUEST_ACCOUNT = 20180311;

    private AppRun run;
    private HttpServer proxy;
    /**
     * The proxy's handler thread writes this list while test lambdas read it on the test thread,
     * hence a copy-on-write list. Entries look like
     * "/api/comments?app_id=...&post_id=103&last_comment_id=5".
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        run = new AppRun();
        // Port 0 lets the system pick a free port, which start then reads back for the base URL.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // The body is read fully once, so it can be both recorded and replayed to the server.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Only the path is used: a query string on the request is neither recorded nor
            // forwarded, so the assertions rely on parameters travelling in the body.
            String path = exchange.getRequestURI().getPath();
            // URLDecoder turns "+" into a space and unescapes "%xx", which is why the assertions
            // look for decoded text such as "text=Anna, thanks".
            sent.add(path + "?" + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(run.server.baseUrl() + path).openConnection();
                connection.setRequestMethod(exchange.getRequestMethod());
                if (body.length > 0) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                // A status of 400 or higher makes getInputStream throw IOException, so such
                // replies, like an unreachable server, reach the app as 502 with no body.
                byte[] reply = connection.getInputStream().readAllBytes();
                exchange.sendResponseHeaders(connection.getResponseCode(), reply.length);
                exchange.getResponseBody().write(reply);
            } catch (IOException e) {
                exchange.sendResponseHeaders(502, -1);
            }
            exchange.close();
        });
        proxy.start();
        // This must run after new AppRun(), which pointed the base URL straight at the server.
        ApiEndpoints.setBaseUrl("http://127.0.0.1:" + proxy.getAddress().getPort());
    }

    @After
    public void stop() {
        // stop(0) closes the proxy at once without waiting for open exchanges.
        proxy.stop(0);
        run.stop();
    }

    @Test
    public void commentsShowCachedThenNewerOnesAndHandTheCountBackToTheFeed() throws Exception {
        PostActivity feed = run.launch();
        CommentActivity comments = openComments(feed, 103);
        ImageView image = comments.findViewById(AppResources.IdRes.comment_image);
        TextView brief = comments.findViewById(AppResources.IdRes.comment_brief);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image and the brief shown here come from the feed's post, before any comment has
        // loaded.
        assertNotNull(image.getDrawable());
        assertTrue(brief.getText().toString().startsWith("Morning fog over the river"));
        assertTrue(AppRun.waitFor(() -> shown(comments) == 2));

        // The feed's own start request was just made, so a reload is refused.
        comments.findViewById(AppResources.IdRes.comments_reload).performClick();
        assertEquals(comments.getString(AppResources.StringIds.msg_update_comments_request_limit),
                ShadowToast.getTextOfLatestToast());
        comments.finish();
        // Finishing sets a result carrying the number of comments shown under "comment".
        assertEquals(2, shadowOf(comments).getResultIntent().getIntExtra("comment", 0));

        // Meanwhile another user comments and likes comment 5.
        asOtherUser("add_comment", "post_id=103&email=other@example.com&username=Other&text=Me+too");
        // These requests go straight to the server, so sent does not see them and the app only
        // learns of them on its next fetch.
        asOtherUser("like_comment", "comment_id=5");
        sent.clear();
        CommentActivity again = openComments(feed, 103);
        assertTrue(AppRun.waitFor(() -> shown(again) == 3 && likeCount(row(again, 5)).equals("4")));
        // sent was cleared just before reopening, so this entry proves that the second opening
        // asked only for comments after id 5.
        assertTrue(sent.contains("/api/comments?app_id=" + appId() + "&post_id=103&last_comment_id=5"));
        assertEquals(4, cached(5).getLikeCount());

        again.finish();
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(103, result.getLongExtra("post_id", 0));
        // Robolectric does not deliver activity results by itself, so the test hands the comments
        // screen's result to the feed with the same request code.
        feed.onActivityResult(REQUEST_COMMENTS, shadowOf(again).getResultCode(), result);
        // The feed's rows read the stored count when they are bound again.
        ListView posts = feed.findViewById(AppResources.IdRes.list_view);
        int position = 0;
        while (((Post) posts.getItemAtPosition(position)).getId() != 103) {
            position++;
        }
        // getView with a null convertView builds a fresh row bound to the feed's current data,
        // which shows the count the result stored.
        View row = posts.getAdapter().getView(position, null, posts);
        assertEquals("3", text(row.findViewById(AppResources.IdRes.post_comment_count)));

        // A third opening asks only for like counts changed since the stored server time.
        sent.clear();
        CommentActivity third = openComments(feed, 103);
        // Only the request is checked here, by its path and its time parameter; the screen is
        // closed without waiting for a reply.
        assertTrue(AppRun.waitFor(() -> sent.stream().anyMatch(s -> s.startsWith("/api/comment_likes?") && s.contains("&time="))));
        third.finish();
    }

    @Test
    public void addingACommentSendsItsLinesAndWaitsForAnAccountWhenThereIsNoProfile() throws Exception {
        CommentActivity comments = openComments(run.launch(), 101);
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));

        // Whitespace-only text starts no account selection, so the next started activity is null.
        write(comments, "   ");
        assertNull(shadowOf(comments).getNextStartedActivity());

        write(comments, "Later");
        Intent selection = shadowOf(comments).getNextStartedActivityForResult().intent;
        assertEquals(SelectAccountActivity.class.getName(), selection.getComponent().getClassName());
        // The profile is saved before the result is delivered, as a finished selection leaves it;
        // the pending "Later" comment is then sent, so four comments are shown.
        new AccountSettings(comments).saveProfile(new Profile("known@example.com", "Known User"));
        comments.onActivityResult(REQUEST_ACCOUNT, Activity.RESULT_OK, accountResult("comment"));
        assertTrue(AppRun.waitFor(() -> shown(comments) == 4));

        write(comments, "First line\nsecond line");
        assertTrue(AppRun.waitFor(() -> shown(comments) == 5));
        assertEquals(comments.getString(AppResources.StringIds.add_comment_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(5, run.server.commentCount(101));
        assertEquals("Later", cached(6).getText());
        // The line break is stored in the cache as "<br/>", while the row below shows it as a real
        // newline.
        assertEquals("First line<br/>second line", cached(7).getText());
        assertEquals("First line\nsecond line", text(row(comments, 7).findViewById(AppResources.IdRes.comment_text)));
    }

    @Test
    public void aReplyNamesTheAuthorAndSendsTheRepliedCommentId() throws Exception {
        new AccountSettings(RuntimeEnvironment.getApplication()).saveProfile(new Profile("known@example.com", "Known User"));
        CommentActivity comments = openComments(run.launch(), 101);
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));

        row(comments, 1).findViewById(AppResources.IdRes.comment_text).performClick();
        // Item 0 of the dialog that tapping a comment's text opens starts a reply, with the
        // author's name already in the field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("Anna, ", field.getText().toString());
        field.append("thanks");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> shown(comments) == 4));
        // endsWith shows that reply_comment_id is the last form field and carries the replied
        // comment's id.
        assertTrue(sent.stream().anyMatch(s -> s.startsWith("/api/add_comment?") && s.contains("text=Anna, thanks") && s.endsWith("&reply_comment_id=1")));

        // A comment added afterwards through the button is not a reply.
        write(comments, "Plain");
        assertTrue(AppRun.waitFor(() -> shown(comments) == 5));
        // After the reply is sent, a comment written through the add button carries no
        // reply_comment_id.
        assertTrue(sent.stream().anyMatch(s -> s.contains("text=Plain") && !s.contains("reply_comment_id")));
    }

    @Test
    public void aBannedUserIsToldWhenTheBanEnds() throws Exception {
        new AccountSettings(RuntimeEnvironment.getApplication()).saveProfile(new Profile("banned@example.com", "Banned"));
        CommentActivity comments = openComments(run.launch(), 101);
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));
        write(comments, "Let me in");
        // The dialog names the end of the ban in the app's date format; neither the server nor the
        // list gains the comment.
        assertTrue(AppRun.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                .toString().contains(DateFormatter.format(1893456000))));
        assertEquals(3, run.server.commentCount(101));
        assertEquals(3, shown(comments));
    }

    @Test
    public void likingACommentTellsTheServerAndTheCacheAndTappingAgainUnlikes() throws Exception {
        CommentActivity comments = openComments(run.launch(), 101);
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));
        View row = row(comments, 2);
        View like = row.findViewById(AppResources.IdRes.comment_user_comment_like);

        like.performClick();
        // The selected state and the count change at once in the row; the waits that follow cover
        // the server request and the cache write.
        assertTrue(like.isSelected());
        assertEquals("1", likeCount(row));
        assertTrue(AppRun.waitFor(() -> run.server.commentLikesOf(2) == 1 && cached(2).isLiked()));
        assertEquals(1, cached(2).getLikeCount());

        like.performClick();
        assertFalse(like.isSelected());
        assertEquals("0", likeCount(row));
        assertTrue(AppRun.waitFor(() -> run.server.commentLikesOf(2) == 0 && !cached(2).isLiked()));
        assertEquals(0, cached(2).getLikeCount());
    }

    @Test
    public void aComplaintWaitsForAnAccountThenReachesTheServer() throws Exception {
        CommentActivity comments = openComments(run.launch(), 101);
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));

        // Without a profile, the complaint first starts account selection tagged "complaint", and
        // nothing reaches the server yet.
        complain(comments, 2);
        Intent selection = shadowOf(comments).getNextStartedActivityForResult().intent;
        assertEquals("complaint", selection.getStringExtra("accountRequest"));
        assertTrue(run.server.complaints().isEmpty());
        new AccountSettings(comments).saveProfile(new Profile("known@example.com", "Known User"));
        comments.onActivityResult(REQUEST_ACCOUNT, Activity.RESULT_OK, accountResult("complaint"));
        // confirmed checks the latest alert dialog, so each wait also proves that this complaint's
        // confirmation was shown.
        assertTrue(AppRun.waitFor(() -> run.server.complaints().contains("user:12:comment:2:known@example.com")
                && confirmed(comments)));

        // Now with a profile, a complaint goes straight to the server.
        complain(comments, 3);
        assertTrue(AppRun.waitFor(() -> run.server.complaints().contains("user:13:comment:3:known@example.com")
                && confirmed(comments)));
    }

    @Test
    public void reloadFetchesNewerCommentsAtMostOncePerInterval() throws Exception {
        // The intent is built directly, without the feed, so it carries no post image or brief,
        // and both views stay hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("app_id", appId()).putExtra("post_id", 103L);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        assertTrue(AppRun.waitFor(() -> shown(comments) == 2));
        assertEquals(View.GONE, comments.findViewById(AppResources.IdRes.comment_image).getVisibility());
        assertEquals(View.GONE, comments.findViewById(AppResources.IdRes.comment_brief).getVisibility());

        asOtherUser("add_comment", "post_id=103&email=other@example.com&username=Other&text=First");
        // No feed ran in this test, so no request has been counted against the interval and the
        // first reload goes through.
        comments.findViewById(AppResources.IdRes.comments_reload).performClick();
        assertTrue(AppRun.waitFor(() -> shown(comments) == 3));

        asOtherUser("add_comment", "post_id=103&email=other@example.com&username=Other&text=Second");
        // The shown-dialog count is taken before the click so the check below can tell whether a
        // request started.
        int dialogs = ShadowDialog.getShownDialogs().size();
        comments.findViewById(AppResources.IdRes.comments_reload).performClick();
        assertEquals(comments.getString(AppResources.StringIds.msg_update_comments_request_limit),
                ShadowToast.getTextOfLatestToast());
        // A sent request would show its progress dialog at once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withTheServerDownCachedCommentsStayAndLikesDoNotCrash() throws Exception {
        PostActivity feed = run.launch();
        CommentActivity first = openComments(feed, 101);
        assertTrue(AppRun.waitFor(() -> shown(first) == 3));
        first.finish();

        // The proxy still runs; its forwards now fail and reach the app as 502.
        run.server.stop();
        CommentActivity comments = openComments(feed, 101);
        // No wait is needed: the cached comments are in the list as soon as setup returns.
        assertEquals(3, shown(comments));
        String unavailable = comments.getString(AppResources.StringIds.msg_server_unavailable);
        assertTrue(AppRun.waitFor(() -> unavailable.equals(ShadowToast.getTextOfLatestToast())));

        // The failed like and unlike replies arrive as "". Requests run one after another, so once
        // a later opening's request has failed, both replies have been handled.
        View like = row(comments, 2).findViewById(AppResources.IdRes.comment_user_comment_like);
        like.performClick();
        like.performClick();
        // The toast is reset so the next wait only sees a toast raised by the new opening's failed
        // request.
        ShadowToast.reset();
        openComments(feed, 101);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(unavailable)));
        assertFalse(cached(2).isLiked());
        // Both the failed like and the failed unlike leave the cached comment unliked with no
        // likes.
        assertEquals(0, cached(2).getLikeCount());
    }

    private CommentActivity openComments(PostActivity feed, long postId) throws Exception {
        ListView posts = feed.findViewById(AppResources.IdRes.list_view);
        int position = 0;
        // Assumes the post is in the feed's adapter; otherwise the walk runs past the end and
        // getItem throws.
        while (((Post) posts.getAdapter().getItem(position)).getId() != postId) {
            position++;
        }
        // Scrolling to the post makes its row a child view, which feedRow can then find.
        posts.setSelection(position);
        assertTrue(AppRun.waitFor(() -> {
            View row = feedRow(feed, postId);
            ImageView image = row == null ? null : row.findViewById(AppResources.IdRes.post_image);
            // Waits until the row's image has loaded or is hidden, so the click lands on a settled
            // row.
            return image != null && (image.getVisibility() != View.VISIBLE || image.getDrawable() != null);
        }));
        feedRow(feed, postId).findViewById(AppResources.IdRes.post_btn_comment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(REQUEST_COMMENTS, started.requestCode);
        // Also takes the next entry off the feed's plain started-activity queue, so later checks
        // of that queue do not see this opening.
        shadowOf(feed).getNextStartedActivity();
        // setup runs create, start and resume, so the screen begins loading its comments as it
        // would on a device.
        return Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
    }

    private static View feedRow(PostActivity feed, long postId) {
        ListView posts = feed.findViewById(AppResources.IdRes.list_view);
        for (int i = 0; i < posts.getChildCount(); i++) {
            // Child i sits at adapter position first visible plus i; the method returns null when
            // the post has scrolled out of view.
            Object item = posts.getItemAtPosition(posts.getFirstVisiblePosition() + i);
            if (item instanceof Post && ((Post) item).getId() == postId) {
                return posts.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView list(CommentActivity comments) {
        return comments.findViewById(AppResources.IdRes.comments_view);
    }

    private static int shown(CommentActivity comments) {
        // Returns 0 before the screen sets its adapter, so waits can poll from the moment of
        // creation.
        return list(comments).getAdapter() == null ? 0 : list(comments).getAdapter().getCount();
    }

    /** The row the app's adapter makes for the comment, with its listeners. */
    private static View row(CommentActivity comments, long commentId) {
        ListView list = list(comments);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Comment) list.getAdapter().getItem(i)).getId() == commentId) {
                // The fresh row is not attached to the list, but its listeners are the app's own,
                // so a click changes the app's state and this same view, which likeCount then
                // reads.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A comment that is not in the adapter fails the test here rather than returning null.
        throw new AssertionError("comment " + commentId + " not shown");
    }

    private static String likeCount(View row) {
        return text(row.findViewById(AppResources.IdRes.comment_user_comment_like_count));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void write(CommentActivity comments, String text) {
        comments.findViewById(AppResources.IdRes.btn_add_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the confirm click posted to the main looper before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void complain(CommentActivity comments, long commentId) {
        row(comments, commentId).findViewById(AppResources.IdRes.comment_username).performClick();
        // Item 1 of the dialog that tapping a username opens is the complaint, confirmed with the
        // positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean confirmed(CommentActivity comments) {
        return comments.getString(AppResources.StringIds.complaint_sent)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static Intent accountResult(String request) {
        // These are the extras a finished account selection returns; accountRequest says which
        // pending action to resume.
        return new Intent().putExtra("accountSelected", true).putExtra("accountRequest", request);
    }

    private static Comment cached(long commentId) {
        // Each call reads the cache anew for posts 101 and 103, so polls see the latest writes; an
        // id found in neither fails the test.
        for (long postId : new long[] {101, 103}) {
            for (Comment comment : new CacheManager(RuntimeEnvironment.getApplication()).commentDao().findByPost(postId)) {
                if (comment.getId() == commentId) {
                    return comment;
                }
            }
        }
        throw new AssertionError("comment " + commentId + " not cached");
    }

    private static String appId() {
        return RuntimeEnvironment.getApplication().getString(AppResources.StringIds.app_id);
    }

    /** Another user's request, straight to the API stand-in. */
    private void asOtherUser(String call, String form) throws Exception {
        // The request goes to run.server rather than the proxy, so it stays out of sent.
        HttpURLConnection connection = (HttpURLConnection) new URL(run.server.baseUrl() + "/api/" + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The form gets the app's own app_id in front, so the server files the request under
            // the same app as the screen.
            out.write(("app_id=" + appId() + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("!@%"));
    }
}
