/*
 * Shows the comments on a medical record as rows with an avatar, show name, date, optional image
 * and comment text. Tapping a comment's image opens a full-size preview overlay inside parentView.
 * Tapping the delete icon calls deleteRecord, which shows a progress dialog and queues a
 * delete_record_comment API call through AccountAsync and AppUtil. On success the call asks the
 * hosting ActivityMedicalRecord to reload its data; on failure it shows a toast. notifylist can
 * remove one comment from the local list by id, and setListItem swaps the list without redrawing.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ActivityMedicalRecord;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.CommentItem;
import com.obnotra.apps.wepeers.objects.MedicalRecordObjects.recordcomment;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdapterListMedical extends BaseAdapter {
	private static final String LOG_TAG = AdapterListMedical.class
			.getSimpleName();
	private Context mContext;
	private List<recordcomment> listItem;
	private Holder mHolder;
	/**
	 * Dialog for the delete in progress; each deleteRecord call replaces it, and both API
	 * callbacks dismiss the current one.
	 */
	private ProgressDialog pd;
	/**
	 * Screen view that must hold pop_show_relative, pop_view_pic and pop_dismiss, which the image
	 * preview looks up on each tap.
	 */
	private View parentView;
	private ListView listView;

	public AdapterListMedical(Context mContext, List<recordcomment> listItem,
			View parentView, ListView listView) {
		super();
		this.mContext = mContext;
		this.listItem = listItem;
		this.parentView = parentView;
		this.listView = listView;
	};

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
		return position;
	}

	/**
	 * Swaps the list but does not call notifyDataSetChanged, so the caller must do that to redraw.
	 */
	public void setListItem(List<recordcomment> listItem) {
		this.listItem = listItem;
	}

	@Override
	public View getView(int possion, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.a_adapter_medical, null);
			mHolder = new Holder();
			mHolder.setLnAvatar((RelativeLayout) v.findViewById(R.id.lnAvatar));
			mHolder.setLnLinearLayout((RelativeLayout) v
					.findViewById(R.id.lnBigContent));

			mHolder.setImgQuestion((ImageView) v.findViewById(R.id.adaChatImage));
			mHolder.setImgAvatar((RoundedImageView) v
					.findViewById(R.id.adaAvatar));
			mHolder.setTxtDel((ImageView) v
					.findViewById(R.id.textDel));
			mHolder.setTxtName((TextView) v.findViewById(R.id.adpChatTitle));

			mHolder.setTxtTitle((TextView) v
					.findViewById(R.id.adpChatUndertifi));

			mHolder.setTxtFolow((TextView) v.findViewById(R.id.adpChatDateTime));
			mHolder.setViewHard((ImageView) v.findViewById(R.id.viewHard));
			mHolder.setLnBackView( v.findViewById(R.id.lnBackView));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		// Declared final so the click listeners below can capture the comment bound to this row.
		final recordcomment questionItem = listItem.get(possion);
		String avatar = questionItem.getUserComment().getAvatar();
		// A non-empty avatar loads with the loading_picture placeholder. Otherwise cancelRequest
		// stops a load started for the row's earlier item, so it cannot overwrite the default
		// avatar set next.
		if (avatar != null && !avatar.equals("")) {
			Picasso.with(mContext).load(Uri.parse(avatar))
					.placeholder(R.drawable.loading_picture)
					.into(mHolder.getImgAvatar());
		} else {
			Picasso.with(mContext).cancelRequest(mHolder.getImgAvatar());
			mHolder.getImgAvatar().setImageResource(R.drawable.default_no_avatar);
		}
		// Every user type other than "expert" sees the delete icon; getUserType must not return
		// null, since equals is called on it.
		if(!AppUtil.getInstance().getUserType().equals("expert")){
			mHolder.getTxtDel().setVisibility(View.VISIBLE);
		}else{
			mHolder.getTxtDel().setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled row deletes the id of its current
		// comment, not the one it was built for.
		mHolder.getTxtDel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecord(questionItem.getId());
			}
		});
		mHolder.getTxtTitle().setText(
				questionItem.getUserComment().getShowname());
		mHolder.getTxtFolow().setText(questionItem.getCommentdate());
		final String image = questionItem.getImagepath();
		// With an image path, the thumbnail is shown and clickable; an empty or null path hides
		// it.
		if (image != null && !image.equals("")) {
			mHolder.getImgQuestion().setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(Uri.parse(image))
					.placeholder(R.drawable.loading_picture)
					.into(mHolder.getImgQuestion());
			mHolder.getImgQuestion().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The tap opens the overlay and loads the same URI into pop_view_pic; any
					// exception in these steps leaves default_no_avatar in the preview instead.
					try {
						parentView.findViewById(R.id.pop_show_relative)
								.setVisibility(View.VISIBLE);
						Picasso.with(mContext).load(Uri.parse(image))
								.into((ImageView) parentView
										.findViewById(R.id.pop_view_pic));
					} catch (Exception ex) {
						ex.printStackTrace();
						((ImageView) parentView.findViewById(R.id.pop_view_pic))
								.setImageResource(R.drawable.default_no_avatar);
					}
					// The dismiss handler is set each time the preview opens and only hides the
					// overlay again.
					parentView.findViewById(R.id.pop_dismiss)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									parentView.findViewById(
											R.id.pop_show_relative)
											.setVisibility(View.GONE);
								}
							});
				}
			});
		} else {
			mHolder.getImgQuestion().setVisibility(View.GONE);
		}
		// The separator view is hidden on the last row only and shown again on all others, since
		// rows are recycled.
		if (possion == (listItem.size() - 1)) {
			mHolder.getLnBackView().setVisibility(View.GONE);
		} else {
			mHolder.getLnBackView().setVisibility(View.VISIBLE);
		}
		// A null comment text is shown as an empty string.
		mHolder.getTxtName()
				.setText(questionItem.getRecordcomment() != null ? questionItem
						.getRecordcomment() : "");
		mHolder.getLnAvatar();

		return v;
	}

	/**
	 * Returns the list the adapter itself uses, so changes made through it alter what the adapter
	 * shows.
	 */
	public List<recordcomment> getDataList() {
		return listItem;
	}

	/**
	 * Removes only the first item whose id matches and then stops, so for ids [a, b, b] a call
	 * with "b" leaves [a, b]. An unknown id changes nothing but still redraws, and a null id
	 * throws.
	 */
	public void notifylist(String id) {
		for (int i = 0; i < listItem.size(); i++) {
			if (id.equals(listItem.get(i).getId())) {
				listItem.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Runs the request in the background; the row stays in the list until the success callback
	 * makes the activity reload.
	 */
	public void deleteRecord(final String id) {
		pd = new ProgressDialog(mContext);
		pd.setMessage("载入");
		// The dialog cannot be dismissed by tapping outside it, so the user waits for one of the
		// two callbacks.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The request carries the function name, the current uid and access token, and the comment
		// id.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"function", "delete_record_comment"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("record_comment_id", id));

		// Success casts mContext to ActivityMedicalRecord, so this adapter must be created with
		// that activity as its context. Reloading through getData refreshes the list rather than
		// removing the row locally.
		AccountAsync ac = new AccountAsync(mContext, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				pd.dismiss();
				((ActivityMedicalRecord)mContext).getData();
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// The task is pushed onto the app-wide stack and started through AppUtil rather than run
		// here.
		AppUtil.getInstance().getStackApp(mContext).push(ac);
		AppUtil.getInstance().startCallApi(mContext);
	}

	/**
	 * Holds the views of one inflated a_adapter_medical row and is stored as that row's tag.
	 */
	private class Holder {
		private RoundedImageView imgAvatar;
		private ImageView imgQuestion;
		private ImageView txtDel;
		private ImageView viewHard;
		private RelativeLayout lnLinearLayout;
		private RelativeLayout lnAvatar;
		private ImageView chatbt;
		private View lnBackView;

		public View getLnBackView() {
			return lnBackView;
		}

		public void setLnBackView(View lnBackView) {
			this.lnBackView = lnBackView;
		}

		public RelativeLayout getLnAvatar() {
			return lnAvatar;
		}

		public void setLnAvatar(RelativeLayout lnAvatar) {
			this.lnAvatar = lnAvatar;
		}

		public ImageView getTxtDel() {
			return txtDel;
		}

		public void setTxtDel(ImageView txtDel) {
			this.txtDel = txtDel;
		}

		public RelativeLayout getLnLinearLayout() {
			return lnLinearLayout;
		}

		public void setLnLinearLayout(RelativeLayout lnLinearLayout) {
			this.lnLinearLayout = lnLinearLayout;
		}

		public ImageView getViewHard() {
			return viewHard;
		}

		public void setViewHard(ImageView viewHard) {
			this.viewHard = viewHard;
		}

		public ImageView getChatbt() {
			return chatbt;
		}

		public void setChatbt(ImageView chatbt) {
			this.chatbt = chatbt;
		}

		private TextView txtName;
		private TextView txtTitle;
		private TextView txtNote;
		private TextView txtFolow;

		public RoundedImageView getImgAvatar() {
			return imgAvatar;
		}

		public void setImgAvatar(RoundedImageView imgAvatar) {
			this.imgAvatar = imgAvatar;
		}

		public ImageView getImgQuestion() {
			return imgQuestion;
		}

		public void setImgQuestion(ImageView imgQuestion) {
			this.imgQuestion = imgQuestion;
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
