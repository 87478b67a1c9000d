/*
 * Binds question items to rows that show the title, question text, author avatar and nick, first
 * major and field skill, and comment count, and deletes a question through a full-screen popup. On
 * every bind the adapter reads the AppUtil singleton to decide whether the bin and check icons
 * show, and a bin tap opens the popup for that position. Confirming in the popup posts a
 * delete_question request through an AccountAsync queued on AppUtil's stack. Its callbacks report
 * back through the owning fragment and, on status 1, drop the item from listItem and refresh the
 * list.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.fragments.Frag_List_Creaded;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterList extends BaseAdapter {

	public Context mContext;
	/**
	 * This field is reused across getView calls and reassigned on each one, so it only names the
	 * holder of the row currently being bound.
	 */
	private Holder mHolder;
	private PopupWindow popupWindow;
	private Typeface myTypeface;	
	public List<QuestionItems> listItem;	
	public ProgressDialog pd;
	/**
	 * This stays null with the two-argument constructor, and the delete callbacks call
	 * frag.showAlert, so deleting needs the three-argument constructor.
	 */
	public Frag_List_Creaded frag;
	public AdapterList(Context context, List<QuestionItems> listItem) {
		this.mContext = context;
		this.listItem = listItem;
	}
	public AdapterList(Context context, List<QuestionItems> listItem, Frag_List_Creaded frag) {
		this.mContext = context;
		this.listItem = listItem;
		this.frag = frag;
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
		return position;
	}

	@Override
	public View getView(final int possion, View v, ViewGroup viewGroup) {
		
		if (v == null) {
			LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_list_cs, null);
			mHolder = new Holder();
			mHolder.setAdpListTitle3((TextView)v.findViewById(R.id.adpListTitle3));
			mHolder.setAdpListTitle4((TextView)v.findViewById(R.id.adpListTitle4));
			mHolder.setTxtName((TextView)v.findViewById(R.id.adpListTitle1));
			mHolder.setTxtNote((TextView)v.findViewById(R.id.adpListTitle2));
			mHolder.setTxtTitle((TextView)v.findViewById(R.id.adpListTitle5));
			mHolder.setTxtFolow((TextView)v.findViewById(R.id.adpListTitle6));
			mHolder.setImgView((RoundedImageView)v.findViewById(R.id.adaListAvatar));
			mHolder.setIconBin((ImageView)v.findViewById(R.id.iconBin));
			mHolder.setIconCheckRed((ImageView)v.findViewById(R.id.iconCheckRed));
			
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		// When the flag is 1 the icons are hidden and no listener is set. A recycled row keeps the
		// listener from its earlier bind, but that listener cannot be reached while the icon is
		// gone.
		if (AppUtil.getInstance().getShowElementCheck() == 1) {
			mHolder.getIconBin().setVisibility(View.GONE);
			mHolder.getIconCheckRed().setVisibility(View.GONE);
		}else {
			mHolder.getIconBin().setVisibility(View.VISIBLE);
			mHolder.getIconCheckRed().setVisibility(View.VISIBLE);
			mHolder.getIconBin().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is anchored on the shared top banner view rather than on this row,
					// so only the position ties it to the item.
					showPopupChangeAvatar(AppUtil.getInstance().getTopBanner(), possion);
					
				}
			});
		}
		// getUser() must be non-null here, because the log, avatar and nick lines all read from
		// it.
		final QuestionItems expertItem = (QuestionItems) listItem.get(possion);
		Log.i("AdpaterList :", expertItem.getUser().getNick());
		mHolder.getTxtName().setText(expertItem.getTitle());
		mHolder.getTxtNote().setText(expertItem.getQuestion());
		 String avatar =  expertItem.getUser().getAvatar();
		 // A null or empty avatar URL shows the bundled default image. Otherwise Picasso loads the
		 // URL into the rounded view asynchronously.
		 if (avatar != null && !avatar.equals("")) {
			 Picasso.with(mContext).load(Uri.parse(avatar)).into(mHolder.getImgView());
			}else {
				mHolder.getImgView().setImageResource(R.drawable.default_no_avatar);
			}
		 // Each skill label shows only the first name in its list and is hidden when the skill
		 // object is null or has no names. The element is cast to CharSequence, so the list must
		 // hold strings or other CharSequences.
		 if (expertItem.getSkillMajor() != null && expertItem.getSkillMajor().getNameSkills().size() >0) {
			 mHolder.getAdpListTitle3().setVisibility(View.VISIBLE);
			 mHolder.getAdpListTitle3().setText((CharSequence) expertItem.getSkillMajor().getNameSkills().get(0));
				
			}else {
				mHolder.getAdpListTitle3().setVisibility(View.GONE);
			}
		 if (expertItem.getSkillField() != null && expertItem.getSkillField().getNameSkills().size() >0) {
			 mHolder.getAdpListTitle4().setVisibility(View.VISIBLE);
			 mHolder.getAdpListTitle4().setText((CharSequence) expertItem.getSkillField().getNameSkills().get(0));
				
			}else {
				mHolder.getAdpListTitle4().setVisibility(View.GONE);
			}
		mHolder.getTxtTitle().setText(expertItem.getUser().getNick());
		// The comment count gets a fixed suffix, so 3 becomes "3 人评论".
		mHolder.getTxtFolow().setText(expertItem.getCommentCount() +" 人评论");
		
		return v;
	}
	/**
	 * Builds a new full-screen popup for the question at possion and shows it centered, shifted
	 * down by half of bt's height, so a banner 120 px tall gives a 60 px offset. Each call
	 * replaces popupWindow, and every callback reads that field when it runs, so they close the
	 * most recently shown popup.
	 */
	public void showPopupChangeAvatar(View bt, final int possion) {

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.dialog_delete_quetion, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final ImageView imageView = (ImageView) popupView.findViewById(R.id.popImage);

		// Tapping alphaView or uploadImg only closes the popup, and neither sends a request.
		popupView.findViewById(R.id.alphaView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.uploadImg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.lnAlipay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// The dialog is cancelable, so back can close it while the request continues, and
				// both callbacks dismiss it again.
				pd = new ProgressDialog(mContext);
				pd.setMessage("载入");
				pd.setCancelable(true);
				pd.show();
					// 發送Json
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("function","delete_question"));										
					nameValuePairs.add(new BasicNameValuePair("uid",AppUtil.getInstance().getUid()));							
					nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
					// The item is read from listItem at click time and later removed by object
					// rather than by index, so the right question is removed even if the list
					// shifts before the response arrives.
					final QuestionItems questionItem = listItem.get(possion);
					nameValuePairs.add(new BasicNameValuePair("question_id", questionItem.getId()));
					
					// animation
					AlphaAnimation ani = new AlphaAnimation(0.0f, 1.0f);
					// Here the fade-in is only attached to imageView, and the success path swaps
					// in a matching fade-out before it closes the popup.
					ani.setDuration(1000);
					imageView.setAnimation(ani);
				final	AccountAsync ac = new AccountAsync(mContext,new Delegate() {
						@Override
						public void onSuccess(String resul) {
							pd.dismiss();
							// This runs on every success callback before the result is checked, so
							// the flag is raised even when the status is not 1.
							AppUtil.getInstance().setCheckDataProfileUpdate(true);
							AlphaAnimation ani = new AlphaAnimation(1.0f,	0.0f);
							ani.setDuration(1000);
							// A null or empty result only closes the progress dialog and leaves
							// the popup open. The popup is dismissed before parsing, so malformed
							// JSON still closes it.
							if (resul != null && !resul.equals("")) {
								try {
									imageView.setAnimation(ani);
									popupWindow.dismiss();
									
									JSONObject obj = new JSONObject(resul);
									// Only status "1" flags the question list for refresh, shows
									// the success alert and removes the question locally.
									if (obj.getString("status").equals("1")) {
										AppUtil.getInstance().setCheckUpdateListQuestions(true);
										frag.showAlert(true);
										listItem.remove(questionItem);
										notifyDataSetChanged();
									} else {
										frag.showAlert(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFail(String resul) {
							pd.dismiss();
							if (resul != null && !resul.equals("")) {
								try {
									// Here the JSON is parsed before the popup is dismissed, so an
									// unparsable failure body leaves the popup open and shows no
									// alert or toast.
									JSONObject obj = new JSONObject(resul);
									popupWindow.dismiss();
									frag.showAlert(false);
									Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
					// The adapter never executes the AccountAsync itself. It pushes it onto
					// AppUtil's stack and then calls startCallApi.
					AppUtil.getInstance().getStackApp(mContext).push(ac);
					AppUtil.getInstance().startCallApi(mContext);

			}
		});

		popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);

	}



	/**
	 * Caches the row's child views found once at inflation, so later binds of a recycled row skip
	 * findViewById.
	 */
	private class Holder {

		private TextView txtName;
		private TextView txtTitle;
		private TextView txtNote;
		private TextView txtFolow;
		private RoundedImageView imgView;
		private TextView adpListTitle3;
		private TextView adpListTitle4;
		private ImageView iconBin;
		private ImageView iconCheckRed;
		public ImageView getIconCheckRed() {
			return iconCheckRed;
		}
		public void setIconCheckRed(ImageView iconCheckRed) {
			this.iconCheckRed = iconCheckRed;
		}
		public ImageView getIconBin() {
			return iconBin;
		}
		public void setIconBin(ImageView iconBin) {
			this.iconBin = iconBin;
		}
		public TextView getAdpListTitle3() {
			return adpListTitle3;
		}
		public void setAdpListTitle3(TextView adpListTitle3) {
			this.adpListTitle3 = adpListTitle3;
		}
		public TextView getAdpListTitle4() {
			return adpListTitle4;
		}
		public void setAdpListTitle4(TextView adpListTitle4) {
			this.adpListTitle4 = adpListTitle4;
		}
		public RoundedImageView getImgView() {
			return imgView;
		}
		public void setImgView(RoundedImageView imgView) {
			this.imgView = imgView;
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
