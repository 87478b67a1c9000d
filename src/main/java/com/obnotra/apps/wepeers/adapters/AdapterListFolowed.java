/*
 * Turns a list of Activity_List_Folowed.Follower entries into rows of the adapter_list_folowed
 * layout. Each row shows an avatar, a show name and a job title. New rows are inflated and their
 * views cached in a Holder stored as the tag; recycled rows take that Holder back. The avatar
 * falls back to a bundled image when the follower has no avatar string.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Activity_List_Folowed;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListFolowed extends BaseAdapter {
	private Context mContext;
	private List<Activity_List_Folowed.Follower> listItem;
	/**
	 * Reassigned on each getView call to the Holder of the row being bound.
	 */
	private Holder mHolder;

	public AdapterListFolowed(Context mContext,
			List<Activity_List_Folowed.Follower> listItem) {
		super();
		this.mContext = mContext;
		this.listItem = listItem;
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

	@Override
	public View getView(int possion, View v, ViewGroup parent) {
		// Inflate and look up the views only when no recycled row is given.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_list_folowed, null);
			mHolder = new Holder();
			mHolder.setImgExpertImage((RoundedImageView) v
					.findViewById(R.id.avatar));
			mHolder.setTxtSeviceTitle((TextView) v
					.findViewById(R.id.name));
			mHolder.setTxtSeviceDes((TextView) v
					.findViewById(R.id.jobTitle));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		Activity_List_Folowed.Follower f = listItem.get(possion);
		String av = f.getAvatar();
		// A null or empty avatar sets default_no_avatar without calling Uri.parse. Setting it on
		// every bind also replaces the picture a recycled row still holds.
		if((av == null) || (av.equals("")))
			mHolder.getImgExpertImage().setImageResource(R.drawable.default_no_avatar);
		else
			Picasso.with(mContext).load(Uri.parse(av))
					.into(mHolder.getImgExpertImage());
		// txtSeviceTitle is bound to R.id.name and txtSeviceDes to R.id.jobTitle, so they show the
		// follower's show name and job title.
		mHolder.getTxtSeviceTitle().setText(f.getShowName());
		mHolder.getTxtSeviceDes().setText(f.getJob_title());
		return v;
	}

	private class Holder {
		private RoundedImageView imgExpertImage;
		private TextView txtSeviceTitle;
		private TextView txtSeviceDes;

		public TextView getTxtSeviceTitle() {
			return txtSeviceTitle;
		}

		public void setTxtSeviceTitle(TextView txtSeviceTitle) {
			this.txtSeviceTitle = txtSeviceTitle;
		}

		public TextView getTxtSeviceDes() {
			return txtSeviceDes;
		}

		public void setTxtSeviceDes(TextView txtSeviceDes) {
			this.txtSeviceDes = txtSeviceDes;
		}

		public RoundedImageView getImgExpertImage() {
			return imgExpertImage;
		}

		public void setImgExpertImage(RoundedImageView imgExpertImage) {
			this.imgExpertImage = imgExpertImage;
		}
	}
}
