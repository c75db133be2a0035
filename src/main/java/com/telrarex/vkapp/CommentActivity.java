/*
 * Shows the comments of one post from the local cache, fetches newer comments and like counts from
 * the server, and lets the user add, reply to, like, dislike and report comments. Each request
 * goes out through sendRequest with a RequestType, and onResponse dispatches the reply to a
 * handler. Handlers write to the cache and then redraw from the cache through showComments, so the
 * list on screen always comes from the cache and never straight from a response. Adding a comment
 * or a complaint needs a profile. When none exists, the text or ids are kept in pending fields,
 * the account-selection screen is opened, and onActivityResult resumes the waiting action. On
 * finish the post id and the last shown comment count go back to the caller.
 */
package com.telrarex.vkapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.common.util.DateFormatter;
import com.telrarex.vkapp.activity.BaseApiActivity;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.CommentDao;
import com.telrarex.vkapp.cache.KeyValueStore;
import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.json.JsonServerCommentLikesResponse;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.CommentLike;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.posts.CommentAdapter;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.FilterUtil;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.NetworkUtils;
import com.telrarex.vkapp.util.RequestLimiter;
import com.telrarex.vkapp.util.RequestType;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseApiActivity {

    /**
     * onActivityResult compares the request code with this value to recognise the
     * account-selection result. Results with any other code are left to the superclass call.
     */
    private static final int REQUEST_COMPONENT_SELECT_ACCOUNT = 20180311;
    /**
     * This value and the next are sent to the account-selection screen as the "accountRequest"
     * extra and read back in onActivityResult to choose which waiting action to resume.
     */
    private static final String PENDING_ACTION_COMMENT = "comment";
    private static final String PENDING_ACTION_COMPLAINT = "complaint";

    private ListView commentsList;
    private TextView noCommentsLabel;
    private Button addCommentButton;
    private ImageView backButton;
    private ImageView reloadButton;

    private String appId;
    private long postId;
    /**
     * Size of the list last drawn by showComments. It stays 0 if no cached comment was ever shown,
     * and finish returns it to the caller.
     */
    private int commentCount;
    /**
     * Trimmed comment text kept while account selection runs, then sent from onActivityResult.
     */
    private String pendingComment;
    /**
     * Shared by two flows: the reply target for a new comment (0 means a top-level comment) and
     * the reported comment for a complaint. Whichever flow sets it last wins.
     */
    private long pendingCommentId;
    /**
     * User id of the reported comment's author, kept only across account selection for a
     * complaint.
     */
    private long pendingUserId;
    private AccountSettings settings;

    private CommentDao commentRepository;
    private PostDao postDao;
    private KeyValueStore keyValueStore;

    /**
     * Order matters here. The cached comments are drawn first so the screen is filled at once. The
     * likes request is built before the comments request, so both use the same latest cached id.
     * Listeners are bound last, after every view field has been assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.comments);

        CacheManager cacheManager = new CacheManager(getApplicationContext());
        commentRepository = cacheManager.commentDao();
        postDao = cacheManager.postDao();
        // This store holds the per-post "LIKES_TIME" value that loadCommentLikes sends and
        // handleLikesResponse updates.
        keyValueStore = cacheManager.timeDao();

        commentsList = (ListView) findViewById(AppResources.IdRes.comments_view);
        noCommentsLabel = (TextView) findViewById(AppResources.IdRes.label_no_comments);
        addCommentButton = (Button) findViewById(AppResources.IdRes.btn_add_comment);
        backButton = (ImageView) findViewById(AppResources.IdRes.navigation_back);
        reloadButton = (ImageView) findViewById(AppResources.IdRes.comments_reload);

        Intent intent = getIntent();
        appId = intent.getStringExtra("app_id");
        // Defaults to 0 when the extra is missing, so the cache lookups and requests then use post
        // id 0.
        postId = intent.getLongExtra("post_id", 0);

        settings = new AccountSettings(getApplicationContext());

        TextView briefView = (TextView) findViewById(AppResources.IdRes.comment_brief);
        ImageView imageView = (ImageView) findViewById(AppResources.IdRes.comment_image);

        byte[] imageData = intent.getByteArrayExtra("image");

        // The image is decoded only when the byte extra is present and non-empty. Otherwise the
        // view is hidden so the header collapses.
        if (imageData != null && imageData.length > 0) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
        } else {
            imageView.setVisibility(View.GONE);
        }

        String briefString = intent.getStringExtra("brief");
        // Both null and empty text hide the brief view instead of showing a blank line.
        if (briefString != null && !briefString.isEmpty()) {
            briefView.setText(briefString);
        } else {
            briefView.setVisibility(View.GONE);
        }

        showComments();
        loadCommentLikes();
        loadComments();
        bindListeners();
    }

    @Override
    public void onResponse(RequestType type, String response) {
        // Any RequestType not listed here is ignored.
        switch (type) {
            case GET_COMMENTS:
                handleCommentsResponse(response);
                break;
            case  ADD_COMMENT:
                handleAddCommentResponse(response);
                break;
            case GET_COMMENTS_LIKES:
                handleLikesResponse(response);
                break;
            case COMPLAINT_USER:
                handleComplaintResponse(response);
                break;
            case LIKE_COMMENT:
                handleLikeResponse(response);
                break;
            case DISLIKE_COMMENT:
                handleDislikeResponse(response);
                break;
        }
    }

    /**
     * On a first visit nothing is cached, so findLatestId gives 0, no last_comment_id is added,
     * and the full list is requested.
     */
    private void loadComments() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));

        // Only comments newer than the cached ones are requested
        long lastId = commentRepository.findLatestId(postId);
        if (lastId > 0) {
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
        }

        sendRequest(ApiEndpoints.getCommentsUrl(), RequestType.GET_COMMENTS, params,
                getString(AppResources.StringIds.label_loading_comments));
    }
    /**
     * Skipped entirely when findLatestId returns 0 or less, so a first visit sends only the
     * comments request. The time parameter is the value stored by the previous likes response for
     * this post. It is left out until a positive value has been stored.
     */
    private void loadCommentLikes() {
        long lastId = commentRepository.findLatestId(postId);
        if (lastId > 0) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("app_id", appId));
            params.add(new Pair<>("post_id", String.valueOf(postId)));
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
            long time = keyValueStore.getLong(postId, "LIKES_TIME");
            if (time > 0) {
                params.add(new Pair<>("time", String.valueOf(time)));
            }
            sendRequest(ApiEndpoints.getCommentLikesUrl(), RequestType.GET_COMMENTS_LIKES, params,
                    getString(AppResources.StringIds.label_loading_comments));
        }
    }

    /**
     * Line breaks become "<br/>" before sending, so "a\nb" goes out as "a<br/>b". commentId > 0
     * marks the comment as a reply, and 0 sends a top-level comment. last_comment_id is included
     * because handleAddCommentResponse parses a successful reply as a comment list and saves it.
     */
    private void sendComment(Profile profile, String comment, long commentId) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("email", profile.getEmail()));
        params.add(new Pair<>("username", profile.getUsername()));
        params.add(new Pair<>("text", comment.replaceAll("\n", "<br/>")));

        long lastId = commentRepository.findLatestId(postId);
        if (lastId > 0) {
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
        }

        if (commentId > 0) {
            params.add(new Pair<>("reply_comment_id", String.valueOf(commentId)));
        }

        sendRequest(ApiEndpoints.getAddCommentUrl(), RequestType.ADD_COMMENT, params,
                getString(AppResources.StringIds.add_comment_sending));
    }

    /**
     * The thanks message is shown as soon as the request is queued, before any reply. No loading
     * text is passed, and the reply goes to handleLikeResponse.
     */
    public void likeComment(long commentId) {
        showMessage(getString(AppResources.StringIds.msg_like));
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("comment_id", String.valueOf(commentId)));
        sendRequest(ApiEndpoints.getLikeCommentUrl(), RequestType.LIKE_COMMENT, params, null);
    }

    /**
     * Unlike the other requests, this carries no post_id. It identifies the account by email,
     * username and a key built from the email by AccountSettings.createKey.
     */
    private void sendComplaint(Profile profile, long commentId, long userId) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("comment_id", String.valueOf(commentId)));
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("email", profile.getEmail()));
        params.add(new Pair<>("username", profile.getUsername()));
        params.add(new Pair<>("key", AccountSettings.createKey(profile.getEmail())));
        params.add(new Pair<>("complaint_user_id", String.valueOf(userId)));

        sendRequest(ApiEndpoints.complaintUrl(), RequestType.COMPLAINT_USER, params, getString(
                AppResources.StringIds.complaint_sending));
    }

    /**
     * Uses the same endpoint as likeComment. It differs only in the dislike=1 parameter and the
     * DISLIKE_COMMENT type, which sends the reply to handleDislikeResponse.
     */
    public void dislikeComment(long commentId) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("comment_id", String.valueOf(commentId)));
        params.add(new Pair<>("dislike", "1"));
        sendRequest(ApiEndpoints.getLikeCommentUrl(), RequestType.DISLIKE_COMMENT, params, null);
    }

    /**
     * The response body is read as a decimal comment id, and that comment is marked liked in the
     * cache. The list is not redrawn here, so the change shows on the next showComments.
     */
    private void handleLikeResponse(String response) {
        if (response != null && !response.isEmpty()) {
            commentRepository.setLiked(Long.valueOf(response), true);
        }
    }

    /**
     * Mirrors handleLikeResponse: the body is read as a comment id and its liked flag is cleared
     * in the cache.
     */
    private void handleDislikeResponse(String response) {
        if (response != null && !response.isEmpty()) {
            commentRepository.setLiked(Long.valueOf(response), false);
        }
    }

    /**
     * Wraps the base-class call and passes this activity as its first argument. The requestType
     * given here is the value onResponse later switches on.
     */
    private void sendRequest(String url, RequestType requestType, List<Pair<String, String>> params,
                             String loadingText) {
        super.sendRequest(this, url, requestType, params, loadingText);
    }

    /**
     * The server time is stored even when the like list is empty, so the next request sends the
     * newer time. The cache is updated and the list redrawn only when some like counts came back.
     */
    private void handleLikesResponse(String response) {
        if (response != null && !response.isEmpty()) {
            JsonServerCommentLikesResponse jsonResponse = JsonParser.parseCommentLikes(response);
            if (jsonResponse != null) {
                keyValueStore.putLong(postId, "LIKES_TIME", jsonResponse.getTime());
                List<CommentLike> list = jsonResponse.getCommentLikes();
                if (!list.isEmpty()) {
                    commentRepository.updateLikeCounts(list);
                    showComments();
                }
            }
        }
    }

    /**
     * An empty parsed list leaves both the cache and the screen unchanged. Otherwise the comments
     * are saved under this post and the whole list is redrawn from the cache.
     */
    private void handleCommentsResponse(String response) {
        if (response != null && !response.isEmpty()) {
            List<Comment> comments = JsonParser.parseComments(response);
            if (!comments.isEmpty()) {
                commentRepository.saveAll(postId, comments);
                showComments();
            }
        }
    }

    /**
     * A ban is detected by finding the quoted "till_datetime" key in the raw text before any
     * parsing. Only then is the ban parsed and its end date formatted into the alert. Any other
     * non-empty reply counts as success and is handled as a comments response.
     */
    private void handleAddCommentResponse(String response) {
        if (!response.isEmpty()) {
            // A ban end date in the response means the user may not comment
            if (response.contains("\"till_datetime\"")) {
                String tillDate = DateFormatter.format(
                        JsonParser.parseBanResponse(response).getTillDatetime());
                showAlert(getString(AppResources.StringIds.add_comment_ban, tillDate));
            } else {
                showMessage(getString(AppResources.StringIds.add_comment_thanks));
                handleCommentsResponse(response);
            }
        }
    }

    /**
     * Any non-empty reply counts as a sent complaint. The body is not parsed.
     */
    private void handleComplaintResponse(String response) {
        if (!response.isEmpty()) {
            showAlert(getString(AppResources.StringIds.complaint_sent));
        }
    }

    /**
     * A new adapter is built from the full cached list on every call. When the cache is empty, the
     * no-comments label keeps its current visibility, and neither commentCount nor the post's
     * stored count changes.
     */
    private void showComments() {
        List<Comment> comments = commentRepository.findByPost(postId);

        if (!comments.isEmpty()) {
            noCommentsLabel.setVisibility(View.GONE);

            CommentAdapter adapter = new CommentAdapter(CommentActivity.this, comments);
            commentsList.setAdapter(adapter);

            commentCount = comments.size();

            // The post's stored comment count is set to the cached total. For example, 12 cached
            // comments store 12, whatever count the server last reported.
            postDao.updateCommentCount(new PostComment(postId, comments.size()));
        }
    }

    /**
     * Adding a comment needs a network connection. Reloading is gated by RequestLimiter, and when
     * it refuses, a limit message is shown instead.
     */
    private void bindListeners() {
        final CommentActivity activity = this;
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    openAddCommentDialog();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new RequestLimiter(getApplicationContext()).canRequest()) {
                    loadCommentLikes();
                    loadComments();
                } else {
                    showMessage(getString(AppResources.StringIds.msg_update_comments_request_limit));
                }
            }
        });
    }

    /**
     * LengthFilter cuts input at 500 characters, including pasted text. The FilterUtil filter then
     * runs on the same input as a second filter.
     */
    private static InputFilter[] createCommentFilters() {
        return new InputFilter[] {
                new InputFilter.LengthFilter(500),
                FilterUtil.createFilter()
        };
    }

    private void openAddCommentDialog() {
        // A new comment is not a reply to an earlier selected comment
        pendingCommentId = 0;
        showAddCommentDialog("");
    }

    /**
     * Nothing is shown when the activity is finishing, since a dialog cannot attach to a window
     * that is closing. Prefilled text places the cursor at its end, so a reply prefix can be typed
     * after at once.
     */
    private void showAddCommentDialog(String text) {
        if (!isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);

            builder.setTitle(getString(AppResources.StringIds.add_comment_title));

            final EditText editText = new EditText(CommentActivity.this);
            if (!text.isEmpty()) {
                editText.setText(text);
                editText.setSelection(editText.getText().length());
            }
            editText.setFilters(createCommentFilters());
            editText.setMinLines(3);
            builder.setView(editText);

            builder.setNegativeButton(getString(AppResources.StringIds.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                // Empty on purpose: the dialog closes by itself and nothing is sent.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(AppResources.StringIds.add_comment_add,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimmed before the check, so text made only of spaces or new lines sends
                    // nothing and simply closes the dialog.
                    String commentText = editText.getText().toString().trim();
                    if (!commentText.isEmpty()) {
                        Profile profile = settings.getProfile();
                        if (profile == null) {
                            // Sent after an account has been selected
                            pendingComment = commentText;
                            openAccountSelection(PENDING_ACTION_COMMENT);
                        } else {
                            sendComment(profile, commentText, pendingCommentId);
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * The pending action travels as an extra so it can be read back from the result intent.
     */
    private void openAccountSelection(String pendingAction) {
        Intent intent = new Intent(getApplicationContext(), SelectAccountActivity.class);
        intent.putExtra("accountRequest", pendingAction);
        startActivityForResult(intent, REQUEST_COMPONENT_SELECT_ACCOUNT);
    }

    /**
     * Every exit goes through here, whether by the back button or the system back key. The caller
     * always receives RESULT_OK with the post id and the count from the last showComments.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("post_id", postId);
        intent.putExtra("comment", commentCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COMPONENT_SELECT_ACCOUNT) {
            // A result without the accountSelected flag leaves the pending text and ids in place,
            // unsent.
            if (resultCode == RESULT_OK && data.getBooleanExtra("accountSelected", false)) {
                String action = data.getStringExtra("accountRequest");
                // A switch on a null String throws NullPointerException, so a missing extra is
                // replaced by "" and matches neither case.
                if (action == null) {
                    action = "";
                }
                // Resumes the action that was waiting for an account
                switch (action) {
                    case PENDING_ACTION_COMMENT:
                        // The profile is read again because an account has just been selected.
                        // pendingCommentId still holds the reply target from before selection.
                        sendComment(settings.getProfile(), pendingComment, pendingCommentId);
                        break;
                    case PENDING_ACTION_COMPLAINT:
                        sendComplaint(settings.getProfile(), pendingCommentId, pendingUserId);
                        break;
                }
            }
        }
    }

    /**
     * The order of the actions array must match the click switch below: position 0 replies and
     * position 1 reports.
     */
    public void showCommentActions(final Comment comment) {
        if (!isFinishing()) {
            final CommentAction[] actions = new CommentAction[] {
                    new CommentAction(getString(AppResources.StringIds.comment_action_reply),
                            AppResources.DrawableIds.reply_white),
                    new CommentAction(getString(AppResources.StringIds.complaint_action),
                            AppResources.DrawableIds.complaint_white)
            };

            ArrayAdapter<CommentAction> adapter = new ArrayAdapter<CommentAction>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, actions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    // Only positive resource ids get an icon. A 0 icon leaves the row as plain
                    // text.
                    if (actions[position].iconRes > 0) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                actions[position].iconRes, 0, 0, 0);
                        // Converts 7 dp to pixels, rounded to nearest. At density 2.0 the result
                        // is 7 × 2.0 + 0.5 = 14.5, truncated to 14 px.
                        textView.setCompoundDrawablePadding(
                                (int) (7.0f * CommentActivity.this.getResources()
                                        .getDisplayMetrics().density + 0.5f));
                    }

                    return view;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(AppResources.StringIds.comment_select_action_title))
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    startReply(comment.getUserName(), comment.getId());
                                    break;
                                case 1:
                                    confirmComplaint(comment.getId(), comment.getUserId());
                                    break;
                            }

                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton(AppResources.StringIds.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            // Checked again after building, because the activity may have begun finishing since
            // the first check.
            if (isFinishing()) {
                dialog.dismiss();
            } else {
                dialog.show();
            }
        }
    }

    /**
     * The reply target is stored before the dialog opens, so its positive button sends the text as
     * a reply. The author's name plus ", " is prefilled. Without a network connection nothing
     * happens and the target is left unchanged.
     */
    private void startReply(String userName, long commentId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            pendingCommentId = commentId;
            showAddCommentDialog(userName + ", ");
        }
    }

    /**
     * One listener serves both buttons, and only the positive button goes on to complainAboutUser.
     */
    private void confirmComplaint(final long commentId, final long userId) {
        if (!isFinishing()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                    } else {
                        complainAboutUser(commentId, userId);
                    }
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(AppResources.StringIds.complaint_user_confirm_question)
                    .setPositiveButton(AppResources.StringIds.complaint_confirm_answer, listener)
                    .setNegativeButton(AppResources.StringIds.dialog_cancel, listener)
                    .show();
        }
    }

    /**
     * Without a network connection the complaint is dropped silently. Without a profile, both ids
     * are kept and account selection is opened. With a profile, the complaint is sent at once.
     */
    private void complainAboutUser(long commentId, long userId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Profile profile = settings.getProfile();
            if (profile == null) {
                pendingCommentId = commentId;
                pendingUserId = userId;
                openAccountSelection(PENDING_ACTION_COMPLAINT);
            } else {
                sendComplaint(profile, commentId, userId);
            }
        }
    }

    /**
     * ArrayAdapter shows each row's text through toString, which returns the title. iconRes is a
     * drawable resource id, drawn left of the text when positive.
     */
    private class CommentAction {
        public final String title;
        public final int iconRes;

        public CommentAction(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        /**
         * equals calls this on the other object too, so both sides must accept each other as
         * CommentAction.
         */
        protected boolean canEqual(Object other) {
            return other instanceof CommentAction;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof CommentAction)) return false;
            CommentAction other = (CommentAction) o;
            if (!other.canEqual(this)) return false;
            final Object thisTitle = this.getTitle();
            final Object otherTitle = other.getTitle();
            if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) return false;
            if (this.getIconRes() != other.getIconRes()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Starts at 1 and mixes in the title, using 43 for a null title, then the icon id.
            // With a null title and icon 0 the result is (1 × 59 + 43) × 59 + 0 = 6018.
            final int PRIME = 59;
            int result = 1;
            final Object thisTitle = this.getTitle();
            result = result * PRIME + (thisTitle == null ? 43 : thisTitle.hashCode());
            result = result * PRIME + this.getIconRes();
            return result;
        }

        @Override
        public String toString() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
