/*
 * Feeds a list view with one row per user rating of an expert: the rater's name and avatar, the
 * comment, the service title and five star images derived from the rate point. getView inflates a
 * layout only when no old row is passed in, keeps the row's child views in a Holder set as its
 * tag, and rebinds every view on each call. Avatars load through Picasso, and a bundled image is
 * shown when the rater has no avatar URL.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListUserRates extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself, not a copy; getListData hands the same reference back out, so a
	 * change made through either side alters what the adapter shows.
	 */
	private List<ExpertDetailItems.UserRate> listItem;
	/**
	 * Shared by all rows and reassigned at the start of each getView call, so it points at the
	 * right row's views only within that call.
	 */
	private Holder mHolder;
	private LinearLayout lnRating;
	private int sizeScreen;

	public AdapterListUserRates(Context c,
			List<ExpertDetailItems.UserRate> items, int width) {
		mContext = c;
		listItem = items;
		this.sizeScreen = width;
	}

	public List<ExpertDetailItems.UserRate> getListData() {
		return listItem;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public View getView(final int possion, View convertView, ViewGroup parent) {

		View v = convertView;

		// No row to recycle: inflate one and cache its children in a Holder stored as the row's
		// tag, so reuse skips the lookups.
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.a_adapter_rate, null);

			mHolder = new Holder();
			mHolder.setLnRating((LinearLayout) v.findViewById(R.id.lnRating));
			mHolder.setProAdapAvatar((RoundedImageView) v
					.findViewById(R.id.proAdapUserRateAvatar));
			mHolder.setProAdapName((TextView) v.findViewById(R.id.adapNameRate));
			mHolder.setProAdapServiceTitle((TextView) v
					.findViewById(R.id.adapSerDes));
			mHolder.setProAdapComment((TextView) v
					.findViewById(R.id.adapContent));

			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}

		ExpertDetailItems.UserRate expertItem = listItem.get(possion);

		// getRater() is dereferenced without a check, so every rating must carry a rater or this
		// line throws.
		mHolder.getProAdapName().setText(expertItem.getRater().getShowName());
		mHolder.getProAdapComment().setText(expertItem.getComment());

		String avatar = expertItem.getRater().getAvatar();
		// A null or empty avatar URL falls back to a bundled image; the pending Picasso request on
		// this view is cancelled first, so a load started for the row's previous position cannot
		// finish later and replace the default.
		if (avatar == null || avatar.equals("")) {
			Picasso.with(mContext).cancelRequest(mHolder.getProAdapAvatar());
			mHolder.getProAdapAvatar().setImageResource(R.drawable.avatar2);
		} else {
			// Picasso shows default_no_avatar until the download completes; loading into a
			// recycled view replaces whatever request that view had before.
			Picasso.with(mContext).load(Uri.parse(avatar))
					.placeholder(R.drawable.default_no_avatar)
					.into(mHolder.getProAdapAvatar());
		}

		mHolder.getProAdapServiceTitle().setText(expertItem.getService_title());

		mHolder.getLnRating().removeAllViews();
		try {
			// A null or non-numeric rate_point throws and lands in the catch after the old stars
			// are removed. A recycled row then shows no stars.
			Float ratePoint = Float.parseFloat(expertItem.getRate_point());
			Log.i("rating sadas: ", ratePoint + "----------------");
			for (int i = 1; i <= 5; i++) {
				ImageView im = new ImageView(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Three pixels of right margin separate the stars.
				param.setMargins(0, 0, 3, 0);
				// The whole part lights the first stars, so for 4.5 stars 1 to 4 are lit here.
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

		return v;
	}

	/**
	 * Caches one row's child views; it is set as the row's tag on inflation and read back when the
	 * row is recycled.
	 */
	private class Holder {
		private LinearLayout lnRating;
		private RoundedImageView proAdapAvatar;
		private TextView proAdapName;
		private TextView proAdapRatingDate;
		private TextView proAdapServiceTitle;
		private TextView proAdapComment;

		public RoundedImageView getProAdapAvatar() {
			return proAdapAvatar;
		}

		public LinearLayout getLnRating() {
			return lnRating;
		}

		public void setLnRating(LinearLayout lnRating) {
			this.lnRating = lnRating;
		}

		public void setProAdapAvatar(RoundedImageView proAdapAvatar) {
			this.proAdapAvatar = proAdapAvatar;
		}

		public TextView getProAdapName() {
			return proAdapName;
		}

		public void setProAdapName(TextView proAdapName) {
			this.proAdapName = proAdapName;
		}

		public TextView getProAdapRatingDate() {
			return proAdapRatingDate;
		}

		public void setProAdapRatingDate(TextView proAdapRatingDate) {
			this.proAdapRatingDate = proAdapRatingDate;
		}

		public TextView getProAdapServiceTitle() {
			return proAdapServiceTitle;
		}

		public void setProAdapServiceTitle(TextView proAdapServiceTitle) {
			this.proAdapServiceTitle = proAdapServiceTitle;
		}

		public TextView getProAdapComment() {
			return proAdapComment;
		}

		public void setProAdapComment(TextView proAdapComment) {
			this.proAdapComment = proAdapComment;
		}
	}
}
