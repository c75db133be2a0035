/*
 * Shows a scrollable feed of posts kept in a local CacheManager store and lets the user like,
 * dislike, favorite, search and report them. At start-up the store may be seeded from a bundled
 * raw resource, the like, dislike and favorite flags are read into in-memory sets, posts flagged
 * as seen are folded into groups, and the result is handed to a new PostListAdapter. Network calls
 * go out through the inherited sendRequest, and their replies come back through onResponse, which
 * picks a handler by RequestType. The feedMode field and the posts list together define what
 * resetFeed reloads and what the search dialog scans.
 */
package com.telrarex.vkapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.common.config.AppConfig;
import com.telrarex.common.util.Prefs;
import com.telrarex.common.util.ResourceReader;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.posts.PostListAdapter;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.model.PostLike;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.task.CounterTask;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.AppHelper;
import com.telrarex.vkapp.util.CacheSyncer;
import com.telrarex.vkapp.util.FeatureFlags;
import com.telrarex.vkapp.util.FilterUtil;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.NetworkUtils;
import com.telrarex.vkapp.util.PostFilter;
import com.telrarex.vkapp.util.RequestLimiter;
import com.telrarex.vkapp.util.RequestType;
import com.telrarex.vkapp.util.TextHighlighter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PostActivity extends ScreenActivity {
    /**
     * Chooses which feed resetFeed and the search dialog title refer to. It is null until a show
     * method runs, and resetFeed treats null like HOME.
     */
    private FeedMode feedMode;

    private ListView postList;
    private Button loadMoreButton;
    /**
     * Forty density-independent pixels converted to pixels in onCreate. It is used as top padding
     * for the new-posts button and as the scroll distance that hides or reveals it.
     */
    private int scrollOffset;

    /**
     * Set by detectRegion when any of three country codes is "UA", and passed to every adapter
     * built in showPosts.
     */
    private boolean isUkraineRegion;
    private boolean hasFlag;

    private InterstitialAd interstitialAd;

    /**
     * The current feed's posts before grouping, so search also scans posts that sit inside
     * collapsed groups. resetFeed clears it, and loadPosts, showFavorites and showMyLikes replace
     * it.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * Buffers ids passed to addPendingFlag until flushPendingFlags writes them to the store as
     * FLAG_SEEN.
     */
    private Set<Long> pendingFlagIds = new HashSet<>();
    /**
     * Mirror of the store's FLAG_LIKE ids, reloaded in loadPosts. handleLikeAction changes it only
     * after the server has answered.
     */
    private Set<Long> likedIds = new HashSet<>();
    private Set<Long> dislikedIds = new HashSet<>();
    private Set<Long> favoriteIds = new HashSet<>();

    private CacheManager postStore;
    private AccountSettings settings;
    private TextView emptyLabel;

    @Override
    protected void initViews() {
        postList = findViewById(AppResources.IdRes.list_view);
        loadMoreButton = findViewById(AppResources.IdRes.btn_show_new);
        emptyLabel = findViewById(AppResources.IdRes.label_no_posts);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });
        findViewById(AppResources.IdRes.search_btn_applied_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFeed();
            }
        });
        super.initViews();
    }

    /**
     * Adds the signed change to the stored like count at once, before any server reply. An id
     * missing from the store is skipped without error.
     */
    private void applyLikeToPost(PostLike postLike) {
        Post post = postStore.postDao().findById(postLike.getId());
        if (post != null) {
            postStore.postDao().updateLike(new PostLike(postLike.getId(), post.getLike() + postLike.getLike()));
        }
    }

    /**
     * The value sent is the same signed change applied locally, so a switch from dislike to like
     * sends 2.
     */
    private void sendLikeRequest(PostLike postLike, RequestType requestType) {
        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("app_id", getString(AppResources.StringIds.app_id)));
        nameValuePairs.add(new Pair<>("post_id", String.valueOf(postLike.getId())));
        nameValuePairs.add(new Pair<>("value", String.valueOf(postLike.getLike())));
        sendRequest(ApiEndpoints.likeUrl(), requestType, nameValuePairs);
    }

    /**
     * The post is deleted from the local store before the complaint is sent, so it leaves the feed
     * even if the request fails. Unlike the other calls, this one passes a sending message to
     * sendRequest.
     */
    private void sendComplaint(Profile profile, long postId) {
        postStore.postDao().deleteAll(new HashSet<>(Collections.singletonList(postId)));

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("app_id", getString(AppResources.StringIds.app_id)));
        nameValuePairs.add(new Pair<>("post_id", String.valueOf(postId)));
        nameValuePairs.add(new Pair<>("email", profile.getEmail()));
        nameValuePairs.add(new Pair<>("username", profile.getUsername()));
        nameValuePairs.add(new Pair<>("key", AccountSettings.createKey(profile.getEmail())));
        sendRequest(this, ApiEndpoints.complaintUrl(), RequestType.COMPLAINT_POST, nameValuePairs, getString(AppResources.StringIds.complaint_sending));
    }

    /**
     * The server echoes the post id on success. LIKE_POST sets the like flag and clears the
     * dislike flag, DISLIKE_POST does the reverse, and each REMOVE type clears only its own flag.
     * Memory sets and store flags change together, and an empty reply changes nothing.
     */
    private void handleLikeAction(String resultString, RequestType requestType) {
        if (!resultString.isEmpty()) {
            long postId = Long.valueOf(resultString);
            boolean hasLike = RequestType.LIKE_POST == requestType;
            boolean hasDislike = RequestType.DISLIKE_POST == requestType;
            boolean removeLike = RequestType.LIKE_REMOVE_POST == requestType;
            boolean removeDislike = RequestType.DISLIKE_REMOVE_POST == requestType;

            if (hasLike) {
                likedIds.add(postId);
                postStore.postFlagDao().insertFlag(new PostFlag(postId, PostFlag.FLAG_LIKE));
            } else if (hasDislike) {
                dislikedIds.add(postId);
                postStore.postFlagDao().insertFlag(new PostFlag(postId, PostFlag.FLAG_DISLIKE));
            }
            if (hasDislike || removeLike) {
                likedIds.remove(postId);
                postStore.postFlagDao().deleteFlag(new PostFlag(postId, PostFlag.FLAG_LIKE));
            } else if (hasLike || removeDislike) {
                dislikedIds.remove(postId);
                postStore.postFlagDao().deleteFlag(new PostFlag(postId, PostFlag.FLAG_DISLIKE));
            }
            if (hasLike || hasDislike) {
                showMessage(getString(AppResources.StringIds.msg_like));
            }
        }
    }

    /**
     * Shorthand for the five-argument sendRequest, with null in place of the sending message that
     * sendComplaint supplies.
     */
    private void sendRequest(String url, RequestType requestType, List<Pair<String, String>> nameValuePairs) {
        sendRequest(this, url, requestType, nameValuePairs, null);
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one. prefetchEnabled is
     * true only for the home feed.
     */
    private void showPosts(List<Post> postList, boolean prefetchEnabled) {
        int adInterval = calculateAdInterval(postList);
        PostListAdapter adapter = new PostListAdapter(this, postList, appConfig, prefetchEnabled, isUkraineRegion, hasFlag, adInterval);
        this.postList.setAdapter(adapter);
        this.postList.setPadding(0, 0, 0, 0);
        // A visible new-posts button means onNewPostsLoaded had shifted the list. Scrolling back
        // by scrollOffset undoes that shift while the button is hidden.
        if (loadMoreButton.getVisibility() != View.GONE) {
            loadMoreButton.setVisibility(View.GONE);
            this.postList.scrollBy(0, scrollOffset);
        }
        emptyLabel.setVisibility(postList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Shows an ad every 7 posts instead of 8 when the first posts are mostly long texts
    private int calculateAdInterval(List<Post> postList) {
        // The counter gains 1 for each text over 125 chars and loses 1 otherwise, and it reads at
        // most 10 posts. Three long texts in a row give 1, 2, 3, so the interval becomes 7 at the
        // third. Long, short, long, long, long gives 1, 0, 1, 2, 3 and switches at the fifth. A
        // null text counts as short.
        int adInterval = 8;
        int compare = 0;
        // The adInterval == 8 test stops the loop at the first switch, so short posts after it
        // cannot turn the interval back to 8.
        for (int i = 0; i < 10 && adInterval == 8 && i < postList.size(); i++) {
            String text = postList.get(i).getText();
            int length = (null == text) ? 0 : text.length();
            if (length > 125) {
                compare++;
            } else {
                compare--;
            }
            if (compare > 2) {
                adInterval = 7;
            }
        }
        return adInterval;
    }

    /**
     * A normal reply goes to CounterTask with the post DAO, and the Integer it returns is shown as
     * the new-post count. The literal reply "review" switches on review mode, but only while fewer
     * than 100 posts are cached. An empty reply does nothing.
     */
    private void onGetPostsResult(String resultString) {
        if (!resultString.isEmpty()) {
            if (!"review".equals(resultString)) {
                new CounterTask(postStore.postDao(), new CounterTask.Callback() {
                    @Override
                    public void onResult(Integer result) {
                        onNewPostsLoaded(result);
                    }
                }).execute(resultString);
            } else {
                int postCount = postStore.postDao().count();
                if (postCount < 100) {
                    new AppHelper(getApplicationContext()).enableReviewMode();
                }
            }
        }
    }

    // Collapses runs of hidden posts into a group attached to the next visible post
    private List<Post> groupFlaggedPosts(List<Post> originalPosts) {
        // Example: if A and B are flagged, C is not and D is flagged and last, the result is C
        // carrying group [A, B], followed by D. The last post is always kept so a trailing run
        // still has a post to attach to. Flagged ids already attached to a group are not added to
        // the output themselves.
        Set<Long> flaggedIds = postStore.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_SEEN);
        if (flaggedIds.isEmpty()) {
            return originalPosts;
        }
        List<Post> filteredPosts = new LinkedList<>();
        List<Long> batch = new LinkedList<>();
        for (int i = 0; i < originalPosts.size(); i++) {
            Post post = originalPosts.get(i);
            if (!flaggedIds.contains(post.getId()) || i == originalPosts.size() - 1) {
                if (batch.size() > 0) {
                    post.setGroup(batch);
                    batch = new LinkedList<>();
                }
                filteredPosts.add(post);
            } else {
                batch.add(post.getId());
            }
        }
        return filteredPosts;
    }

    private void onComplaintResult(String resultString) {
        if (!resultString.isEmpty()) {
            showMessage(getString(AppResources.StringIds.complaint_sent));
        }
    }

    /**
     * A count of zero or less only shows a message. Otherwise the latest stored id becomes the new
     * baseline, and the list gains top padding while scrolling up by scrollOffset so the button
     * shows above it.
     */
    public void onNewPostsLoaded(int postCount) {
        if (postCount <= 0) {
            showMessage(getString(AppResources.StringIds.msg_no_update));
        } else {
            saveLastPostId();
            showMessage(getString(AppResources.StringIds.msg_new_posts_loaded));
            loadMoreButton.setVisibility(View.VISIBLE);
            loadMoreButton.setText(getString(AppResources.StringIds.btn_show_new_posts, postCount));
            postList.setPadding(0, scrollOffset, 0, 0);
            postList.scrollBy(0, -scrollOffset);
        }
    }

    /**
     * The server is asked for posts newer than lastPostId. The "api" value is sent as a fixed
     * literal.
     */
    private void requestNewPosts(long lastPostId) {
        showMessage(getString(AppResources.StringIds.msg_update_posts));
        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("app_id", getString(AppResources.StringIds.app_id)));
        nameValuePairs.add(new Pair<>("last_post_id", String.valueOf(lastPostId)));
        nameValuePairs.add(new Pair<>("api", "3"));
        sendRequest(ApiEndpoints.postsUrl(), RequestType.GET_POSTS, nameValuePairs);
    }

    private void initData() {

    }

    /**
     * The three checks are OR-ed, so a matching network, SIM or default-locale country each
     * suffice. If the telephony service is missing, the field keeps its default of false.
     */
    private void detectRegion() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (null != tm) {
            isUkraineRegion = "UA".equalsIgnoreCase(tm.getNetworkCountryIso()) ||
                    "UA".equalsIgnoreCase(tm.getSimCountryIso()) ||
                    "UA".equalsIgnoreCase(Locale.getDefault().getCountry());
        }
    }

    private void setupAds() {
        loadInterstitialAd();
    }

    final void loadInterstitialAd() {

    }

    /**
     * Automatic checks need the auto-update setting as well as the request limiter. The manual
     * refreshPosts checks only the limiter.
     */
    private void checkForNewPosts() {
        RequestLimiter limiter = new RequestLimiter(getApplicationContext());
        if (limiter.isAutoUpdateEnabled() && limiter.canRequest()) {
            requestNewPosts(getLastPostId());
        }
    }

    private void syncCache() {
        RequestLimiter limiter = new RequestLimiter(getApplicationContext());
        if (limiter.isSyncDue()) {
            CacheSyncer.sync(postStore);
        }
    }

    /**
     * Reloads everything from the store, which is why the new-posts button and flagPosts call it
     * to refresh.
     */
    private void loadPosts() {
        if (postStore.postDao().count() == 0) {
            // Seeds the store only when it is empty. The raw resource is decoded before JSON
            // parsing.
            String json = ResourceReader.readRaw(appConfig.getContext(), AppResources.RawRes.raw_posts);
            List<Post> postsFromJson = JsonParser.parsePosts(com.lib.codec.Decoder.decode(json));
            for (Post post : postsFromJson) {
                // A post that carries a single image URL is turned into a one-item image list and
                // its URL field is cleared, so later code sees images only through the list.
                if (post.getImgUrl() != null && !post.getImgUrl().isEmpty()) {
                    post.setImages(Collections.singletonList(new PostImg(post.getImgUrl(), null, 0)));
                    post.setImgUrl("");
                }
            }
            if (postsFromJson.size() != 0) {
                postStore.postDao().saveAll(postsFromJson);
                saveLastPostId();
            }
        }

        // Replaces the sets wholesale, so the in-memory state again matches the store after any
        // change made elsewhere.
        likedIds = postStore.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_LIKE);
        dislikedIds = postStore.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_DISLIKE);
        favoriteIds = postStore.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_FAVORITE);

        // Pending seen ids are written before the posts are read, so groupFlaggedPosts already
        // collapses them.
        flushPendingFlags();
        posts = postStore.postDao().findAll();
        if (settings.isGifDisabled()) {
            posts = PostFilter.filter(posts, postStore.postDao());
        }
        // Grouping works on a copy, so setGroup marks posts but the posts list used by search
        // keeps every post in its original order.
        List<Post> processedPosts = groupFlaggedPosts(new ArrayList<>(posts));
        showPostList(processedPosts);
    }

    /**
     * Records the highest stored post id as the baseline for later new-post requests.
     */
    private void saveLastPostId() {
        new Prefs(getApplicationContext()).put("last_post_id", String.valueOf(postStore.postDao().findLatestId()));
    }

    /**
     * When the preference is empty, the latest stored id is saved and returned. Otherwise the
     * saved string is parsed as a long.
     */
    private long getLastPostId() {
        Prefs prefs = new Prefs(getApplicationContext());
        String lastPostId = prefs.get("last_post_id");
        if (lastPostId.isEmpty()) {
            long latestPostId = postStore.postDao().findLatestId();
            prefs.put("last_post_id", String.valueOf(latestPostId));
            return latestPostId;
        }
        return Long.valueOf(lastPostId);
    }

    /**
     * Writes every buffered id as a FLAG_SEEN flag and then empties the buffer. An empty buffer
     * still calls saveAll with an empty list.
     */
    private void flushPendingFlags() {
        List<PostFlag> postFlags = new ArrayList<>();
        for (long id : pendingFlagIds) {
            postFlags.add(new PostFlag(id, PostFlag.FLAG_SEEN));
        }
        postStore.postFlagDao().saveAll(postFlags);
        pendingFlagIds.clear();
    }

    private void maybeShowInterstitial(int second) {
        AppHelper helper = new AppHelper(getApplicationContext());
        if (!helper.isAdFree()) {
            boolean isLoaded = false;
            if (isLoaded) {
                Prefs prefs = new Prefs(getApplicationContext());
                String lastInterstitialTimestamp = prefs.get("last_interstitial");
                long current = new Date().getTime();
                long last = lastInterstitialTimestamp.isEmpty() ? 0 : Long.valueOf(lastInterstitialTimestamp);
                if (last == 0 || current >= (last + (second * 1000))) {
                    prefs.put("last_interstitial", String.valueOf(current));
                }
            } else {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Limits search input to 20 characters before the FilterUtil character and whitespace filters
     * are applied.
     */
    private static InputFilter[] createSearchFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(20),
                FilterUtil.charFilter(),
                FilterUtil.whitespaceFilter()
        };
    }

    /**
     * Hides the applied-search label and reloads the feed named by feedMode. This is how
     * cancelling a search or pressing back leaves search results.
     */
    private void resetFeed() {
        findViewById(AppResources.IdRes.search_btn_applied_text).setVisibility(View.GONE);
        postList.setPadding(0, 0, 0, 0);
        posts.clear();
        if (feedMode == FeedMode.HOME) {
            showHomeFeed();
        } else if (feedMode == FeedMode.FAVORITES) {
            showFavorites();
        } else if (feedMode == FeedMode.MYLIKES) {
            showMyLikes();
        } else {
            showHomeFeed();
        }
    }

    /**
     * Request types without a case here are ignored.
     */
    @Override
    public void onResponse(RequestType requestType, String resultString) {
        switch (requestType) {
            case COMPLAINT_POST:
                onComplaintResult(resultString);
                break;
            case DISLIKE_POST:
            case LIKE_POST:
            case LIKE_REMOVE_POST:
            case DISLIKE_REMOVE_POST:
                handleLikeAction(resultString, requestType);
                break;
            case GET_POSTS:
                onGetPostsResult(resultString);
                break;
        }
    }

    protected void showPostList(List<Post> posts) {
        showPosts(posts, true);
    }

    public boolean isFavorite(long postId) {
        return favoriteIds.contains(postId);
    }

    /**
     * Order matters. The cache is synced before posts are read, and the network check comes after
     * the local list is already shown.
     */
    protected void loadInitialData() {
        syncCache();
        loadPosts();
        checkForNewPosts();
    }

    /**
     * Deleting the seen flags makes these posts visible on the reload that follows. At most 100
     * are released per call; with 150 ids, the first 100 return and the other 50 stay grouped,
     * with a message shown.
     */
    public void flagPosts(List<Long> ids) {
        List<PostFlag> postFlags = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if (i >= 100) {
                showMessage(getString(AppResources.StringIds.msg_show_group, 100));
                break;
            }
            postFlags.add(new PostFlag(ids.get(i), PostFlag.FLAG_SEEN));
        }
        postStore.postFlagDao().deleteAll(postFlags);
        loadPosts();
    }

    public boolean isLiked(long postId) {
        return likedIds.contains(postId);
    }

    @Override
    public void showHomeFeed() {
        feedMode = FeedMode.HOME;
        findViewById(AppResources.IdRes.search_btn_applied_text).setVisibility(View.GONE);
        postList.setPadding(0, 0, 0, 0);
        loadPosts();
    }

    public boolean isDisliked(long postId) {
        return dislikedIds.contains(postId);
    }

    @Override
    public void showFavorites() {
        feedMode = FeedMode.FAVORITES;
        findViewById(AppResources.IdRes.search_btn_applied_text).setVisibility(View.GONE);
        postList.setPadding(0, 0, 0, 0);
        posts = postStore.postDao().findByFlag(PostFlag.FLAG_FAVORITE);
        showPosts(new ArrayList<>(posts), false);
    }

    /**
     * Returns true when the post is a favorite after the call. Unlike likes, the flag and the set
     * change immediately, with no server request.
     */
    public boolean toggleFavorite(long postId) {
        boolean isAdded;
        PostFlag flag = new PostFlag(postId, PostFlag.FLAG_FAVORITE);
        if (favoriteIds.contains(postId)) {
            postStore.postFlagDao().deleteFlag(flag);
            favoriteIds.remove(postId);
            showMessage(getString(AppResources.StringIds.msg_favorite_removed));
            isAdded = false;
        } else {
            postStore.postFlagDao().insertFlag(flag);
            favoriteIds.add(postId);
            showMessage(getString(AppResources.StringIds.msg_favorite_added));
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * Already liked gives -1 and a like removal. A stored dislike gives +2, cancelling the dislike
     * and adding a like. Otherwise it gives +1. The like state is read from memory but the dislike
     * state from the store, and the method returns the same value it applied locally.
     */
    public int likePost(long postId) {
        int likeChange;
        if (likedIds.contains(postId)) {
            likeChange = -1;
        } else if (postStore.postFlagDao().exists(new PostFlag(postId, PostFlag.FLAG_DISLIKE))) {
            likeChange = 2;
        } else {
            likeChange = 1;
        }

        PostLike postLike = new PostLike(postId, likeChange);
        applyLikeToPost(postLike);
        RequestType requestType;
        if (likeChange > 0) {
            requestType = RequestType.LIKE_POST;
        } else {
            requestType = RequestType.LIKE_REMOVE_POST;
        }
        sendLikeRequest(postLike, requestType);
        return likeChange;
    }

    @Override
    public void showMyLikes() {
        feedMode = FeedMode.MYLIKES;
        findViewById(AppResources.IdRes.search_btn_applied_text).setVisibility(View.GONE);
        postList.setPadding(0, 0, 0, 0);
        posts = postStore.postDao().findByFlag(PostFlag.FLAG_LIKE);
        showPosts(new ArrayList<>(posts), false);
    }

    /**
     * Mirror of likePost. Already disliked gives +1 and a dislike removal, a stored like gives -2,
     * and anything else gives -1.
     */
    public int dislikePost(long postId) {
        int likeChange;
        if (dislikedIds.contains(postId)) {
            likeChange = 1;
        } else if (postStore.postFlagDao().exists(new PostFlag(postId, PostFlag.FLAG_LIKE))) {
            likeChange = -2;
        } else {
            likeChange = -1;
        }

        PostLike postLike = new PostLike(postId, likeChange);
        applyLikeToPost(postLike);
        RequestType requestType;
        if (likeChange < 0) {
            requestType = RequestType.DISLIKE_POST;
        } else {
            requestType = RequestType.DISLIKE_REMOVE_POST;
        }
        sendLikeRequest(postLike, requestType);
        return likeChange;
    }

    @Override
    public void showSearchDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder searchDialog = new AlertDialog.Builder(this);
            String postTypeTitle = "";

            if (feedMode == FeedMode.FAVORITES) {
                postTypeTitle = getString(AppResources.StringIds.menu_item_favorites);
            } else if (feedMode == FeedMode.MYLIKES) {
                postTypeTitle = getString(AppResources.StringIds.menu_item_my_likes);
            }

            // The title gains ": " and the feed name only in favorites or my-likes mode.
            searchDialog.setTitle(getString(AppResources.StringIds.search_title) + ((!postTypeTitle.isEmpty()) ? ": " + postTypeTitle : ""));
            final EditText searchInput = new EditText(this);

            searchInput.setHint(AppResources.StringIds.search_hint);
            searchInput.setFilters(createSearchFilters());
            searchInput.setMaxLines(1);

            searchDialog.setView(searchInput);
            searchDialog.setNegativeButton(getString(AppResources.StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetFeed();
                }
            });
            searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetFeed();
                }
            });
            searchDialog.setPositiveButton(AppResources.StringIds.search_btn_find, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty or whitespace-only query closes the dialog and leaves the current
                    // list as it was.
                    String searchText = searchInput.getText().toString().trim();
                    if (searchText.isEmpty()) {
                        return;
                    }
                    // The label keeps at most 15 characters. A 20-character query shows its first
                    // 15 followed by "...".
                    String appliedTextLabelValue = searchText.length() > 15 ? (searchText.substring(0, 15) + "...") : searchText;
                    List<Post> searchResult = new ArrayList<>();
                    for (Post post : posts) {
                        // Matching is a case-insensitive substring test using the default locale.
                        // Posts without text never match.
                        if (post.getText() == null || !post.getText().toLowerCase().contains(searchText.toLowerCase())) {
                            continue;
                        }
                        // The highlighted text is set on a new Post built from the match, not on
                        // the element of posts.
                        Post matchedPost = new Post(post);
                        matchedPost.setText(TextHighlighter.highlight(matchedPost.getText(), searchText));
                        searchResult.add(matchedPost);
                        // Stops as soon as the result list reaches 100 entries and tells the user
                        // about the cap.
                        if (searchResult.size() % 100 == 0) {
                            showMessage(getString(AppResources.StringIds.search_limit_100));
                            break;
                        }
                    }

                    showPosts(searchResult, false);

                    if (searchResult.size() == 0) {
                        showMessage(getString(AppResources.StringIds.search_nothing_found));
                    } else {
                        // Bottom padding of 120 pixels keeps the last results clear of the
                        // applied-search label shown below.
                        postList.setPadding(0, 0, 0, 120);
                        // Queries shorter than 3 characters with more than 10 hits also get advice
                        // to refine the search.
                        if ((searchText.length() < 3) && searchResult.size() > 10) {
                            showMessage(getString(AppResources.StringIds.search_limit_advice));
                        }
                    }
                    ((TextView) findViewById(AppResources.IdRes.search_btn_applied_text)).setText(
                            getString(AppResources.StringIds.search_applied_text, appliedTextLabelValue, searchResult.size())
                    );
                    findViewById(AppResources.IdRes.search_btn_applied_text).setVisibility(View.VISIBLE);
                }
            });
            searchDialog.show();
        }
    }

    /**
     * Manual refresh. It obeys the request limiter but not the auto-update setting, and tells the
     * user when the limit blocks it.
     */
    @Override
    public void refreshPosts() {
        RequestLimiter limiter = new RequestLimiter(getApplicationContext());
        if (limiter.canRequest()) {
            requestNewPosts(getLastPostId());
        } else {
            showMessage(getString(AppResources.StringIds.msg_update_posts_request_limit));
        }
    }

    /**
     * A flush happens once the buffer holds more than 10 distinct ids, on the 11th; duplicates do
     * not grow it.
     */
    public void addPendingFlag(long postId) {
        pendingFlagIds.add(postId);
        if (pendingFlagIds.size() > 10) {
            flushPendingFlags();
        }
    }

    @Override
    public void openProfile() {
        if (NetworkUtils.checkConnection(this)) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("app_id", getString(AppResources.StringIds.app_id));
            // The request code passed here is the one onActivityResult checks to decide whether to
            // reload posts.
            startActivityForResult(intent, 20180201);
        }
    }

    /**
     * Returns true only when a complaint was sent. Without a profile, the account picker opens if
     * a connection is available, and false is returned.
     */
    public boolean reportPost(long postId) {
        Profile profile = settings.getProfile();
        if (profile == null) {
            if (NetworkUtils.checkConnection(this)) {
                Intent intent = new Intent(getApplicationContext(), SelectAccountActivity.class);
                startActivity(intent);
            }
        } else {
            sendComplaint(profile, postId);
            return true;
        }
        return false;
    }

    @Override
    public void openPayment() {
        if (NetworkUtils.checkConnection(this)) {
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("app_id", getString(AppResources.StringIds.app_id));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A positive post id and comment count are both needed before the stored comment count is
        // changed.
        if (requestCode == 20171806) {
            maybeShowInterstitial(60);
            if (resultCode == RESULT_OK) {
                long postId = data.getLongExtra("post_id", 0);
                int commentCount = data.getIntExtra("comment", 0);
                if (postId > 0 && commentCount > 0) {
                    postStore.postDao().updateCommentCount(new PostComment(postId, commentCount));
                }
            }
        } else if (requestCode == 20180201) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("reload_posts", false)) {
                    loadPosts();
                }
            }
        } else if (requestCode == 20180502) {
            maybeShowInterstitial(150);
        }
    }

    @Override
    public void onBackPressed() {
        // While a search is shown, back clears it instead of leaving the activity.
        if (findViewById(AppResources.IdRes.search_btn_applied_text).getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            resetFeed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutRes.main);
        super.onCreate(savedInstanceState);
        appConfig = new AppConfig(getString(AppResources.StringIds.app_package), getApplicationContext(),
                getString(AppResources.StringIds.app_img_folder), getString(AppResources.StringIds.app_img_prefix));
        postStore = new CacheManager(getApplicationContext());
        settings = new AccountSettings(getApplicationContext());
        initViews();
        initData();
        detectRegion();
        hasFlag = FeatureFlags.isEnabled(getApplicationContext());
        // At a density of 2.0 this gives 80 pixels, and at 1.5 it gives 60.
        scrollOffset = (int) (40 * getResources().getDisplayMetrics().density);
        setupAds();
        // This must come last, because loading builds the adapter from appConfig, postStore,
        // settings, isUkraineRegion and hasFlag, all of which are set above.
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        // Writes seen ids still in the buffer, which would otherwise be lost with the activity.
        flushPendingFlags();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    enum FeedMode {
        HOME, FAVORITES, MYLIKES
    }
}
