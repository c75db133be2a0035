/*
 * Feeds a grid one square ImageView per LibraryAvatar, drawn from the avatar's drawable resource
 * id.
 */
package com.telrarex.vkapp.posts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrarex.vkapp.model.avatar.LibraryAvatar;

import java.util.List;

public class AvatarGridAdapter extends BaseAdapter {

	private Context context;
	private List<LibraryAvatar> avatars;
	
	public AvatarGridAdapter(Context context, List<LibraryAvatar> avatars) {
		this.context = context;
		this.avatars = avatars;
	}
	
	@Override
	public int getCount() {
		return avatars.size();
	}

	@Override
	public Object getItem(int pos) {
		return avatars.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The avatar's resource id doubles as the item id.
		return avatars.get(pos).getResourceId();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ImageView picture;
		// New cells get a 300 by 300 pixel size, centre crop and 8 pixel padding. Recycled cells
		// keep those settings and only swap the image.
		if (convertView == null) {
			picture = new ImageView(context);
			picture.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setPadding(8, 8, 8, 8);
		} else {
			picture = (ImageView) convertView;
		}
		picture.setImageResource(avatars.get(pos).getResourceId());
		return picture;
	}
	
}
