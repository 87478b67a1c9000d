/*
 * Turns a list of ExpertItem objects into rows of the adapter_expert layout for a list view. When
 * no recycled row is passed in, getView inflates a new row, looks up its child views once and
 * stores them in a Holder set as the row's tag. Recycled rows get their Holder back from the tag.
 * Each call then fills the service title and description, the first major and first field skill
 * name, the job title, the follower count and the display name. It also loads the avatar through
 * Picasso and hides the divider line on the last row only.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListExpert extends BaseAdapter {
	private Context mContext;
	private List<ExpertItem> listItem;
	/**
	 * Holder of the row being bound right now; it is reassigned on every getView call, so it
	 * carries nothing from one row to the next.
	 */
	private Holder mHolder;

	/**
	 * The caller's list is kept by reference, so later changes to it reach this adapter, but they
	 * appear on screen only after notifyDataSetChanged.
	 */
	public AdapterListExpert(Context mContext, List<ExpertItem> listItem) {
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
		// The row id is just the position, so an id names a different item once the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int possion, View v, ViewGroup parent) {
		// A null convertView means there is no recycled row, so the layout is inflated and every
		// child is found once; recycled rows skip the findViewById lookups.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_expert, null);
			mHolder = new Holder();
			mHolder.setImgExpertImage((RoundedImageView) v
					.findViewById(R.id.adaExpertAvatar));
			mHolder.setTxtSeviceTitle((TextView) v
					.findViewById(R.id.adpExpertSerTitle));
			mHolder.setTxtSeviceDes((TextView) v
					.findViewById(R.id.adpExpertSerDes));
			mHolder.setTxtSkillMajor((TextView) v
					.findViewById(R.id.adpExpertSkillMajor));
			mHolder.setTxtSkillFeil((TextView) v
					.findViewById(R.id.adpExpertSkillFiel));
			mHolder.setTxtExpertJobTitles((TextView) v
					.findViewById(R.id.adpExpertJobTitles));
			mHolder.setTxtFolow((TextView) v
					.findViewById(R.id.adpExpertCountFlows));
			mHolder.setTxtName((TextView) v.findViewById(R.id.adpExpertBio));
			mHolder.setViewLine( v.findViewById(R.id.viewLine));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		ExpertItem expertItem = listItem.get(possion);
		// Only the last position hides the divider: with 5 items, position 4 gets GONE and 0 to 3
		// get VISIBLE. The else branch matters because a recycled row may come from the old last
		// row.
		if(possion == (listItem.size()-1)){
			mHolder.getViewLine().setVisibility(View.GONE);
		}else{
			mHolder.getViewLine().setVisibility(View.VISIBLE);
		}
		// title
		mHolder.getTxtSeviceTitle().setText(expertItem.getExpServiceTitle());
		// major and fileds
		ExpertItem.SkillItem skillItem = expertItem.getSkillMajor();
		// Starts empty so that a skill list with no names clears any text a recycled row still
		// shows.
		String skill = "";
		
		// avatar
		Picasso.with(mContext).load(Uri.parse(expertItem.getExpAvatar()))
				.into(mHolder.getImgExpertImage());
		// des
		mHolder.getTxtSeviceDes().setText(expertItem.getExpServiceDescription());
		// major
		
		if (skillItem.getNameSkills().size() != 0){
			skill = skillItem.getNameSkills().get(0);
		}
		mHolder.getTxtSkillMajor().setText(skill);
		// field
		skillItem = expertItem.getSkillField();
		// Reset so that a field with no names shows empty text rather than the major's value.
		skill = "";
		if (skillItem.getNameSkills().size() !=  0){
			skill = skillItem.getNameSkills().get(0);
			Log.e("laodjashds asd: ", skill);
		}
		mHolder.getTxtSkillFeil().setText(skill);
		// job title
		mHolder.getTxtExpertJobTitles().setText(expertItem.getExpJobTitle());
		// folwor
		mHolder.getTxtFolow().setText(expertItem.getExpFolow() + " 人关注");
		// username
		mHolder.getTxtName().setText(expertItem.getExpShowName());
		return v;
	}

	/**
	 * Holds the child views of one inflated row and travels with that row as its tag.
	 */
	private class Holder {
		private RoundedImageView imgExpertImage;
		private TextView txtSeviceTitle;
		private TextView txtSeviceDes;
		private TextView txtSkillMajor;
		private TextView txtSkillFeil;
		private TextView txtExpertJobTitles;
		private TextView txtFolow;
		private TextView txtName;
		private View viewLine;

		public RoundedImageView getImgExpertImage() {
			return imgExpertImage;
		}

		public void setImgExpertImage(RoundedImageView imgExpertImage) {
			this.imgExpertImage = imgExpertImage;
		}

		public TextView getTxtSeviceTitle() {
			return txtSeviceTitle;
		}

		public void setTxtSeviceTitle(TextView txtSeviceTitle) {
			this.txtSeviceTitle = txtSeviceTitle;
		}

		public View getViewLine() {
			return viewLine;
		}

		public void setViewLine(View viewLine) {
			this.viewLine = viewLine;
		}

		public TextView getTxtSeviceDes() {
			return txtSeviceDes;
		}

		public void setTxtSeviceDes(TextView txtSeviceDes) {
			this.txtSeviceDes = txtSeviceDes;
		}

		public TextView getTxtSkillMajor() {
			return txtSkillMajor;
		}

		public void setTxtSkillMajor(TextView txtSkillMajor) {
			this.txtSkillMajor = txtSkillMajor;
		}

		public TextView getTxtSkillFeil() {
			return txtSkillFeil;
		}

		public void setTxtSkillFeil(TextView txtSkillFeil) {
			this.txtSkillFeil = txtSkillFeil;
		}

		public TextView getTxtExpertJobTitles() {
			return txtExpertJobTitles;
		}

		public void setTxtExpertJobTitles(TextView txtExpertJobTitles) {
			this.txtExpertJobTitles = txtExpertJobTitles;
		}

		public TextView getTxtFolow() {
			return txtFolow;
		}

		public void setTxtFolow(TextView txtFolow) {
			this.txtFolow = txtFolow;
		}

		public TextView getTxtName() {
			return txtName;
		}

		public void setTxtName(TextView txtName) {
			this.txtName = txtName;
		}

	}

}
