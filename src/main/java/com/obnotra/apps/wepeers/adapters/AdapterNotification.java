/*
 * Binds chat list items to rows of a swipeable list. Each row has a front set of views and a
 * second set whose names end in Back; both show the name, job title, last chat and time, and the
 * row also has a delete button. getView inflates a row once, caches its views in a Holder stored
 * as the view's tag, and refills them from listItem on every bind. The delete button calls
 * hidenDisscation, which sends a hide request through AccountAsync while a progress dialog is
 * shown. On success the item leaves listItem, the contact map held by DemoApplication and AppUtil
 * is rebuilt from the rest, and the list is redrawn; on failure only a toast appears.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.switchview.SwipeListView;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdapterNotification extends BaseAdapter {
	private Context mContext;
	private Holder mHolder;
	/**
	 * The caller's list is kept by reference with no copy, so removals made here are also seen by
	 * whoever passed it in, and the reverse.
	 */
	private List<ChatListItem> listItem;
	/**
	 * Dialog for the pending hide request. It is a field, so both callbacks dismiss whichever
	 * dialog was shown last.
	 */
	private ProgressDialog pd;

	public AdapterNotification(Context mContext, List<ChatListItem> listItem) {
		this.mContext = mContext;
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal every later row takes a different id.
		return position;
	}

	@Override
	public View getView(final int possion, View convertView,
			final ViewGroup viewGroup) {
		// This local hides the mHolder field; only the local is filled and used in this method.
		Holder mHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list attaches the row itself.
			convertView = inflater.inflate(
					R.layout.adapter_list_notification, viewGroup, false);
			mHolder = new Holder();

			mHolder.setImgAvatar((ImageView) convertView
					.findViewById(R.id.adaNotiImgAvatar));
			mHolder.setTxtName((TextView) convertView
					.findViewById(R.id.adaNotiTextTitle));
			mHolder.setTxtNote((TextView) convertView
					.findViewById(R.id.adaNotiTextSubTtiel));
			mHolder.setTxtTitle((TextView) convertView
					.findViewById(R.id.adaNotiTextContent));
			mHolder.setTxtFolow((TextView) convertView
					.findViewById(R.id.adaNotiTextTimer));
			mHolder.setCountMessage((TextView) convertView
					.findViewById(R.id.countMessage));

			mHolder.setAdaNotiTextBack((TextView) convertView
					.findViewById(R.id.adaNotiTextBack));
			mHolder.setAdaNotiTextContentBack((TextView) convertView
					.findViewById(R.id.adaNotiTextContentBack));
			mHolder.setAdaNotiTextSubBack((TextView) convertView
					.findViewById(R.id.adaNotiTextSubBack));
			mHolder.setAdaNotiTextTimerBack((TextView) convertView
					.findViewById(R.id.adaNotiTextTimerBack));

			mHolder.setBtDeleteBack((Button) convertView
					.findViewById(R.id.btDeleteBack));

			// Storing the holder as the tag lets a recycled convertView skip every findViewById
			// call on later binds.
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		((SwipeListView) viewGroup).recycle(convertView, possion);
		ChatListItem expertItem = listItem.get(possion);

		String uri = expertItem.getAvatar();

		mHolder.getTxtName().setText(expertItem.getShowName());
		mHolder.getTxtNote().setText(expertItem.getJobTitle());
		mHolder.getTxtTitle().setText(expertItem.getLastChat());
		// Both branches of the length check below overwrite this text, so the value set here is
		// never what remains on screen.
		mHolder.getTxtFolow().setText(expertItem.getLastTime());

		mHolder.getAdaNotiTextBack().setText(expertItem.getShowName());
		mHolder.getAdaNotiTextSubBack().setText(expertItem.getJobTitle());
		mHolder.getAdaNotiTextContentBack().setText(expertItem.getLastChat());

		// Longer time strings are shown without their last three characters
		if(expertItem.getLastTime().length() > 6){

			// For example, an 8-character value such as "09:15:30" becomes "09:15" on both time
			// views, while a value of exactly 6 characters is shown whole.
			String lastTime = expertItem.getLastTime();

			mHolder.getAdaNotiTextTimerBack().setText(lastTime.substring(0, lastTime.length()-3));
			
			lastTime = expertItem.getLastTime();
			
			mHolder.getTxtFolow().setText(lastTime.substring(0, lastTime.length()-3));

		}else {
			mHolder.getAdaNotiTextTimerBack().setText(expertItem.getLastTime());
			mHolder.getTxtFolow().setText(expertItem.getLastTime());
		}

		// A null or empty avatar string falls back to the bundled default image; any other value
		// is parsed as a Uri and loaded by Picasso.
		if (uri == null || uri.equals("")) {
			mHolder.getImgAvatar().setImageResource(
					R.drawable.default_no_avatar);
		} else {
			Picasso.with(mContext).load(Uri.parse(uri)).into(mHolder.getImgAvatar());
		}

		// INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not shift when
		// the count drops to zero.
		if (expertItem.getUnreadMessageCount() == 0)
			mHolder.getCountMessage().setVisibility(View.INVISIBLE);
		else {
			mHolder.getCountMessage().setVisibility(View.VISIBLE);
			// Concatenating with "" turns the int into text; passing the int to setText would be
			// read as a string resource id.
			mHolder.getCountMessage().setText(
					"" + expertItem.getUnreadMessageCount());
		}

		// The listener is replaced on every bind, so a recycled row's button acts on the position
		// that row shows now.
		mHolder.getBtDeleteBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidenDisscation(listItem.get(possion).getDiscustionId(),
						possion);
			}
		});

		return convertView;
	}

	/**
	 * Shows a non-dismissable progress dialog, posts function, uid, token and discussion_id to the
	 * API URL from AppUtil, and updates the list only when the delegate reports success.
	 */
	public void hidenDisscation(String id, final int possition) {
		pd = new ProgressDialog(mContext);
		pd.setMessage("\u8f7d\u5165");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Taken before the request starts, so the success callback can remove this exact object
		// even if positions change in the meantime.
		final ChatListItem hiddenItem = listItem.get(possition);
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"hide_chat_discussion"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("discussion_id", id));

		AccountAsync mAccountAsync = new AccountAsync(mContext,
				new Delegate() {
					// Rebuilt from scratch on every success and then handed to DemoApplication and
					// AppUtil.
					public Map<String, User> mapListContact;

					@Override
					public void onSuccess(String resul) {
						pd.dismiss();
						if (resul != null && !resul.equals(""))
							Log.i("Adapter List Chat: ", resul);

						// Removal is by the item captured when the request was sent, not by
						// position.
						listItem.remove(hiddenItem);

						// Hashtable rejects null keys, so a null nick would make put throw.
						mapListContact = new Hashtable<>();

						for (ChatListItem chatListItem : listItem) {
							User user = new User();
							user.setAvatar(chatListItem.getAvatar());
							user.setUsername(chatListItem.getUserChatName());
							user.setNick(chatListItem.getShowName());
							user.setUnreadMsgCount(chatListItem
									.getUnreadMessageCount());

							// Entries are keyed by nick, so two chats with the same nick keep only
							// the later one, and the map can hold fewer entries than listItem.
							mapListContact.put(user.getNick(), user);
						}

						DemoApplication.getInstance().setContactList(
								mapListContact);
						AppUtil.getInstance().setMapListUser(mapListContact);

						// Hands over the adapter's own list object, the one this adapter keeps
						// changing.
						AppUtil.getInstance().setListsChatItems(listItem);

						// Needed after the removal so the list asks getCount and getView again.
						// Without it the removed row would stay on screen.
						notifyDataSetChanged();
					}

					@Override
					public void onFail(String resul) {
						// On failure the item stays in listItem and the shared contact map is left
						// as it was.
						pd.dismiss();
						Log.e("Adapter List Chat: ", resul);
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();

					}
				}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		mAccountAsync.execute();
	}

	/**
	 * Per-row cache of the views found once at inflation; getView reads the views from here on
	 * every bind.
	 */
	private class Holder {
		private LinearLayout lnContent;
		private TextView delete_contact;
		private TextView countMessage;
		private TextView adaNotiTextBack;
		private TextView adaNotiTextSubBack;
		private TextView adaNotiTextContentBack;
		private TextView adaNotiTextTimerBack;
		private Button btDeleteBack;

		private ImageView imgAvatar;
		private TextView txtName, txtTitle, txtNote, txtFolow;

		public TextView getAdaNotiTextBack() {
			return adaNotiTextBack;
		}

		public void setAdaNotiTextBack(TextView adaNotiTextBack) {
			this.adaNotiTextBack = adaNotiTextBack;
		}

		public TextView getAdaNotiTextSubBack() {
			return adaNotiTextSubBack;
		}

		public void setAdaNotiTextSubBack(TextView adaNotiTextSubBack) {
			this.adaNotiTextSubBack = adaNotiTextSubBack;
		}

		public TextView getAdaNotiTextContentBack() {
			return adaNotiTextContentBack;
		}

		public void setAdaNotiTextContentBack(TextView adaNotiTextContentBack) {
			this.adaNotiTextContentBack = adaNotiTextContentBack;
		}

		public TextView getAdaNotiTextTimerBack() {
			return adaNotiTextTimerBack;
		}

		public void setAdaNotiTextTimerBack(TextView adaNotiTextTimerBack) {
			this.adaNotiTextTimerBack = adaNotiTextTimerBack;
		}

		public void setDelete_contact(TextView delete_contact) {
			this.delete_contact = delete_contact;
		}

		public TextView getDelete_contact() {
			return delete_contact;
		}

		public Button getBtDeleteBack() {
			return btDeleteBack;
		}

		public void setBtDeleteBack(Button btDeleteBack) {
			this.btDeleteBack = btDeleteBack;
		}

		public TextView getCountMessage() {
			return countMessage;
		}

		public void setCountMessage(TextView countMessage) {
			this.countMessage = countMessage;
		}

		public ImageView getImgAvatar() {
			return imgAvatar;
		}

		public void setImgAvatar(ImageView imgAvatar) {
			this.imgAvatar = imgAvatar;
		}

		public TextView getTxtName() {
			return txtName;
		}

		public void setTxtName(TextView txtName) {
			this.txtName = txtName;
		}

		public TextView getTxtTitle() {
			return txtTitle;
		}

		public void setTxtTitle(TextView txtTitle) {
			this.txtTitle = txtTitle;
		}

		public TextView getTxtNote() {
			return txtNote;
		}

		public void setTxtNote(TextView txtNote) {
			this.txtNote = txtNote;
		}

		public TextView getTxtFolow() {
			return txtFolow;
		}

		public void setTxtFolow(TextView txtFolow) {
			this.txtFolow = txtFolow;
		}

	}
}
