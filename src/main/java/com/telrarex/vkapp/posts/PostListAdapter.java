/*
 * Supplies post rows to a list view. getView inflates a row or reuses a recycled one, keeps its
 * looked-up views in a PhotoSlots holder stored as the view tag, and fills in the date, counters,
 * text, images, ad area and grouped-posts button. Each bind reads the post's images from the cache
 * and stores them on the post before the image slots and click listeners read them. Like, dislike,
 * favorite, report and flag actions go to the hosting PostActivity, and the row is updated from
 * the values it returns. Image taps, comment taps and the menu's share, save and complaint dialog
 * start further activities or dialogs with data built from the post and AppConfig.
 */
package com.telrarex.vkapp.posts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.telrarex.common.config.AppConfig;
import com.telrarex.common.util.DateFormatter;
import com.telrarex.common.util.ShareUtil;
import com.telrarex.common.util.TextUtil;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.CommentActivity;
import com.telrarex.vkapp.PostActivity;
import com.telrarex.vkapp.activity.FullscreenImageActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.AdSettings;
import com.telrarex.vkapp.util.ImageUrls;
import com.telrarex.vkapp.util.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PostListAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares one inflater; each constructor overwrites it with
     * one taken from its own activity.
     */
    private static LayoutInflater inflater = null;

    /**
     * Glide options shared by every post image: a failed load shows the not-available drawable,
     * decoding downsamples with CENTER_OUTSIDE so the image still covers its slot, and Glide
     * chooses the disk cache strategy automatically.
     */
    private final RequestOptions imageOptions = new RequestOptions()
            .error(AppResources.DrawableIds.img_image_not_available)
            .downsample(DownsampleStrategy.CENTER_OUTSIDE)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private PostActivity activity;
    private List<Post> posts;
    private CacheManager dataCache;
    private AppConfig appConfig;
    private AdSettings adSettings;
    /**
     * Read in bindText for the text size applied to the post text and the show-all button.
     */
    private AccountSettings textSizeSettings;
    /**
     * When true, getView passes the id of the post two positions above the bound row to
     * activity.addPendingFlag.
     */
    private boolean prefetchEnabled;
    /**
     * Passed to ImageUrls.resolve for every image URL and to the full-screen activity as "isUA".
     */
    private boolean uaEnabled;
    private boolean showAds;
    /**
     * Used as a divisor in updateAdVisibility. It must be non-zero whenever ads are not in every
     * post, because position % adInterval would otherwise throw ArithmeticException for any
     * position above 0.
     */
    private int adInterval;

    private UnifiedNativeAd nativeAd;

    /**
     * The cache and settings helpers are built from the application context rather than the
     * activity. The inflater is taken from the activity itself.
     */
    public PostListAdapter(PostActivity activity, List<Post> posts, AppConfig appConfig, boolean prefetchEnabled, boolean uaEnabled, boolean showAds, int adInterval) {
        this.activity = activity;
        this.posts = posts;
        this.appConfig = appConfig;
        this.prefetchEnabled = prefetchEnabled;
        this.uaEnabled = uaEnabled;
        this.showAds = showAds;
        this.adInterval = adInterval;
        dataCache = new CacheManager(activity.getApplicationContext());
        adSettings = new AdSettings(activity.getApplicationContext());
        textSizeSettings = new AccountSettings(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the post id as the row id, so the id follows the post even after a post is removed
        // and the rows shift.
        return posts.get(position).getId();
    }

    /**
     * Opens the full-screen viewer on one image of a post. The post's whole image list is passed
     * as Gson JSON together with the tapped index, so the viewer can show the other images of the
     * same post.
     */
    private class ImageClickListener implements View.OnClickListener {
        private Post post;
        private int imageIndex;

        public ImageClickListener(Post post, int imageIndex) {
            this.post = post;
            this.imageIndex = imageIndex;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, FullscreenImageActivity.class);
            intent.putExtra("images", new Gson().toJson(post.getImages()));
            intent.putExtra("clickedImageIndex", imageIndex);
            intent.putExtra("applicationFolder", appConfig.getApplicationFolder());
            intent.putExtra("applicationImagePrefix", appConfig.getApplicationImagePrefix());
            intent.putExtra("applicationPackage", appConfig.getApplicationPackage());
            intent.putExtra("postId", post.getId());
            // Gives the viewer the same text that the menu's share action uses: plain post text, a
            // blank line, then the app footer.
            intent.putExtra("textToShare", buildShareText(post.getText()));
            intent.putExtra("isUA", uaEnabled);
            // Started for a result, so the finished viewer reports back to the activity under this
            // request code.
            activity.startActivityForResult(intent, 20180502);
        }
    }

    private void loadImage(final Post post, int imageIndex, ImageView imageView) {
        loadImage(post, imageIndex, imageView, false);
    }

    /**
     * Loads image imageIndex of the post into imageView and makes a tap on it open the full-screen
     * viewer at that index. The view's earlier Glide request is cleared first: rows are recycled,
     * and a late result from a previous post would otherwise land in this slot.
     */
    private void loadImage(final Post post, int imageIndex, ImageView imageView, boolean thumbnail) {
        Glide.with(activity.getApplicationContext()).clear(imageView);
        PostImg image = post.getImages().get(imageIndex);
        // GIFs always load from getUrlSmall, whatever the thumbnail flag says. Other images use
        // the small URL only for thumbnail slots.
        String imageUrl = thumbnail || image.isGif() ? image.getUrlSmall() : image.getUrl();
        Glide.with(activity.getApplicationContext())
                .load(ImageUrls.resolve(imageUrl, uaEnabled))
                .apply(imageOptions)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
        imageView.setOnClickListener(new ImageClickListener(post, imageIndex));
    }

    /**
     * Looks up every view of the row once, so getView can rebind a recycled row through the holder
     * without calling findViewById again. Each layout N below holds exactly N photo views, and
     * bindImages fills the layout whose N equals the post's image count.
     */
    private PhotoSlots createHolder(View view) {
        PhotoSlots holder = new PhotoSlots();
        holder.singlePhoto = view.findViewById(AppResources.IdRes.post_image);
        holder.playButton = view.findViewById(AppResources.IdRes.post_image_play);

        // 2 ======================
        holder.row2Layout = view.findViewById(AppResources.IdRes.post_image2);
        holder.row2Photo1 = view.findViewById(AppResources.IdRes.post_image2_1);
        holder.row2Photo2 = view.findViewById(AppResources.IdRes.post_image2_2);

        // 3 ======================
        holder.row3Layout = view.findViewById(AppResources.IdRes.post_image3);
        holder.row3Photo1 = view.findViewById(AppResources.IdRes.post_image3_1);
        holder.row3Photo2 = view.findViewById(AppResources.IdRes.post_image3_2);
        holder.row3Photo3 = view.findViewById(AppResources.IdRes.post_image3_3);

        // 4 ======================
        holder.row4Layout = view.findViewById(AppResources.IdRes.post_image4);
        holder.row4Photo1 = view.findViewById(AppResources.IdRes.post_image4_1);
        holder.row4Photo2 = view.findViewById(AppResources.IdRes.post_image4_2);
        holder.row4Photo3 = view.findViewById(AppResources.IdRes.post_image4_3);
        holder.row4Photo4 = view.findViewById(AppResources.IdRes.post_image4_4);

        // 5 ======================
        holder.row5Layout = view.findViewById(AppResources.IdRes.post_image5);
        holder.row5Photo1 = view.findViewById(AppResources.IdRes.post_image5_1);
        holder.row5Photo2 = view.findViewById(AppResources.IdRes.post_image5_2);
        holder.row5Photo3 = view.findViewById(AppResources.IdRes.post_image5_3);
        holder.row5Photo4 = view.findViewById(AppResources.IdRes.post_image5_4);
        holder.row5Photo5 = view.findViewById(AppResources.IdRes.post_image5_5);

        // 6 ======================
        holder.row6Layout = view.findViewById(AppResources.IdRes.post_image6);
        holder.row6Photo1 = view.findViewById(AppResources.IdRes.post_image6_1);
        holder.row6Photo2 = view.findViewById(AppResources.IdRes.post_image6_2);
        holder.row6Photo3 = view.findViewById(AppResources.IdRes.post_image6_3);
        holder.row6Photo4 = view.findViewById(AppResources.IdRes.post_image6_4);
        holder.row6Photo5 = view.findViewById(AppResources.IdRes.post_image6_5);
        holder.row6Photo6 = view.findViewById(AppResources.IdRes.post_image6_6);

        // 7 ======================
        holder.row7Layout = view.findViewById(AppResources.IdRes.post_image7);
        holder.row7Photo1 = view.findViewById(AppResources.IdRes.post_image7_1);
        holder.row7Photo2 = view.findViewById(AppResources.IdRes.post_image7_2);
        holder.row7Photo3 = view.findViewById(AppResources.IdRes.post_image7_3);
        holder.row7Photo4 = view.findViewById(AppResources.IdRes.post_image7_4);
        holder.row7Photo5 = view.findViewById(AppResources.IdRes.post_image7_5);
        holder.row7Photo6 = view.findViewById(AppResources.IdRes.post_image7_6);
        holder.row7Photo7 = view.findViewById(AppResources.IdRes.post_image7_7);

        // 8 ======================
        holder.row8Layout = view.findViewById(AppResources.IdRes.post_image8);
        holder.row8Photo1 = view.findViewById(AppResources.IdRes.post_image8_1);
        holder.row8Photo2 = view.findViewById(AppResources.IdRes.post_image8_2);
        holder.row8Photo3 = view.findViewById(AppResources.IdRes.post_image8_3);
        holder.row8Photo4 = view.findViewById(AppResources.IdRes.post_image8_4);
        holder.row8Photo5 = view.findViewById(AppResources.IdRes.post_image8_5);
        holder.row8Photo6 = view.findViewById(AppResources.IdRes.post_image8_6);
        holder.row8Photo7 = view.findViewById(AppResources.IdRes.post_image8_7);
        holder.row8Photo8 = view.findViewById(AppResources.IdRes.post_image8_8);

        // 9 ======================
        holder.row9Layout = view.findViewById(AppResources.IdRes.post_image9);
        holder.row9Photo1 = view.findViewById(AppResources.IdRes.post_image9_1);
        holder.row9Photo2 = view.findViewById(AppResources.IdRes.post_image9_2);
        holder.row9Photo3 = view.findViewById(AppResources.IdRes.post_image9_3);
        holder.row9Photo4 = view.findViewById(AppResources.IdRes.post_image9_4);
        holder.row9Photo5 = view.findViewById(AppResources.IdRes.post_image9_5);
        holder.row9Photo6 = view.findViewById(AppResources.IdRes.post_image9_6);
        holder.row9Photo7 = view.findViewById(AppResources.IdRes.post_image9_7);
        holder.row9Photo8 = view.findViewById(AppResources.IdRes.post_image9_8);
        holder.row9Photo9 = view.findViewById(AppResources.IdRes.post_image9_9);

        // 10 ======================
        holder.row10Layout = view.findViewById(AppResources.IdRes.post_image10);
        holder.row10Photo1 = view.findViewById(AppResources.IdRes.post_image10_1);
        holder.row10Photo2 = view.findViewById(AppResources.IdRes.post_image10_2);
        holder.row10Photo3 = view.findViewById(AppResources.IdRes.post_image10_3);
        holder.row10Photo4 = view.findViewById(AppResources.IdRes.post_image10_4);
        holder.row10Photo5 = view.findViewById(AppResources.IdRes.post_image10_5);
        holder.row10Photo6 = view.findViewById(AppResources.IdRes.post_image10_6);
        holder.row10Photo7 = view.findViewById(AppResources.IdRes.post_image10_7);
        holder.row10Photo8 = view.findViewById(AppResources.IdRes.post_image10_8);
        holder.row10Photo9 = view.findViewById(AppResources.IdRes.post_image10_9);
        holder.row10Photo10 = view.findViewById(AppResources.IdRes.post_image10_10);

        holder.dateText = view.findViewById(AppResources.IdRes.post_date);
        holder.commentButton = view.findViewById(AppResources.IdRes.post_btn_comment);
        holder.commentCountLabel = view.findViewById(AppResources.IdRes.post_comment_count);
        holder.likeButton = view.findViewById(AppResources.IdRes.post_btn_like);
        holder.likeCountLabel = view.findViewById(AppResources.IdRes.post_like_count);
        holder.dislikeButton = view.findViewById(AppResources.IdRes.post_btn_dislike);
        holder.favoriteButton = view.findViewById(AppResources.IdRes.post_btn_favorite);
        holder.menuButton = view.findViewById(AppResources.IdRes.post_btn_menu);
        holder.postText = view.findViewById(AppResources.IdRes.post_text);
        holder.showAllButton = view.findViewById(AppResources.IdRes.post_btn_show_all_text);
        holder.seenPostsButton = view.findViewById(AppResources.IdRes.post_btn_seen_posts);

        // Native ad views
        holder.adLayout = view.findViewById(AppResources.IdRes.post_ad_layout);
        holder.nativeAdHeadline = view.findViewById(AppResources.IdRes.post_ad_unified_native_headline);
        holder.nativeAdBody = view.findViewById(AppResources.IdRes.post_ad_unified_native_body);
        holder.nativeAdIcon = view.findViewById(AppResources.IdRes.post_ad_unified_native_img);
        holder.nativeAdCallToAction = view.findViewById(AppResources.IdRes.post_ad_unified_native_img_btn);
        holder.nativeAdSecondaryButton = view.findViewById(AppResources.IdRes.post_ad_unified_native_media_btn);

        return holder;
    }

    /**
     * Converts the HTML to plain text first, then truncates that plain text to 250 through
     * TextUtil. The result is the brief sent to the comment screen. bindText instead truncates the
     * raw HTML before rendering it.
     */
    private String truncateText(String text) {
        return TextUtil.truncate(Html.fromHtml(text).toString(), 250);
    }

    /**
     * Recycled rows still carry the previous post's state, so every field that can vary between
     * posts is set again on each call: selection states, visibility of text and images, and
     * listeners.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Post post = posts.get(position);
        PhotoSlots holder;
        if (view == null) {
            // attachToRoot is false because the list view adds the returned row to its parent
            // itself.
            view = inflater.inflate(AppResources.LayoutRes.post, viewGroup, false);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (PhotoSlots) view.getTag();
        }

        holder.dateText.setText(DateFormatter.format(post.getDate()));
        // When comments are enabled, the count comes from the local cache for this post id, not
        // from the post object.
        if (appConfig.getCommentSettings().isDisabled()) {
            holder.commentButton.setVisibility(View.GONE);
            holder.commentCountLabel.setVisibility(View.GONE);
        } else {
            holder.commentCountLabel.setText(String.valueOf(dataCache.postDao().getCommentCount(post.getId())));
        }

        holder.likeCountLabel.setText(String.valueOf(post.getLike()));
        // All three selection states are queried from the activity on every bind, so a reused row
        // never keeps the highlight of the post it showed before.
        holder.favoriteButton.setSelected(activity.isFavorite(post.getId()));
        holder.likeButton.setSelected(activity.isLiked(post.getId()));
        holder.dislikeButton.setSelected(activity.isDisliked(post.getId()));
        // bindText must run before bindClickListeners, which attaches the show-all listener only
        // when bindText has left the show-all button visible.
        bindText(holder, post.getText());
        // Must come before bindClickListeners and bindImages. Both read post.getImages(), as does
        // ImageClickListener at tap time, and they need the list for this post.
        post.setImages(dataCache.imageDao().findByPost(post.getId()));
        bindClickListeners(holder, post);
        updateAdVisibility(holder, position);
        bindImages(holder, post);

        // A non-empty group shows the button with the group size formatted into its label; a group
        // of 3 yields the btn_seen_posts string filled with 3. Tapping it hands the whole group to
        // activity.flagPosts.
        if (post.getGroup().isEmpty()) {
            holder.seenPostsButton.setVisibility(View.GONE);
        } else {
            bindSeenPostsButton(holder, post);
            holder.seenPostsButton.setVisibility(View.VISIBLE);
            holder.seenPostsButton.setText(activity.getString(AppResources.StringIds.btn_seen_posts, post.getGroup().size()));
        }


        // Binding position 5 flags the post at position 3. Positions 0 and 1 have no post two rows
        // above, so they flag nothing.
        if (prefetchEnabled) {
            int pos = position - 2;
            if (pos >= 0) {
                activity.addPendingFlag(posts.get(pos).getId());
            }
        }

        return view;
    }

    private void bindSeenPostsButton(PhotoSlots holder, final Post post) {
        holder.seenPostsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.flagPosts(post.getGroup());
            }
        });
    }
    /**
     * The play button is hidden first because a recycled row may have shown it for an earlier
     * post. The image count is passed to holder.showOnlyRow and also picks the slot set. For 2 to
     * 8 images the first one or two slots load full images and the rest load thumbnails; for 9 and
     * 10 every slot loads a thumbnail.
     */
    private void bindImages(PhotoSlots holder, Post post) {
        List<PostImg> images = post.getImages();
        holder.playButton.setVisibility(View.GONE);
        holder.showOnlyRow(appConfig.getContext(), images.size());
        if (!images.isEmpty()) {
            switch (images.size()) {
                case 2:
                    loadImage(post, 0, holder.row2Photo1);
                    loadImage(post, 1, holder.row2Photo2);
                    break;

                case 3:
                    loadImage(post, 0, holder.row3Photo1);
                    loadImage(post, 1, holder.row3Photo2, true);
                    loadImage(post, 2, holder.row3Photo3, true);
                    break;

                case 4:
                    loadImage(post, 0, holder.row4Photo1);
                    loadImage(post, 1, holder.row4Photo2, true);
                    loadImage(post, 2, holder.row4Photo3, true);
                    loadImage(post, 3, holder.row4Photo4, true);
                    break;

                case 5:
                    loadImage(post, 0, holder.row5Photo1);
                    loadImage(post, 1, holder.row5Photo2);
                    loadImage(post, 2, holder.row5Photo3, true);
                    loadImage(post, 3, holder.row5Photo4, true);
                    loadImage(post, 4, holder.row5Photo5, true);
                    break;

                case 6:
                    loadImage(post, 0, holder.row6Photo1);
                    loadImage(post, 1, holder.row6Photo2);
                    loadImage(post, 2, holder.row6Photo3, true);
                    loadImage(post, 3, holder.row6Photo4, true);
                    loadImage(post, 4, holder.row6Photo5, true);
                    loadImage(post, 5, holder.row6Photo6, true);
                    break;

                case 7:
                    loadImage(post, 0, holder.row7Photo1);
                    loadImage(post, 1, holder.row7Photo2);
                    loadImage(post, 2, holder.row7Photo3, true);
                    loadImage(post, 3, holder.row7Photo4, true);
                    loadImage(post, 4, holder.row7Photo5, true);
                    loadImage(post, 5, holder.row7Photo6, true);
                    loadImage(post, 6, holder.row7Photo7, true);
                    break;

                case 8:
                    loadImage(post, 0, holder.row8Photo1);
                    loadImage(post, 1, holder.row8Photo2);
                    loadImage(post, 2, holder.row8Photo3, true);
                    loadImage(post, 3, holder.row8Photo4, true);
                    loadImage(post, 4, holder.row8Photo5, true);
                    loadImage(post, 5, holder.row8Photo6, true);
                    loadImage(post, 6, holder.row8Photo7, true);
                    loadImage(post, 7, holder.row8Photo8, true);

                    break;

                case 9:
                    loadImage(post, 0, holder.row9Photo1, true);
                    loadImage(post, 1, holder.row9Photo2, true);
                    loadImage(post, 2, holder.row9Photo3, true);
                    loadImage(post, 3, holder.row9Photo4, true);
                    loadImage(post, 4, holder.row9Photo5, true);
                    loadImage(post, 5, holder.row9Photo6, true);
                    loadImage(post, 6, holder.row9Photo7, true);
                    loadImage(post, 7, holder.row9Photo8, true);
                    loadImage(post, 8, holder.row9Photo9, true);
                    break;

                case 10:
                    loadImage(post, 0, holder.row10Photo1, true);
                    loadImage(post, 1, holder.row10Photo2, true);
                    loadImage(post, 2, holder.row10Photo3, true);
                    loadImage(post, 3, holder.row10Photo4, true);
                    loadImage(post, 4, holder.row10Photo5, true);
                    loadImage(post, 5, holder.row10Photo6, true);
                    loadImage(post, 6, holder.row10Photo7, true);
                    loadImage(post, 7, holder.row10Photo8, true);
                    loadImage(post, 8, holder.row10Photo9, true);
                    loadImage(post, 9, holder.row10Photo10, true);
                    break;

                // Reached for exactly one image and for more than ten. In both cases only image 0
                // is loaded, into the single photo slot; a post with 12 images shows just its
                // first one here.
                default:
                    loadImage(post, 0, holder.singlePhoto);

                    PostImg photo = post.getImages().get(0);
                    // The play button appears only for exactly one GIF whose full and small URLs
                    // differ. Tapping it opens the viewer at index 0, just like tapping the photo.
                    if (photo.isGif() && !photo.getUrl().equals(photo.getUrlSmall()) && post.getImages().size() == 1) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setOnClickListener(new ImageClickListener(post, 0));
                    }
            }
        }
    }

    private void bindClickListeners(final PhotoSlots holder, final Post post) {
        // Only a truncated text has a visible "show all" button. Tapping it replaces the post text
        // with the full HTML text and hides the button.
        if (holder.showAllButton.getVisibility() == View.VISIBLE) {
            holder.showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.postText.setText(Html.fromHtml(post.getText()));
                    holder.showAllButton.setVisibility(View.GONE);
                }
            });
        }

        // The thumbnail is captured when the button is tapped, from whatever the row's first photo
        // view shows at that moment. The plain-text brief is truncated to 250 characters.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap thumbnail = captureThumbnail(holder, post);
                startCommentActivity(post, thumbnail, truncateText(post.getText()));
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(post);
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFavorite returns the new favorite state, and the button's selection
                // mirrors it.
                boolean favorite = activity.toggleFavorite(post.getId());
                holder.favoriteButton.setSelected(favorite);
            }
        });

        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // likePost returns a count change that is added to the stored like count. With 10
                // likes, a delta of +1 shows 11 and selects the button; a delta of -1 shows 9 and
                // leaves it unselected. The dislike highlight is always cleared.
                int delta = activity.likePost(post.getId());
                post.setLike(post.getLike() + delta);
                holder.likeCountLabel.setText(String.valueOf(post.getLike()));
                holder.likeButton.setSelected(delta > 0);
                holder.dislikeButton.setSelected(false);
            }
        });

        holder.dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the like handler. With 10 likes, a delta of -1 shows 9 and selects
                // dislike, while like is always cleared.
                int delta = activity.dislikePost(post.getId());
                post.setLike(post.getLike() + delta);
                holder.likeCountLabel.setText(String.valueOf(post.getLike()));
                holder.dislikeButton.setSelected(delta < 0);
                holder.likeButton.setSelected(false);
            }
        });
    }

    /**
     * Picks the first photo view of the layout that bindImages filled for this image count. A
     * single GIF without a small URL, zero images and more than ten images all give a null view,
     * so captureImage returns null and no image is sent.
     */
    private Bitmap captureThumbnail(PhotoSlots holder, Post post) {
        ImageView imageView;
        switch (post.getImages().size()) {
            case 1:
                PostImg image = post.getImages().get(0);
                // Equivalent to !isGif() || hasUrlSmall(): a non-GIF image always qualifies, and a
                // GIF qualifies only when it has a small URL.
                if (!image.isGif() || image.isGif() && image.hasUrlSmall())
                    imageView = holder.singlePhoto;
                else
                    imageView = null;
                break;

            case 2:
                imageView = holder.row2Photo1;
                break;

            case 3:
                imageView = holder.row3Photo1;
                break;

            case 4:
                imageView = holder.row4Photo1;
                break;

            case 5:
                imageView = holder.row5Photo1;
                break;

            case 6:
                imageView = holder.row6Photo1;
                break;

            case 7:
                imageView = holder.row7Photo1;
                break;

            case 8:
                imageView = holder.row8Photo1;
                break;

            case 9:
                imageView = holder.row9Photo1;
                break;

            case 10:
                imageView = holder.row10Photo1;
                break;

            default:
                imageView = null;
        }

        return captureImage(imageView);
    }

    /**
     * Returns null unless the view is visible and holds a drawable. Otherwise it copies the
     * drawing cache into an immutable ARGB_8888 bitmap before destroying the cache, so the
     * returned bitmap stays valid after the cache is gone.
     */
    private Bitmap captureImage(ImageView imageView) {
        Bitmap thumbnail = null;
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            imageView.setDrawingCacheEnabled(true);
            if (imageView.getDrawable() != null) {
                thumbnail = imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                imageView.destroyDrawingCache();
            }
        }
        return thumbnail;
    }

    /**
     * Opens the comment screen for the post. The thumbnail is optional: when it is null no "image"
     * extra is added at all.
     */
    private void startCommentActivity(Post post, Bitmap thumbnail, String textToShare) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("app_id", activity.getString(AppResources.StringIds.app_id));
        intent.putExtra("post_id", post.getId());
        if (thumbnail != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // JPEG quality 5 on the 0–100 scale compresses the image heavily, which keeps the byte
            // array carried in the intent extras small.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 5, bs);
            intent.putExtra("image", bs.toByteArray());
        }
        intent.putExtra("brief", textToShare);
        activity.startActivityForResult(intent, 20171806);
    }

    /**
     * Null or empty text yields only the footer. Otherwise "<b>Hi</b>" becomes "Hi", then a blank
     * line, then the footer from AppConfig.
     */
    private String buildShareText(String postText) {
        StringBuilder text = new StringBuilder();
        if (postText != null && !postText.isEmpty()) {
            text.append(Html.fromHtml(postText).toString());
            text.append("\n\n");
        }
        text.append(appConfig.getShareFooter());

        return text.toString();
    }

    /**
     * The post is removed from the shared list, and the list refreshed, only when
     * activity.reportPost returns true. removal goes through List.remove, which matches by equals.
     */
    private void showComplaintDialog(final Post post) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (activity.reportPost(post.getId())) {
                            posts.remove(post);
                            notifyDataSetChanged();
                        }
                        break;

                    default:
                        dialog.dismiss();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(AppResources.StringIds.complaint_post_confirm_question)
                .setPositiveButton(AppResources.StringIds.complaint_confirm_answer, listener)
                .setNegativeButton(AppResources.StringIds.dialog_cancel, listener).show();
    }

    /**
     * The options depend on the image count. Exactly one image offers share, save and complaint.
     * Several images offer only complaint. No images offers share and complaint. The click handler
     * maps the tapped position back to the full three-item order.
     */
    private void showShareDialog(final Post post) {
        // Checked again just before showing, after the dialog has been built.
        if (activity.isFinishing())
            return;

        final boolean hasImages = !post.getImages().isEmpty();
        final boolean hasOnlyOneImage = post.getImages().size() == 1;

        final ShareOption shareOption = new ShareOption(activity.getString(AppResources.StringIds.post_action_share), AppResources.DrawableIds.share_white_42);
        final ShareOption saveOption = new ShareOption(activity.getString(AppResources.StringIds.post_action_save), AppResources.DrawableIds.save_white_42);
        final ShareOption complaintOption = new ShareOption(activity.getString(AppResources.StringIds.complaint_action), AppResources.DrawableIds.complaint_white);
        List<ShareOption> options;

        if (hasImages && hasOnlyOneImage) {
            options = Arrays.asList(shareOption, saveOption, complaintOption);
        } else if (hasImages) {
            options = Collections.singletonList(complaintOption);
        } else {
            options = Arrays.asList(shareOption, complaintOption);
        }

        ArrayAdapter<ShareOption> adapter = new ArrayAdapter<ShareOption>(activity, android.R.layout.simple_list_item_1, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Resource ids are positive, so an icon value of 0 or less means no icon. The icon
                // is drawn left of the text with 7dp of padding converted to pixels and rounded:
                // density 2.0 gives 14.5, stored as 14 pixels.
                if (options.get(position).getIconRes() > 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(options.get(position).getIconRes(), 0, 0, 0);
                    int pixels = (int) (7 * activity.getResources().getDisplayMetrics().density + 0.5f);
                    textView.setCompoundDrawablePadding(pixels);
                }
                return view;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(AppResources.StringIds.post_select_action_title))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Map the position in the shortened list to the full share/save/complaint order
                        if (hasImages) {
                            // Several images: only position 0, the complaint item, exists, so 0 +
                            // 2 = 2. No images: position 1, the complaint item, becomes 2, while
                            // position 0 stays share.
                            if (!hasOnlyOneImage)
                                i += 2;
                        } else {
                            if (i == 1) i++;
                        }

                        switch (i) {
                            case 0: // share
                                // After the mapping, share is reachable only with exactly one
                                // image, which shares the resolved image URL plus the share text,
                                // or with no images, which shares the text alone.
                                if (hasImages && hasOnlyOneImage) {
                                    String url = ImageUrls.resolve(post.getImages().get(0).getUrl(), uaEnabled);
                                    ShareHelper.shareImage(activity, url, buildShareText(post.getText()), appConfig.getApplicationPackage());
                                } else if (!hasImages) {
                                    ShareUtil.shareText(activity, buildShareText(post.getText()));
                                }
                                break;

                            case 1: // save
                                if (hasImages && hasOnlyOneImage) {
                                    String url = ImageUrls.resolve(post.getImages().get(0).getUrl(), uaEnabled);
                                    // The saved image's name prefix joins the app prefix and the
                                    // post id; prefix "pic" with id 42 gives "pic-42".
                                    String imagePrefix = appConfig.getApplicationImagePrefix() + "-" + post.getId();
                                    String folder = appConfig.getApplicationFolder();
                                    ShareHelper.saveImage(activity, url, folder, imagePrefix);
                                }
                                break;

                            case 2: // complaint
                                showComplaintDialog(post);
                                break;
                        }

                        // Runs after every choice, including complaint, which has already opened
                        // its own confirmation dialog.
                        dialogInterface.dismiss();
                    }
                });
        // The positive button carries the cancel label and only closes the dialog.
        builder.setPositiveButton(AppResources.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Showing a dialog while its activity is finishing can raise a window error, so the built
        // dialog is dismissed instead.
        if (activity.isFinishing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
    }

    /**
     * text must be non-null. Empty text hides both the post text and the show-all button.
     */
    private void bindText(PhotoSlots holder, String text) {
        if (text.isEmpty()) {
            holder.postText.setVisibility(View.GONE);
            holder.showAllButton.setVisibility(View.GONE);
        } else {
            // Truncation runs on the raw HTML before rendering. The show-all button appears only
            // when TextUtil.truncate returned a string different from the input; a text it leaves
            // unchanged keeps the button hidden.
            String shortText = TextUtil.truncate(text, 250);
            // On API 24 and newer the flags overload of Html.fromHtml is used with legacy mode;
            // older versions only have the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.postText.setText(Html.fromHtml(shortText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.postText.setText(Html.fromHtml(shortText));
            }
            holder.postText.setVisibility(View.VISIBLE);
            holder.showAllButton.setVisibility(text.equals(shortText) ? View.GONE : View.VISIBLE);
            // The size setting is applied on every bind, so a setting changed by the user reaches
            // recycled rows too.
            holder.postText.setTextSize(textSizeSettings.getTextSize());
            holder.showAllButton.setTextSize(textSizeSettings.getTextSize());
        }
    }



    /**
     * In every-post mode, adLayout is hidden whenever showAds is false. Otherwise a row is an ad
     * slot when its position is a non-zero multiple of adInterval: with 5 these are 5, 10, 15 and
     * so on, never 0. Rows that are not ad slots have adLayout hidden when showAds is false.
     */
    private void updateAdVisibility(PhotoSlots holder, int position) {
        if (adSettings.isAdInEveryPost()) {
            if (showAds) {
                noOp();
            } else {

                holder.adLayout.setVisibility(View.GONE);
            }
        } else {
            boolean isAd = position != 0 && position % adInterval == 0;
            if (isAd) {
                if (showAds) {
                }
            } else {
                if (!showAds) {

                    holder.adLayout.setVisibility(View.GONE);
                }
            }
        }
    }



    private void noOp() {
    }

    /**
     * Label and icon pair listed in the menu dialog. equals uses the canEqual pattern: two options
     * are equal only if each accepts the other's type and both label and icon match.
     */
    private class ShareOption {
        private String label;
        private int iconRes;

        public ShareOption(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public String getLabel() {
            return label;
        }

        protected boolean canEqual(Object other) {
            return other instanceof ShareOption;
        }

        public int getIconRes() {
            return iconRes;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ShareOption)) {
                return false;
            }
            ShareOption other = (ShareOption) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String thisLabel = getLabel();
            String otherLabel = other.getLabel();
            if (thisLabel == null ? otherLabel != null : !thisLabel.equals(otherLabel)) {
                return false;
            }
            return getIconRes() == other.getIconRes();
        }

        @Override
        public int hashCode() {
            String thisLabel = getLabel();
            // A null label hashes as 43, so a null label with icon 0 gives (43 + 59) * 59 = 6018.
            return ((thisLabel == null ? 43 : thisLabel.hashCode()) + 59) * 59 + getIconRes();
        }

/**
 * ArrayAdapter puts each item's toString() into text1, so this label is the text the dialog shows.
 */
@Override
public String toString() {
    return label;
}


}
}
