/*
 * Fills the rows of a service list from BecomeExpertItem.Service objects, reusing each row's
 * cached views through a Holder stored as the view tag. Each row shows the service title in two
 * views, the service details, and a price line built from the price and the note.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.liaofu.R;

import java.util.List;

public class AdapterListServiceBecomeExpert extends BaseAdapter {

	private Context mContext;
	private List<BecomeExpertItem.Service> listItem;
	private Holder mHolder;

	public AdapterListServiceBecomeExpert(Context context,
			List<BecomeExpertItem.Service> items) {
		mContext = context;
		listItem = items;
	}

	/**
	 * Requires a non-null list.
	 */
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row reuses its Holder; only a freshly inflated row runs findViewById.
	 */
	public View getView(final int possion, View v, ViewGroup vg) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.a_adapter_service_becomexpert, null);

			mHolder = new Holder();
			mHolder.setLnRating((LinearLayout) v.findViewById(R.id.lnRating));
			mHolder.setProTxtServiceTitle((TextView) v
					.findViewById(R.id.proTxtServiceTitle));
			mHolder.setProTxtJobTitle((TextView) v
					.findViewById(R.id.proTxtJobTitle));
			mHolder.setProTxtperWeek((TextView) v
					.findViewById(R.id.proTxtperWeek));
			mHolder.setProTxtServiceDes((TextView) v
					.findViewById(R.id.proTxtServiceDes));

			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();

		}

		BecomeExpertItem.Service expertItem = listItem.get(possion);

		// Both the job title view and the service title view receive getServiceTitle().
		mHolder.getProTxtJobTitle().setText(expertItem.getServiceTitle());
		mHolder.getProTxtServiceTitle().setText(expertItem.getServiceTitle());
		mHolder.getProTxtServiceDes().setText(expertItem.getServiceDetails());
		// The price line is the price, the literal 元/次, and the note in full-width parentheses.
		// For example, price 200 and note "1h" give "200元/次 （1h）". A null price or note prints as
		// "null".
		mHolder.getProTxtperWeek().setText(
				expertItem.getServicePrince() + "元/次" + " （"
						+ expertItem.getServiceNote() + "）");
		return v;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	private class Holder {

		private LinearLayout lnRating;
		private TextView proTxtServiceTitle;
		private TextView proTxtJobTitle;
		private TextView proTxtServiceDes;
		private TextView proTxtperWeek;
		private TextView btn_more;

		public TextView getProTxtperWeek() {
			return proTxtperWeek;
		}

		public void setProTxtperWeek(TextView proTxtperWeek) {
			this.proTxtperWeek = proTxtperWeek;
		}

		public TextView getBtn_more() {
			return btn_more;
		}

		public void setBtn_more(TextView btn_more) {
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
