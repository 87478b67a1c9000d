/*
 * Builds the rows of a list of meetings. Each row shows the other party's name, service text and
 * avatar, plus action views chosen by the meeting's status string. Which party is shown depends on
 * comparing the signed-in uid from AppUtil with the customer's id and the expert's id. Chat clicks
 * go through gotoChat, which builds an intent for ChatActivity. It opens that intent at once when
 * AppUtil and DemoApplication already hold chat lists; otherwise getListApi's success callback
 * stores the lists and then starts the intent held in intent2. Pay clicks store the meeting in
 * AppUtil and open a full-screen popup over topBarView.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.Start_HX;
import com.obnotra.apps.wepeers.fragments.Frag_Order;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterListMeet extends BaseAdapter {

	private static final String LOG_TAG = AdapterListMeet.class.getSimpleName();

	private Context mContext;
	private List<MeetingDetail> listItem;
	/**
	 * Holder of the row bound most recently in getView; it is reassigned on every call, so it is
	 * only meaningful within that call.
	 */
	private Holder mHolder;
	/**
	 * Filled by getListApi's success callback and also handed to AppUtil as the chat item list.
	 */
	private List<ChatListItem> lists;
	/**
	 * Kept in a field so that getListApi's success callback can start the same chat intent after
	 * the lists are loaded.
	 */
	public Intent intent2;

	/**
	 * Set to 1 when the check row in the payment popup is clicked.
	 */
	public int checkPay;
	/**
	 * Anchor view for the pay popup, passed to showPopupPay on each pay click.
	 */
	public View topBarView;

	/**
	 * The popup opened most recently by showPopupPay; the popup's click handlers dismiss whatever
	 * this field holds.
	 */
	public PopupWindow popupWindow;

	/**
	 * Keeps the given list by reference, so later changes to it appear once the adapter is
	 * notified.
	 */
	public AdapterListMeet(Context context, List<MeetingDetail> items, View topBarView) {
		mContext = context;
		listItem = items;
		this.topBarView = topBarView;
	}

	/**
	 * Requires a non-null list; only getDataList tolerates null.
	 */
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	/**
	 * Uses the position as the id, so an id follows the slot rather than the meeting when the list
	 * changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row reuses its Holder through the view tag; only a newly inflated row runs
	 * findViewById.
	 */
	public View getView(final int possion, View v, ViewGroup vg) {

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_list_meeting, null);

			mHolder = new Holder();
			mHolder.setAdapAvatar((RoundedImageView) v.findViewById(R.id.adapAvatar));
			mHolder.setAdapName((TextView) v.findViewById(R.id.adapName));
			mHolder.setAdapJobTitle((TextView) v.findViewById(R.id.adapJobTitle));
			mHolder.setAdapService((TextView) v.findViewById(R.id.adapService));
			mHolder.setAdapTextBelowAvatar((TextView) v.findViewById(R.id.adapTextBelowAvatar));
			mHolder.setLnMeetingRow((LinearLayout) v.findViewById(R.id.lnMeetingRow));

			mHolder.setAdapDateTimeAvatar((TextView) v.findViewById(R.id.adapDateTimeAvatar));
			mHolder.setAdapRateBottomRight((TextView) v.findViewById(R.id.adapRateBottomRight));
			mHolder.setAdapPayBottomRight((TextView) v.findViewById(R.id.adapPayBottomRight));
			mHolder.setAdapReadyBottomRight((ImageView) v.findViewById(R.id.adapReadyBottomRight));
			mHolder.setAdapMeetBottomRight((ImageView) v.findViewById(R.id.adapMeetBottomRight));

			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}

		// All four action views are hidden first because a recycled row keeps the visibility set
		// for its previous meeting; each status branch below then shows only its own views.
		mHolder.getAdapMeetBottomRight().setVisibility(View.GONE);
		mHolder.getAdapPayBottomRight().setVisibility(View.GONE);
		mHolder.getAdapReadyBottomRight().setVisibility(View.GONE);
		mHolder.getAdapRateBottomRight().setVisibility(View.GONE);

		// Read once by position. The meet, ready and rate listeners capture this object, while the
		// pay listener re-reads the list when it is clicked.
		final MeetingDetail expertItem = listItem.get(possion);

		// getMeetingStatus() must not be null. "ended" and any unknown status show no action view,
		// and only "ended" clears the text below the avatar.
		if (expertItem.getMeetingStatus().equals("ended")) {
			// show nothing
			mHolder.getAdapTextBelowAvatar().setText("");

			mHolder.getAdapMeetBottomRight().setVisibility(View.GONE);
			mHolder.getAdapPayBottomRight().setVisibility(View.GONE);
			mHolder.getAdapReadyBottomRight().setVisibility(View.GONE);
			mHolder.getAdapRateBottomRight().setVisibility(View.GONE);

		} else if (expertItem.getMeetingStatus().equals("need_meeting_datetime")) {

			mHolder.getAdapTextBelowAvatar().setText(mContext.getResources().getString(R.string.string_to_dating_time));
			mHolder.getAdapMeetBottomRight().setVisibility(View.VISIBLE);

		} else if (expertItem.getMeetingStatus().equals("waiting_for_meeting") || expertItem.getMeetingStatus().equals("need_meeting_address")) {

			// Both statuses show the meet view; they differ only in the text below the avatar.
			if (expertItem.getMeetingStatus().equals("waiting_for_meeting")) {
				mHolder.getAdapTextBelowAvatar().setText(mContext.getResources().getString(R.string.string_to_waiting_for_meeting));
			} else {
				mHolder.getAdapTextBelowAvatar().setText(mContext.getResources().getString(R.string.string_to_address));
			}
			mHolder.getAdapMeetBottomRight().setVisibility(View.VISIBLE);

			// The ready view appears only when there are unread messages: a count of 2 shows it,
			// and 0 leaves it hidden.
			if (expertItem.getExpertItem() != null && expertItem.getExpertItem().getExphasUnreadMessage() > 0) {
				mHolder.getAdapReadyBottomRight().setVisibility(View.VISIBLE);
			}

		} else if (expertItem.getMeetingStatus().equals("need_rating")) {

			mHolder.getAdapTextBelowAvatar().setText(mContext.getResources().getString(R.string.string_to_rate));
			mHolder.getAdapRateBottomRight().setVisibility(View.VISIBLE);

		} else if (expertItem.getMeetingStatus().equals("need_payment")) {

			mHolder.getAdapPayBottomRight().setVisibility(View.VISIBLE);
			mHolder.getAdapTextBelowAvatar().setText(mContext.getResources().getString(R.string.string_to_pay));

		}

		// Unless the AppUtil flag equals 1, pay and rate become INVISIBLE, which overrides any
		// VISIBLE set above. Unlike GONE, INVISIBLE still keeps their layout space.
		if (AppUtil.getInstance().getShowElementCheck() != 1) {
			mHolder.getAdapPayBottomRight().setVisibility(View.INVISIBLE);
			mHolder.getAdapRateBottomRight().setVisibility(View.INVISIBLE);
		}

		// Listeners are set on every bind so that a recycled row acts on its current position, not
		// the position it was first built for.
		mHolder.getAdapPayBottomRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The meeting is stored in AppUtil before the popup opens, so it can be read there
				// while the popup is showing.
				AppUtil.getInstance().setMeetingItemCheck(listItem.get(possion));
				showPopupPay(topBarView);
			}
		});

		mHolder.getAdapMeetBottomRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true selects the expert's chat name and passing false selects the
				// customer's. Any uid other than the expert's picks the expert. This line requires
				// getExpertItem() to be non-null.
				if (!AppUtil.getInstance().getUid().equals(expertItem.getExpertItem().getExpId())) {
					gotoChat(expertItem, true);

				} else {
					gotoChat(expertItem, false);
				}
			}
		});

		mHolder.getAdapReadyBottomRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the same choice as the meet view, so both views open the same
				// conversation.
				if (!AppUtil.getInstance().getUid().equals(expertItem.getExpertItem().getExpId())) {
					gotoChat(expertItem, true);

				} else {
					gotoChat(expertItem, false);
				}
			}
		});

		// Customer case: the row shows the expert's name and avatar. A missing expert is replaced
		// by an empty ExpertItem so the calls below do not hit null, and later chat clicks then
		// see that empty item.
		if (AppUtil.getInstance().getUid().equals(expertItem.getCustomerItem().getExpId())) {

			if (expertItem.getExpertItem() == null) {
				expertItem.setExpertItem(new ExpertItem());
			}

			mHolder.getAdapName().setText(expertItem.getExpertItem().getExpShowName());
			mHolder.getAdapJobTitle().setText(expertItem.getExpertItem().getExpServiceTitle());
			mHolder.getAdapService().setText(expertItem.getExpertItem().getExpServiceDescription());

			// This is the only place a rate listener is set; it just stores the meeting in
			// AppUtil.
			mHolder.getAdapRateBottomRight().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtil.getInstance().setMeetingItemCheck(expertItem);
				}
			});

			// Shows the first skill name; when getSkillField() is set, getNameSkills() must hold
			// at least one entry.
			if (expertItem.getExpertItem().getSkillField() != null) {

				mHolder.getAdapDateTimeAvatar().setText((CharSequence) expertItem.getExpertItem().getSkillField().getNameSkills().get(0));
			}

			// A null or empty avatar string falls back to the bundled default image. Picasso loads
			// the image asynchronously into the reused avatar view.
			if (expertItem.getExpertItem().getExpAvatar() != null && !expertItem.getExpertItem().getExpAvatar().equals("")) {// There is an avatar image
				Picasso.with(mContext).load(Uri.parse(expertItem.getExpertItem().getExpAvatar())).into(mHolder.getAdapAvatar());

			} else {// if doesnt have avatar image, set default avatar
				Picasso.with(mContext).load(R.drawable.default_no_avatar).into(mHolder.getAdapAvatar());
			}

		} else if (AppUtil.getInstance().getUid().equals(expertItem.getExpertItem().getExpId())) {

			mHolder.getAdapName().setText(expertItem.getCustomerItem().getExpShowName());
			mHolder.getAdapJobTitle().setText(expertItem.getExpertItem().getExpServiceTitle());
			mHolder.getAdapService().setText(expertItem.getExpertItem().getExpServiceDescription());
			mHolder.getAdapRateBottomRight().setVisibility(View.GONE);

			if (expertItem.getExpertItem().getSkillField() != null) {

				mHolder.getAdapDateTimeAvatar().setText((CharSequence) expertItem.getExpertItem().getSkillField().getNameSkills().get(0));
			}

			if (expertItem.getCustomerItem().getExpAvatar() != null && !expertItem.getCustomerItem().getExpAvatar().equals("")) {// There is an avatar image
				Picasso.with(mContext).load(Uri.parse(expertItem.getCustomerItem().getExpAvatar())).into(mHolder.getAdapAvatar());

			} else {// if doesnt have avatar image, set default avatar
				Picasso.with(mContext).load(R.drawable.default_no_avatar).into(mHolder.getAdapAvatar());
			}

		}

		return v;
	}

	/**
	 * Caches the row's child views so that rebinding skips the lookups; it is stored as the row's
	 * tag.
	 */
	private class Holder {
		private RoundedImageView adapAvatar;
		private TextView adapName;
		private TextView adapJobTitle;
		private TextView adapService;
		private TextView adapTextBelowAvatar;
		private TextView adapDateTimeAvatar;
		private TextView adapRateBottomRight;
		private TextView adapPayBottomRight;
		private ImageView adapReadyBottomRight;
		private ImageView adapMeetBottomRight;
		private LinearLayout lnMeetingRow;

		public LinearLayout getLnMeetingRow() {
			return lnMeetingRow;
		}

		public void setLnMeetingRow(LinearLayout lnMeetingRow) {
			this.lnMeetingRow = lnMeetingRow;
		}

		public RoundedImageView getAdapAvatar() {
			return adapAvatar;
		}

		public void setAdapAvatar(RoundedImageView adapAvatar) {
			this.adapAvatar = adapAvatar;
		}

		public TextView getAdapName() {
			return adapName;
		}

		public void setAdapName(TextView adapName) {
			this.adapName = adapName;
		}

		public TextView getAdapJobTitle() {
			return adapJobTitle;
		}

		public void setAdapJobTitle(TextView adapJobTitle) {
			this.adapJobTitle = adapJobTitle;
		}

		public TextView getAdapService() {
			return adapService;
		}

		public void setAdapService(TextView adapService) {
			this.adapService = adapService;
		}

		public TextView getAdapTextBelowAvatar() {
			return adapTextBelowAvatar;
		}

		public void setAdapTextBelowAvatar(TextView adapTextBelowAvatar) {
			this.adapTextBelowAvatar = adapTextBelowAvatar;
		}

		public TextView getAdapDateTimeAvatar() {
			return adapDateTimeAvatar;
		}

		public void setAdapDateTimeAvatar(TextView adapDateTimeAvatar) {
			this.adapDateTimeAvatar = adapDateTimeAvatar;
		}

		public TextView getAdapRateBottomRight() {
			return adapRateBottomRight;
		}

		public void setAdapRateBottomRight(TextView adapRateBottomRight) {
			this.adapRateBottomRight = adapRateBottomRight;
		}

		public TextView getAdapPayBottomRight() {
			return adapPayBottomRight;
		}

		public void setAdapPayBottomRight(TextView adapPayBottomRight) {
			this.adapPayBottomRight = adapPayBottomRight;
		}

		public ImageView getAdapMeetBottomRight() {
			return adapMeetBottomRight;
		}

		public void setAdapMeetBottomRight(ImageView ivAdapMeetBottomRight) {
			this.adapMeetBottomRight = ivAdapMeetBottomRight;
		}

		public ImageView getAdapReadyBottomRight() {
			return adapReadyBottomRight;
		}

		public void setAdapReadyBottomRight(ImageView ivAdapReadyBottomRight) {
			this.adapReadyBottomRight = ivAdapReadyBottomRight;
		}

	}

	/**
	 * Go to chat activity page
	 * 
	 * @param expertItem
	 * @param booleanCurrentUserChat
	 */
	private void gotoChat(MeetingDetail expertItem, boolean booleanCurrentUserChat) {

		// Both branches build the same intent. Only the not-logged-in branch first calls
		// Start_HX.startHX, which casts the context, so in that case the adapter must have been
		// created with an ExpertActivity.
		if (!AppUtil.getInstance().isChkLoginChat()) {
			// login chat
			new Start_HX((ExpertActivity) mContext).startHX();
			Log.e(LOG_TAG, "Logined goo 1!");

			intent2 = new Intent(mContext, ChatActivity.class);
			// userId gets the chat user name and userName gets the shown name of the party
			// selected by the flag.
			intent2.putExtra("userId", booleanCurrentUserChat ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());
			intent2.putExtra("userName", booleanCurrentUserChat ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());
		} else {
			Log.e(LOG_TAG, "Logined goo 2!");
			intent2 = new Intent(mContext, ChatActivity.class);
			intent2.putExtra("userId", booleanCurrentUserChat ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());

			intent2.putExtra("userName", booleanCurrentUserChat ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());

		}
		// The chat starts here only when the chat item list is non-empty and DemoApplication has a
		// contact list. Otherwise getListApi loads both and starts intent2 from its success
		// callback.
		if (AppUtil.getInstance().getListsChatItems() != null && AppUtil.getInstance().getListsChatItems().size() > 0 && DemoApplication.getInstance().getContactList() != null) {
			mContext.startActivity(intent2);
		} else {
			getListApi();
		}
	}

	/**
	 * Call API get_chat_user_list
	 * 
	 * @return
	 */
	public List<ChatListItem> getListApi() {

		// A new list is made on every call. The callback fills this same object, which is also the
		// value this method returns.
		lists = new ArrayList<ChatListItem>();

		// The request parameters are the function name plus the signed-in uid and the access token
		// from AppUtil.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "get_chat_user_list"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

		AccountAsync ac = new AccountAsync(mContext, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				// A null or empty reply does nothing, so the chat does not open.
				if (resul != null && !resul.equals("")) {
					// Both maps are Hashtables, which throw on a null key or a null value.
					Map<String, User> mapListContact = new Hashtable<String, User>();
					Map<String, String> map = new Hashtable<String, String>();
					try {
						Log.i(LOG_TAG, resul);
						JSONObject jsonObject = new JSONObject(resul);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each entry yields a ChatListItem, a chat-name to nickname pair, and a
						// User keyed by shown name. When two entries share the same showName, only
						// the later User is kept.
						for (int i = 0; i < jsonArray.length(); i++) {

							APIHelper id = new APIHelper(jsonArray.getJSONObject(i));

							ChatListItem ex = new ChatListItem(id.getString("discussion_id"), id.getString("uid"), id.getString("username"), id.getString("showName"), id.getString("job_title"), id.getString("avatar"),
									id.getString("chat_username"), id.getString("chat_nickname"), id.getString("last_message_text"), id.getString("last_message_time"), id.getInt("unread_message_count"));

							map.put(id.getString("chat_username"), id.getString("chat_nickname"));

							User user = new User();
							user.setAvatar(id.getString("avatar"));
							user.setUsername(id.getString("chat_username"));
							user.setNick(id.getString("showName"));
							user.setUnreadMsgCount(id.getInt("unread_message_count"));
							mapListContact.put(user.getNick(), user);

							lists.add(ex);
						}
						// The lists and maps are published to AppUtil and DemoApplication before
						// the chat starts, so the next gotoChat finds them and opens the chat
						// directly.
						AppUtil.getInstance().setListsChatItems(lists);
						DemoApplication.getInstance().setContactList(mapListContact);
						AppUtil.getInstance().setMapListUser(mapListContact);
						AppUtil.getInstance().setListUserNick(map);

						mContext.startActivity(intent2);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(String resul) {
				Log.e(LOG_TAG, resul);
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// The request is queued on AppUtil's stack for this context and then started by
		// startCallApi.
		AppUtil.getInstance().getStackApp(mContext).push(ac);
		AppUtil.getInstance().startCallApi(mContext);
		return lists;
	}

	/**
	 * Builds a new full-screen PopupWindow on each call and stores it in popupWindow, replacing
	 * the earlier reference.
	 */
	public void showPopupPay(View bt) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_pay_selected, null);

		final ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.alipayCheck);

		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		View alphaView = (View) popupView.findViewById(R.id.alphaView);

		// Clicking the alphaView area closes the popup.
		alphaView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});

		// Closes the popup and switches ExpertActivity to a new Frag_Order; the context must be an
		// ExpertActivity.
		popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				((ExpertActivity) mContext).changeFrag(new Frag_Order(), false);

			}
		});

		popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the check image and sets checkPay to 1; clicking again leaves both as they
				// are.
				alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);

				checkPay = 1;
			}
		});

		popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
		// Centers the popup in bt's window with a y offset of half bt's height, e.g. 48 for a bar
		// 96 pixels high.
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);

	}

	/**
	 * Returns the adapter's own list, or a new empty list when it is null, so callers can iterate
	 * without a null check. Changes made to that empty list are not seen by the adapter.
	 */
	public List<MeetingDetail> getDataList() {
		if (listItem != null) {
			return listItem;

		} else {
			return new ArrayList<MeetingDetail>();
		}
	}
}
