/*
 * Binds a list of medical record objects to list rows. Each row shows the author name, date,
 * record text, an optional image, a nested list of comments, a delete icon and an add-comment
 * button. getView inflates a new row or reuses one through the Holder tag pattern, then rewires
 * every listener for the record at that position. Deleting sends a delete_record request through
 * AccountAsync, queued on the AppUtil stack, and on success asks the hosting ActivityMedicalRecord
 * to reload its data. Tapping an image opens a popup inside the parent view given to the
 * constructor, so that view must contain the popup ids.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.obnotra.apps.wepeers.activities.ActivityMedicalRecord;
import com.obnotra.apps.wepeers.activities.Activity_Add_Comment_Record;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.objects.MedicalRecordObjects;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdapterListMedicalRecord extends BaseAdapter {

	private Context mContext;
	private List<MedicalRecordObjects> listItem;
	/**
	 * Holder of the row most recently bound; it is reassigned on every getView call, so it is only
	 * meaningful within that call.
	 */
	private Holder mHolder;
	/**
	 * Root view that holds the image popup views (pop_show_relative, pop_view_pic, pop_dismiss);
	 * it is also passed to each nested comment adapter.
	 */
	private View parentView;
	/**
	 * Progress dialog of the latest delete request; the delegate callbacks dismiss whatever this
	 * field holds when they run.
	 */
	private ProgressDialog pd;

	/**
	 * The list is kept by reference, not copied, so notifi and every refresh act on the caller's
	 * list.
	 */
	public AdapterListMedicalRecord(Context context, List<MedicalRecordObjects> listMedical,View v) {
		this.mContext = context;
		this.listItem = listMedical;
		this.parentView = v;
	}

	public List<MedicalRecordObjects> getListData() {
		return listItem;
	}

	/**
	 * Appends one record to the end and refreshes, so the list given to the constructor or
	 * setListItem must accept add.
	 */
	public void notifi(MedicalRecordObjects medical) {

		listItem.add(medical);
		notifyDataSetChanged();
	}

	public void setListItem(List<MedicalRecordObjects> listM) {
		listItem = listM;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return listItem.size();
	}

	public Object getItem(int position) {

		return listItem.get(position);
	}

	/**
	 * Row ids are positions, so a record's id changes when records before it are added or removed.
	 */
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int possion, View convertView, ViewGroup viewGroup) {
		// A null convertView means a new row is inflated and its child views are cached in a
		// Holder stored as the tag; a recycled row just reads that Holder back, which avoids
		// repeated findViewById calls.
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.a_adapter_medical_record, null);
			mHolder = new Holder();
			mHolder.setAdapDateTime((TextView) v.findViewById(R.id.adapDateTime));
			mHolder.setAdapName((TextView) v.findViewById(R.id.adapName));
			mHolder.setBlockInfo((ListView) v.findViewById(R.id.lvComment));
			mHolder.setIcBin((ImageView) v.findViewById(R.id.icBin));
			mHolder.setImgDemo((ImageView) v.findViewById(R.id.imgDemo));
			mHolder.setContentMedicalRecord((TextView) v.findViewById(R.id.medicalRecordConvention));
			mHolder.setBtAddComment((MaterialRippleLayout)v.findViewById(R.id.btAddComment));
			mHolder.setViewBlackLine(v.findViewById(R.id.viewBlackLine));
			// Applied once per inflated row to the nested comment list, not again when the row is
			// reused.
			AppUtil.getInstance().setListViewSave(mHolder.getBlockInfo());
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		// Assumes possion is within listItem.
		final MedicalRecordObjects medicalRecordObjects = listItem.get(possion);
		// experts may not delete records
		if (AppUtil.getInstance().getUserType().equals("expert")) {
			mHolder.getIcBin().setVisibility(View.GONE);
		} else {
			mHolder.getIcBin().setVisibility(View.VISIBLE);
		}

		// Listeners are reset on every bind and capture the final record from this call, so a
		// recycled row's bin and add-comment button act on the record now shown, not the one first
		// bound.
		mHolder.getIcBin().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecord(medicalRecordObjects.getId());
			}
		});

		mHolder.getBtAddComment().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, Activity_Add_Comment_Record.class);
				// A record with an empty id opens nothing; the id must not be null because equals
				// is called on it.
				if(!medicalRecordObjects.getId().equals("")){
					intent.putExtra("id_record",medicalRecordObjects.getId());
					mContext.startActivity(intent);
				}
			}
		});

		mHolder.getAdapName().setText(medicalRecordObjects.getUser().getShowname());
		// getImage() must be non-null. An empty string hides the image view; anything else is
		// parsed as a Uri and loaded by Picasso with a placeholder. Exceptions while building the
		// request are printed and the view stays visible.
		if (medicalRecordObjects.getImage().equals("")){
			mHolder.getImgDemo().setVisibility(View.GONE);
		}else {
			mHolder.getImgDemo().setVisibility(View.VISIBLE);
			try {
				Picasso.with(mContext)
						.load(Uri.parse(medicalRecordObjects.getImage()))
						.placeholder(R.drawable.loading_picture)
						.into(mHolder.getImgDemo());
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}
		mHolder.getContentMedicalRecord().setText(medicalRecordObjects.getRecord());
		mHolder.getAdapDateTime().setText(medicalRecordObjects.getCreated_date());


		if (mHolder.getBlockInfo() != null) {
			// A fresh comment adapter is built on every bind from this record's comment list, and
			// the nested ListView is then resized using the nav-drawer icon size dimension for
			// both size arguments.
			AdapterListMedical adapterListComment = new AdapterListMedical(mContext, medicalRecordObjects.getRecordcomment(),parentView,mHolder.getBlockInfo());
			mHolder.getBlockInfo().setAdapter(adapterListComment);
			adapterListComment.notifyDataSetChanged();
			UtilHelper.getListViewSize2(mHolder.getBlockInfo(),(int) mContext.getResources().getDimension(R.dimen.nav_drawer_item_row_icon_size),(int) mContext.getResources().getDimension(R.dimen.nav_drawer_item_row_icon_size));
		}

		// The separator line shows only when the record has at least one comment; for example, 0
		// comments hides it and 2 comments show it.
		if(medicalRecordObjects.getRecordcomment().size()<=0){
			mHolder.getViewBlackLine().setVisibility(View.GONE);
		}else {
			mHolder.getViewBlackLine().setVisibility(View.VISIBLE);
		}
		// show the image full size in the parent's popup
		mHolder.getImgDemo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// If loading throws, the popup falls back to the default avatar drawable; the
					// popup stays visible either way.
					parentView.findViewById(R.id.pop_show_relative).setVisibility(View.VISIBLE);
					Picasso.with(mContext)
							.load(Uri.parse(medicalRecordObjects.getImage()))
							.into(((ImageView)parentView.findViewById(R.id.pop_view_pic)));
				}catch (Exception ex){
					ex.printStackTrace();
					((ImageView)parentView.findViewById(R.id.pop_view_pic)).setImageResource(R.drawable.default_no_avatar);
				}
				// The dismiss handler is set again on each image tap and only hides the popup
				// container.
				parentView.findViewById(R.id.pop_dismiss).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						parentView.findViewById(R.id.pop_show_relative).setVisibility(View.GONE);

					}
				});
			}
		});
		return v;
	}

	/**
	 * Shows a dialog that touches outside cannot cancel, builds the form pairs function, uid,
	 * token and record_id, then queues an AccountAsync on the app stack and starts the API calls.
	 */
	public void deleteRecord(String id) {
		pd = new ProgressDialog(mContext);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "delete_record"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("record_id", id ));
		AccountAsync ac = new AccountAsync(mContext, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				// Success assumes mContext is an ActivityMedicalRecord; its getData reloads the
				// list rather than removing the row locally.
				pd.dismiss();
				((ActivityMedicalRecord)mContext).getData();
			}

			@Override
			public void onFail(String resul) {
				// On failure the list is left as it is and a short toast is shown.
				pd.dismiss();
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(mContext).push(ac);
		AppUtil.getInstance().startCallApi(mContext);
	}

	/**
	 * Cache of one row's child views, stored as the row tag; it holds only plain getters and
	 * setters with no logic.
	 */
	private class Holder {
		private TextView adapName;
		private TextView adapDateTime;
		private TextView contentMedicalRecord;
		private ListView blockInfo;
		private ImageView imgDemo;
		private View viewBlackLine;
		private ImageView icBin;
		private MaterialRippleLayout btAddComment;

		public View getViewBlackLine() {
			return viewBlackLine;
		}

		public void setViewBlackLine(View viewBlackLine) {
			this.viewBlackLine = viewBlackLine;
		}

		public ImageView getImgDemo() {
			return imgDemo;
		}

		public void setImgDemo(ImageView imgDemo) {
			this.imgDemo = imgDemo;
		}

		public TextView getContentMedicalRecord() {
			return contentMedicalRecord;
		}

		public void setContentMedicalRecord(TextView contentMedicalRecord) {
			this.contentMedicalRecord = contentMedicalRecord;
		}

		public ListView getBlockInfo() {
			return blockInfo;
		}

		public void setBlockInfo(ListView tvInfo) {
			this.blockInfo = tvInfo;
		}

		public TextView getAdapName() {
			return adapName;
		}

		public void setAdapName(TextView adapName) {
			this.adapName = adapName;
		}

		public TextView getAdapDateTime() {
			return adapDateTime;
		}

		public void setAdapDateTime(TextView adapDateTime) {
			this.adapDateTime = adapDateTime;
		}

		public ImageView getIcBin() {
			return icBin;
		}

		public void setIcBin(ImageView icBin) {
			this.icBin = icBin;
		}

		public MaterialRippleLayout getBtAddComment() {
			return btAddComment;
		}

		public void setBtAddComment(MaterialRippleLayout btAddComment) {
			this.btAddComment = btAddComment;
		}
	}
}
