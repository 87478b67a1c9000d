/*
 * Binds a list of meeting records into cards for a RecyclerView. Each card's status picks a
 * progress label and whether the chat icon or the action button shows, and the current user's id
 * picks whose name, service text and avatar are drawn. Tapping the chat icon calls gotoChat, which
 * builds the chat Intent in the shared intent2 field. If the cached chat lists are not loaded yet,
 * it calls getListApi, and that method's success callback fills the caches and then starts the
 * chat. A separate payment popup records the chosen method in checkPay.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.activities.Order_Activity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.Start_HX;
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

public class AdapterMeeting extends RecyclerView.Adapter<AdapterMeeting.ExpertCardViewHolder> {

	private static final String LOG_TAG = AdapterMeeting.class.getSimpleName();
	private ExpertCardViewHolder viewHolder;
	private View itemLayoutView;
	private Context mContext;
	private List<ChatListItem> lists;
	private int checkPay;
	private List<MeetingDetail> listItem;
	public int heightView;
	public int heightCV = 0;
	private PopupWindow popupWindow;
	OnItemClickListener mOnItemClickListener;

	private Intent intent2;

	public AdapterMeeting(Context mContext, List<MeetingDetail> listItem) {
		this.mContext = mContext;
		this.listItem = listItem;
	}

	@Override
	public ExpertCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Create a new view
		itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_adapter_list_meeting, parent, false);
		// Set the view
		viewHolder = new ExpertCardViewHolder(itemLayoutView);
		// Reads the card's measured height as soon as the holder is made, before the RecyclerView
		// has laid the view out.
		heightView = viewHolder.getCv().getMeasuredHeight();
		return viewHolder;
	}

	public List<MeetingDetail> getListItem() {
		return listItem;
	}

	public void setListItem(List<MeetingDetail> listItem) {
		// Throws if the list passed in is null, because size is read before the field is assigned.
		Log.wtf(LOG_TAG, "size is = " + listItem.size());
		this.listItem = listItem;
	}

	public List<MeetingDetail> getListExpertRecyclerView() {
		return listItem;
	}

	@Override
	public void onBindViewHolder(final ExpertCardViewHolder mHolder, int position) {
		final MeetingDetail expertItem = (MeetingDetail) listItem.get(position);
		// This default applies only to statuses the chain below does not handle, because each
		// status branch sets the visibility of both views again.
		if (AppUtil.getInstance().getTypeMeetingList().equals("ended")) {
			mHolder.getIcPayProgress().setVisibility(View.GONE);
			mHolder.getPayButton().setVisibility(View.GONE);
		} else {
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
			mHolder.getPayButton().setVisibility(View.VISIBLE);
		}
		// Both the missing-date status and the missing-address status show the same waiting label.
		if (expertItem.getMeetingStatus().equals("need_meeting_datetime") || expertItem.getMeetingStatus().equals("need_meeting_address")) {
			mHolder.getTitleProgress().setText(mContext.getResources().getString(R.string.string_to_dating_time));
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
			mHolder.getPayButton().setVisibility(View.GONE);
		} else if (expertItem.getMeetingStatus().equals("waiting_for_meeting")) {
			mHolder.getTitleProgress().setText("待就诊");
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
			mHolder.getPayButton().setVisibility(View.GONE);
			if (expertItem.getExpertItem().getExphasUnreadMessage() > 0) {

			}
		} else if (expertItem.getMeetingStatus().equals("need_rating")) {
			mHolder.getTitleProgress().setText(mContext.getResources().getString(R.string.string_to_rate));
			mHolder.getTitleButton().setText("评价");
			mHolder.getPayButton().setVisibility(View.VISIBLE);
			mHolder.getIcPayProgress().setVisibility(View.GONE);
		} else if (expertItem.getMeetingStatus().equals("need_payment")) {
			mHolder.getPayButton().setVisibility(View.VISIBLE);
			mHolder.getTitleButton().setText("付款");
			mHolder.getTitleProgress().setText(mContext.getResources().getString(R.string.string_to_pay));
			mHolder.getIcPayProgress().setVisibility(View.GONE);
		} else if (expertItem.getMeetingStatus().equals("cancelled")) {
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
			mHolder.getTitleProgress().setText("已取消");
			mHolder.getPayButton().setVisibility(View.GONE);
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
		} else if (expertItem.getMeetingStatus().equals("ended")) {
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
			mHolder.getTitleProgress().setText("已结束");
			mHolder.getPayButton().setVisibility(View.GONE);
			mHolder.getIcPayProgress().setVisibility(View.VISIBLE);
		}
		// The button reacts only to need_rating; it sets the show-element flag to 1 and the meeting
		// to rate before starting Order_Activity, so both are set when that screen opens.
		mHolder.getPayButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expertItem.getMeetingStatus().equals("need_rating")) {
					AppUtil.getInstance().setShowElementCheck(1);
					AppUtil.getInstance().setMeetingItemCheck(expertItem);
					mContext.startActivity(new Intent(mContext, Order_Activity.class));
				}
			}
		});
		// onClick button chat

		mHolder.getIcPayProgress().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtil.getInstance().getUid().equals(expertItem.getExpertItem().getExpId())) {
					gotoChat(expertItem, true);
				} else {
					gotoChat(expertItem, false);
				}
			}
		});
		// If the viewer is the customer, the card shows the expert; if the viewer is the expert,
		// it shows the customer. If neither id matches, the views keep whatever a recycled card
		// last held.
		if (AppUtil.getInstance().getUid().equals(expertItem.getCustomerItem().getExpId())) {

			// Puts an empty ExpertItem in place of a missing one, so the reads below have an
			// object to call.
			if (expertItem.getExpertItem() == null) {
				expertItem.setExpertItem(new ExpertItem());
			}
			// Names longer than four characters are cut to four plus "...", so "Alexander" becomes
			// "Alex...".
			if (expertItem.getExpertItem().getExpShowName().length() > 4) {
				String strName = expertItem.getExpertItem().getExpShowName();
				strName = strName.substring(0, 4);
				strName = strName + "...";
				Log.wtf("show name content", strName);
				mHolder.getAdpExpertName().setText(strName);
			} else {
				mHolder.getAdpExpertName().setText(expertItem.getExpertItem().getExpShowName());
			}
			mHolder.getAdpExpertSerTitle().setText(expertItem.getExpertItem().getExpServiceTitle());
			mHolder.getAdpExpertDes().setText(expertItem.getExpertItem().getExpServiceDescription());
			// A null or empty avatar URL falls back to the bundled default image.
			if (expertItem.getExpertItem().getExpAvatar() != null && !expertItem.getExpertItem().getExpAvatar().equals("")) {
				Picasso.with(mContext).load(Uri.parse(expertItem.getExpertItem().getExpAvatar())).into(mHolder.getImgExpertImage());
			} else {
				Picasso.with(mContext).load(R.drawable.default_no_avatar).into(mHolder.getImgExpertImage());
			}
		} else if (AppUtil.getInstance().getUid().equals(expertItem.getExpertItem().getExpId())) {
			mHolder.getAdpExpertSerTitle().setText(expertItem.getExpertItem().getExpServiceTitle());
			mHolder.getAdpExpertDes().setText(expertItem.getExpertItem().getExpServiceDescription());

			if (expertItem.getCustomerItem().getExpShowName().length() > 4) {
				// Customer names longer than four characters keep only the first three, plus
				// "...", so "Alexander" becomes "Ale...".
				String strName = expertItem.getCustomerItem().getExpShowName().substring(0, 3);
				strName = strName + "...";
				Log.wtf("show name content", strName);
				mHolder.getAdpExpertName().setText(strName);
			} else {
				mHolder.getAdpExpertName().setText(expertItem.getCustomerItem().getExpShowName());
			}
			if (expertItem.getCustomerItem().getExpAvatar() != null && !expertItem.getCustomerItem().getExpAvatar().equals("")) {
				Picasso.with(mContext).load(Uri.parse(expertItem.getCustomerItem().getExpAvatar())).into(mHolder.getImgExpertImage());
			} else {
				Picasso.with(mContext).load(R.drawable.default_no_avatar).into(mHolder.getImgExpertImage());
			}
		}

	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows instead of throwing.
		return (null != listItem ? listItem.size() : 0);

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Only one listener is kept; it receives taps on the whole card through the holder's onClick.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * Caches the card's child views when the holder is built, so binding does not search the
	 * layout again.
	 */
	public class ExpertCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private CardView cv;
		private RoundedImageView imgExpertImage;
		private ImageView icPayProgress;
		private TextView adpExpertName, adpExpertDes, adpExpertSerTitle, titleButton, titleProgress;
		private RelativeLayout payButton;

		public ExpertCardViewHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.cv);
			imgExpertImage = (RoundedImageView) itemView.findViewById(R.id.adaExpertAvatar);
			icPayProgress = (ImageView) itemView.findViewById(R.id.icPayProgress);
			adpExpertName = (TextView) itemView.findViewById(R.id.adpExpertName);
			adpExpertDes = (TextView) itemView.findViewById(R.id.adpExpertDes);
			adpExpertSerTitle = (TextView) itemView.findViewById(R.id.adpExpertSerTitle);
			titleButton = (TextView) itemView.findViewById(R.id.titleButton);
			titleProgress = (TextView) itemView.findViewById(R.id.titleProgress);
			payButton = (RelativeLayout) itemView.findViewById(R.id.payButton);
			cv.setOnClickListener(this);
			// Writes to the adapter-wide field, so each new holder overwrites the value from the
			// previous one.
			heightCV = cv.getMeasuredHeight();

		}

		public TextView getTitleButton() {
			return titleButton;
		}

		public void setTitleButton(TextView titleButton) {
			this.titleButton = titleButton;
		}

		public ImageView getIcPayProgress() {
			return icPayProgress;
		}

		public void setIcPayProgress(ImageView icPayProgress) {
			this.icPayProgress = icPayProgress;
		}

		public void setCv(CardView cv) {
			this.cv = cv;
		}

		public RoundedImageView getImgExpertImage() {
			return imgExpertImage;
		}

		public void setImgExpertImage(RoundedImageView imgExpertImage) {
			this.imgExpertImage = imgExpertImage;
		}

		public TextView getAdpExpertName() {
			return adpExpertName;
		}

		public void setAdpExpertName(TextView adpExpertName) {
			this.adpExpertName = adpExpertName;
		}

		public TextView getAdpExpertDes() {
			return adpExpertDes;
		}

		public void setAdpExpertDes(TextView adpExpertDes) {
			this.adpExpertDes = adpExpertDes;
		}

		public TextView getAdpExpertSerTitle() {
			return adpExpertSerTitle;
		}

		public void setAdpExpertSerTitle(TextView adpExpertSerTitle) {
			this.adpExpertSerTitle = adpExpertSerTitle;
		}

		public TextView getTitleProgress() {
			return titleProgress;
		}

		public void setTitleProgress(TextView titleProgress) {
			this.titleProgress = titleProgress;
		}

		public RelativeLayout getPayButton() {
			return payButton;
		}

		public void setPayButton(RelativeLayout payButton) {
			this.payButton = payButton;
		}

		public CardView getCv() {
			return cv;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// Passes the holder's position at the moment of the tap. Nothing is called when no
				// listener is set.
				mOnItemClickListener.onItemClick(v, getPosition());
			}

		}
	}

	/**
	 * Builds intent2 for ChatActivity, using the expert's chat username and show name when
	 * chkCurrentUser is true and the customer's otherwise. It opens the chat at once only when the
	 * chat caches are filled.
	 */
	private void gotoChat(MeetingDetail expertItem, boolean chkCurrentUser) {
		// start chat login first when not logged in yet
		if (!AppUtil.getInstance().isChkLoginChat()) {
			// Casts mContext to Meeting_Activity, so this branch needs the adapter to have been
			// created with that activity as its context.
			new Start_HX((Meeting_Activity) mContext).startHX();
			Log.e(LOG_TAG, "Logined goo 1!");
			intent2 = new Intent(mContext, ChatActivity.class);
			intent2.putExtra("userId",
					chkCurrentUser ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());
			intent2.putExtra("userName",
					chkCurrentUser ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());
		} else {
			Log.e(LOG_TAG, "Logined goo 2!");
			intent2 = new Intent(mContext, ChatActivity.class);
			intent2.putExtra("userId",
					chkCurrentUser ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());
			intent2.putExtra("userName",
					chkCurrentUser ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());
		}
		// If the cached chat items are null or empty, or the contact list is null, the chat is
		// opened later from getListApi's success callback instead of here.
		if (AppUtil.getInstance().getListsChatItems() == null || !(AppUtil.getInstance().getListsChatItems().size() > 0) || DemoApplication.getInstance().getContactList() == null) {
			getListApi();
			// callapi
		} else {
			mContext.startActivity(intent2);
		}
	}

	/**
	 * Queues a get_chat_user_list request with the user's uid and token. It returns the new lists
	 * object at once, still empty; the callback fills it later. The callback starts intent2, so
	 * gotoChat must set that field first.
	 */
	public List<ChatListItem> getListApi() {
		lists = new ArrayList<ChatListItem>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "get_chat_user_list"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

		AccountAsync ac = new AccountAsync(mContext, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				// A null or empty response does nothing, so no chat opens.
				if (resul != null && !resul.equals("")) {
					Map<String, User> mapListContact = new Hashtable<String, User>();
					Map<String, String> map = new Hashtable<String, String>();
					try {
						Log.i(LOG_TAG, resul);
						JSONObject jsonObject = new JSONObject(resul);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each entry becomes a ChatListItem, a chat_username-to-nickname pair, and
						// a User keyed by showName. Two entries with the same show name leave only
						// the later User in the map.
						for (int index = 0; index < jsonArray.length(); index++) {

							APIHelper jsonObject1 = new APIHelper(jsonArray.getJSONObject(index));
							ChatListItem chatListItem = new ChatListItem(jsonObject1.getString("discussion_id"), jsonObject1.getString("uid"),
									jsonObject1.getString("username"), jsonObject1.getString("showName"), jsonObject1.getString("job_title"),
									jsonObject1.getString("avatar"), jsonObject1.getString("chat_username"), jsonObject1.getString("chat_nickname"),
									jsonObject1.getString("last_message_text"), jsonObject1.getString("last_message_time"), jsonObject1.getInt("unread_message_count"));
							map.put(jsonObject1.getString("chat_username"), jsonObject1.getString("chat_nickname"));
							User user = new User();
							user.setAvatar(jsonObject1.getString("avatar"));
							user.setUsername(jsonObject1.getString("chat_username"));
							user.setNick(jsonObject1.getString("showName"));
							user.setUnreadMsgCount(jsonObject1.getInt("unread_message_count"));

							mapListContact.put(user.getNick(), user);

							lists.add(chatListItem);
						}
						// Fills the shared caches before starting the chat, so the next gotoChat
						// finds them set and opens the chat directly.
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
				// A failed request is only logged, and the chat does not open.
				Log.e(LOG_TAG, resul);
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// The request is pushed onto the app's call stack and then run by startCallApi, so it runs
		// only after being queued.
		AppUtil.getInstance().getStackApp(mContext).push(ac);
		AppUtil.getInstance().startCallApi(mContext);
		return lists;
	}

	/**
	 * Shows a full-screen payment-choice popup over the given view. Tapping the dim backdrop or
	 * the dialog button closes it. Tapping the Alipay row shows its check mark and sets checkPay
	 * to 1, which is not reset when the popup closes.
	 */
	public void showPopupPay(View bt) {
		// Create a View object yourself through inflater
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_pay_selected, null);
		ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.alipayCheck);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// cancel dialog when touch outside
		popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
				checkPay = 1;
			}
		});
		popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
		// Centers the popup, shifted down by half the anchor's height; a 100-pixel button gives an
		// offset of 50.
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);
	}
}
