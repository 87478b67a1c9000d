/*
 * Resolves a username to a User and shows that user's avatar. getUserInfo searches the
 * application's contact map, or the AppUtil user map when that map is empty, and always returns a
 * non-null User. Both setUserAvatar overloads call it and hand either the avatar URL or a default
 * drawable to Picasso.
 */
package com.obnotra.apps.wepeers.chatlib.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * 用户工具类
 * 
 */
public class UserUtils {
	/**
	 * 根据username获取相应user
	 * 
	 * @param username
	 * @return
	 */
	public static User getUserInfo(String username) {
		Map<String, User> mapUser = DemoApplication.getInstance()
				.getContactList();
		Log.e("size of map: = ", mapUser.size() + "");
		User user = DemoApplication.getInstance().getContactList()
				.get(username);
		// An empty contact list switches the search to AppUtil's user map. The scans match by
		// getUsername(), so an entry stored under a different key still counts.
		if (mapUser.values().size() > 0) {
			for (User obj : DemoApplication.getInstance().getContactList()
					.values()) {
				if (obj.getUsername().equals(username)) {
					user = obj;
					break;
				}
			}
		} else {
			for (User obj : AppUtil.getInstance().getMapListUser().values()) {
				if (obj.getUsername().equals(username)) {
					user = obj;
					break;
				}
			}
		}
		// For the name shown for the current user, the lookup result is discarded and a fresh User
		// carries AppUtil's avatar, with no username set.
		if (AppUtil.getInstance().getShowName().equals(username)) {
			user = new User(0, "", AppUtil.getInstance().getAvatar(), "");
		} else {
			if (user == null) {
				user = new User(username);
			}

			if (user != null) {
				// Overwrites nick on the object found in the map, so later toString() calls on
				// that stored contact return the username.
				user.setNick(username);
			}
		}

		return user;
	}

	/**
	 * 设置用户头像
	 * 
	 * @param context
	 * @param username
	 */
	public static void setUserAvatar(Context context, String username,
			ImageView imageView) {
		User user = getUserInfo(username);
		if (user != null && user.getAvatar() != null
				&& !user.getAvatar().equals("")) {
			Picasso.with(context).load(Uri.parse(user.getAvatar()))
				.into(imageView);	
			Log.e("avatar chatting: ", user.getAvatar());
		} else {
			Picasso.with(context).load(R.drawable.default_no_avatar)
					.into(imageView);
			Log.e("avatar chatting: ", "null");
		}
	}

	public static void setUserAvatar(Context context, String username,
			ImageView imageView, boolean direct) {
		User user = getUserInfo(username);
		// With direct set, the current user's avatar is loaded even though getUserInfo has already
		// run; otherwise the steps match the three-argument overload.
		if (direct && AppUtil.getInstance().getCurrentUser() != null) {
			Picasso.with(context)
					.load(Uri.parse(AppUtil.getInstance().getCurrentUser()
							.getAvatar())).into(imageView);
		} else {
			if (user != null && user.getAvatar() != null
					&& !user.getAvatar().equals("")) {
				Picasso.with(context).load(Uri.parse(user.getAvatar()))
						.into(imageView);
				Log.e("avatar chatting: ", user.getAvatar());
			} else {
				Picasso.with(context).load(R.drawable.default_no_avatar)
						.into(imageView);
				Log.e("avatar chatting: ", "null");
			}
		}
	}

}
