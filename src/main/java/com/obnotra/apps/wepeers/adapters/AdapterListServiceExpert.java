/*
 * Feeds a list view with one row per service of an expert: a rating count, five star images
 * derived from the average rating, the service title and description, and a divider. getView
 * inflates a layout only when no old row is passed in, keeps that row's child views in a Holder
 * set as its tag, and rebinds every view on each call. Tapping a row's more area stores that
 * service in the AppUtil singleton and then opens Activity_Infor_Service.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Activity_Infor_Service;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.liaofu.R;

import java.util.List;

public class AdapterListServiceExpert extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself, not a copy, read on every getCount and getView call, so later
	 * changes to it show up on the next call and a null list makes getCount throw.
	 */
	private List<ExpertDetailItems.Service> listItem;
	/**
	 * Shared by all rows and reassigned at the start of each getView call, so it points at the
	 * right row's views only within that call.
	 */
	private Holder mHolder;
	private int withScreen;

	public AdapterListServiceExpert(Context c,
			List<ExpertDetailItems.Service> items, int width) {
		mContext = c;
		listItem = items;
		this.withScreen = width;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	public View getView(final int possion, View convertView, ViewGroup parent) {

		View v = convertView;

		// A null convertView means there is no row to recycle: inflate a fresh one and look up its
		// children once, caching them in the Holder tag so later reuse skips the lookups.
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.a_adapter_list_service, null);
			mHolder = new Holder();
			mHolder.setBtn_more((RelativeLayout) v.findViewById(R.id.rl_more));
			mHolder.setLnRating((LinearLayout) v.findViewById(R.id.lnRating));
			mHolder.setProTxtServiceTitle((TextView) v
					.findViewById(R.id.proTxtServiceTitle));
			mHolder.setProTxtJobTitle((TextView) v
					.findViewById(R.id.proTxtJobTitle));
			mHolder.setProTxtServiceDes((TextView) v
					.findViewById(R.id.proTxtServiceDes));
			mHolder.setCountRate((TextView) v.findViewById(R.id.countRate));
			mHolder.setViewLine((View) v.findViewById(R.id.viewLine));

			v.setTag(mHolder);
		} else {
			// Recycled row, whose children were cached when it was first inflated.
			mHolder = (Holder) v.getTag();
		}

		ExpertDetailItems.Service expertItem = listItem.get(possion);

		// The count is wrapped in parentheses, so 12 shows as "(12)".
		mHolder.getCountRate().setText("(" + expertItem.getCountRating() + ")");

		try {
			// A null or non-numeric average rating throws here, before removeAllViews, so a
			// recycled row keeps the stars of the row it last showed; the catch only prints the
			// stack trace.
			Float ratePoint = Float.parseFloat(expertItem.getAverageRating());
			// Clears stars from earlier binds; without it a recycled row would gain five more
			// images on each bind.
			mHolder.getLnRating().removeAllViews();
			// Draw five stars for the average rating
			for (int i = 1; i <= 5; i++) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, 0, 2, 0);
				ImageView im = new ImageView(mContext);

				// ratePoint - ratePoint % 1 is the whole part, so for 3.5 stars 1 to 3 are lit
				// here.
				if (i <= ratePoint - ratePoint % 1) {
					im.setLayoutParams(param);
					im.setImageResource(R.drawable.star_on);
					mHolder.getLnRating().addView(im);
				} else if (((ratePoint + ratePoint % 1)) == i) {
					im.setLayoutParams(param);
					im.setImageResource(R.drawable.star_on);
					mHolder.getLnRating().addView(im);
				} else {
					im.setLayoutParams(param);
					im.setImageResource(R.drawable.star_off_48);
					mHolder.getLnRating().addView(im);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new listener is set on every bind, so a recycled row opens the service at its current
		// position, captured through the final parameter.
		mHolder.getBtn_more().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service is stored before the activity starts, so it is already in place when
				// Activity_Infor_Service is launched.
				AppUtil.getInstance().setServiceInforClicked(
						listItem.get(possion));
				mContext.startActivity(new Intent(mContext,
						Activity_Infor_Service.class));
			}
		});
		// The divider is hidden only on the last row; both branches are needed because a recycled
		// row may still carry the visibility set for another position.
		if(possion == (listItem.size()-1)){
			mHolder.getViewLine().setVisibility(View.GONE);
		}else{
			mHolder.getViewLine().setVisibility(View.VISIBLE);
		}
		mHolder.getProTxtServiceTitle().setText(expertItem.getServiceTitle());
		// The job title view is also set from getServiceTitle, so both text views show the same
		// string.
		mHolder.getProTxtJobTitle().setText(expertItem.getServiceTitle());
		mHolder.getProTxtServiceDes().setText(expertItem.getServiceDescription());
		return v;
	}

	/**
	 * Caches one row's child views; it is set as the row's tag when the row is inflated and read
	 * back when the row is recycled.
	 */
	private class Holder {
		private View viewLine;
		private RelativeLayout btn_more;
		private LinearLayout lnRating;
		private TextView proTxtJobTitle, proTxtServiceDes, proTxtServiceTitle,
				countRate, proTxtServicePrice;
		public TextView getCountRate() {
			return countRate;
		}

		public void setCountRate(TextView countRate) {
			this.countRate = countRate;
		}

		public TextView getProTxtServicePrice() {
			return proTxtServicePrice;
		}

		public void setProTxtServicePrice(TextView proTxtServicePrice) {
			this.proTxtServicePrice = proTxtServicePrice;
		}

		public View getViewLine() {
			return viewLine;
		}

		public void setViewLine(View viewLine) {
			this.viewLine = viewLine;
		}

		public RelativeLayout getBtn_more() {
			return btn_more;
		}

		public void setBtn_more(RelativeLayout btn_more) {
			this.btn_more = btn_more;
		}

		public TextView getProTxtServiceTitle() {
			return proTxtServiceTitle;
		}

		public LinearLayout getLnRating() {
			return lnRating;
		}

		public void setLnRating(LinearLayout lnRating) {
			this.lnRating = lnRating;
		}

		public void setProTxtServiceTitle(TextView proTxtServiceTitle) {
			this.proTxtServiceTitle = proTxtServiceTitle;
		}

		public TextView getProTxtJobTitle() {
			return proTxtJobTitle;
		}

		public void setProTxtJobTitle(TextView proTxtJobTitle) {
			this.proTxtJobTitle = proTxtJobTitle;
		}

		public TextView getProTxtServiceDes() {
			return proTxtServiceDes;
		}

		public void setProTxtServiceDes(TextView proTxtServiceDes) {
			this.proTxtServiceDes = proTxtServiceDes;
		}
	}
}
