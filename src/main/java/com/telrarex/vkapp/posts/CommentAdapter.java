/*
 * Binds a list of Comment objects to comment rows for CommentActivity, keeping a view holder in
 * each row's tag. Each bind sets the avatar, the name coloured by gender, the like state and
 * count, the plain text and the formatted date, then attaches new listeners for that comment.
 * Tapping any part of the like area toggles the like on the comment, updates the shown count and
 * calls likeComment or dislikeComment on the activity. Tapping the avatar, name, text or date asks
 * the activity to show actions for comments that have a positive user id.
 */
package com.telrarex.vkapp.posts;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telrarex.common.util.DateFormatter;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.CommentActivity;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.AvatarUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> comments;
	private CommentActivity activity;
	private AccountSettings settings;
	/**
	 * Static, so it is shared by all instances and reassigned by every new adapter from its
	 * activity's inflater service.
	 */
	private static LayoutInflater inflater = null;
	
	public CommentAdapter(CommentActivity activity, List<Comment> comments) {
		this.comments = comments;
		this.activity = activity;
		this.settings = new AccountSettings(activity.getApplicationContext());
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private CommentViewHolder createViewHolder(View view) {
		CommentViewHolder vh = new CommentViewHolder();
		vh.avatar = (ImageView) view.findViewById(AppResources.IdRes.comment_avatar);
		vh.username = (TextView) view.findViewById(AppResources.IdRes.comment_username);
		vh.likeLayout = (LinearLayout) view.findViewById(AppResources.IdRes.comment_user_comment_like_layout);
		vh.likeCount = (TextView) view.findViewById(AppResources.IdRes.comment_user_comment_like_count);
		vh.likeButton = (ImageButton) view.findViewById(AppResources.IdRes.comment_user_comment_like);
		vh.text = (TextView) view.findViewById(AppResources.IdRes.comment_text);
		// Text size is read only when a row is created, so a changed setting applies to newly
		// inflated rows, not recycled ones.
		vh.text.setTextSize(settings.getTextSize());
		vh.date = (TextView) view.findViewById(AppResources.IdRes.comment_date);
		return vh;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int pos) {
		return comments.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The comment date serves as the item id, so two comments with the same date share an id.
		return comments.get(pos).getDate();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final Comment comment = comments.get(pos);
		CommentViewHolder vh;
		// Inflates and tags a holder only for new rows; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.comment, parent, false);
            vh = createViewHolder(convertView);
            convertView.setTag(vh);
		} else {
			vh = (CommentViewHolder) convertView.getTag();
		}
		AvatarUtils.loadAvatar(activity, vh.avatar, comment.getAvatarKey());
		vh.username.setText(comment.getUserName());
		if (Gender.MALE == comment.getGender()) {
			vh.username.setTextColor(ResourcesCompat.getColor(activity.getResources(), AppResources.ColorRes.gender_male_color, null));
		} else if (Gender.FEMALE == comment.getGender()) {
			vh.username.setTextColor(ResourcesCompat.getColor(activity.getResources(), AppResources.ColorRes.gender_female_color, null));
		} else {
			vh.username.setTextColor(ResourcesCompat.getColor(activity.getResources(), AppResources.ColorRes.gender_default_color, null));
		}
		vh.likeButton.setSelected(comment.isLiked());
		vh.likeCount.setText(String.valueOf(comment.getLikeCount()));
		
		// Fresh listeners on every bind replace the ones from the row's previous comment, so a
		// recycled row acts on its current comment.
		LikeClickListener likeClickListener = new LikeClickListener(comment, vh.likeButton, vh.likeCount); 
		vh.likeLayout.setOnClickListener(likeClickListener);
		vh.likeButton.setOnClickListener(likeClickListener);
		vh.likeCount.setOnClickListener(likeClickListener);
		
		// Html.fromHtml followed by toString keeps only the plain text, dropping markup and
		// styling.
		vh.text.setText(Html.fromHtml(comment.getText()).toString());
		vh.date.setText(DateFormatter.format(comment.getDate()));

		CommentUserClickListener userClickListener = new CommentUserClickListener(comment);
        vh.avatar.setOnClickListener(userClickListener);
        vh.text.setOnClickListener(userClickListener);
        vh.date.setOnClickListener(userClickListener);
        vh.username.setOnClickListener(userClickListener);
		
		return convertView;
	}

	class CommentUserClickListener implements View.OnClickListener {

		private Comment comment;
		
		public CommentUserClickListener(Comment comment) {
			this.comment = comment;
		}
		
		@Override
		public void onClick(View v) {
			// Comments with a user id of zero or below ignore the tap.
			if (comment.getUserId() > 0) {
				activity.showCommentActions(comment);
			}
		}
		
	}
	
	class LikeClickListener implements View.OnClickListener {

		private Comment comment;
		private ImageButton likeButton;
		private TextView likeCountView;
		
		public LikeClickListener(Comment comment, ImageButton likeButton, TextView likeCountView) {
			this.comment = comment;
			this.likeButton = likeButton;
			this.likeCountView = likeCountView;
		}
		
		@Override
		public void onClick(View v) {
			// The button's selected state leads: it is flipped first, then copied to the comment
			// and used to choose the call and the count change.
			likeButton.setSelected(!likeButton.isSelected());
			comment.setLiked(likeButton.isSelected());
			if (likeButton.isSelected()) {
				activity.likeComment(comment.getId());
			} else {
				activity.dislikeComment(comment.getId());
			}
			// Example: count 5, not liked; one tap selects, calls likeComment and shows 6, and a
			// second tap calls dislikeComment and shows 5 again.
			comment.setLikeCount(comment.getLikeCount() + (likeButton.isSelected() ? 1 : -1));
			likeCountView.setText(String.valueOf(comment.getLikeCount()));
		}
		
	}
	
	/**
	 * Row views looked up once in createViewHolder and reused through the row's tag.
	 */
	static class CommentViewHolder {
        ImageView avatar;
        TextView username;
        LinearLayout likeLayout;
        TextView likeCount;
        ImageButton likeButton;
        TextView text;
        TextView date;
    }
	
}
