/*
 * Feeds a RecyclerView with expert cards. The constructor records only the screen width and the
 * context; the list arrives through setListItem, and until then getItemCount reports zero.
 * onBindViewHolder fills a card from one ExpertItem: it loads the avatar twice through Picasso,
 * adds one styled tag per skill name, adds a row of five star images based on the average rating,
 * and sets the texts. A tap on a card goes to its ViewHolder's onClick, which passes the holder's
 * position to the OnItemClickListener set on the adapter.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * display expert list
 * 
 */
public class AdapterDoctor extends
		RecyclerView.Adapter<AdapterDoctor.ExpertCardViewHolder> {
	/**
	 * Screen width in pixels, used for both sides of the background image resize.
	 */
	public int width = 0;
	public int heightView;
	public int heightCV = 0;
	private List<ExpertItem> listItem;

	private ExpertCardViewHolder viewHolder;
	private View itemLayoutView;

	private Context mContext;

	/**
	 * The context must be an ActionBarActivity, because it is cast to one to read the display
	 * metrics. The list argument is not stored, so setListItem has to be called before any items
	 * appear.
	 */
	public AdapterDoctor(Context context, List<ExpertItem> list) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((ActionBarActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		this.mContext = context;
	}

	@Override
	public ExpertCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {

		itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.a_adapter_doctor, viewGroup, false);
		viewHolder = new ExpertCardViewHolder(itemLayoutView);
		heightView = viewHolder.getCv().getMeasuredHeight();

		return viewHolder;
	}

	/**
	 * Only replaces the list reference; the RecyclerView is not notified here, so the caller must
	 * call a notify method for the change to show.
	 */
	public void setListItem(List<ExpertItem> list) {
		listItem = list;
	}

	public List<ExpertItem> getListExpertRecyclerView() {
		return listItem;
	}

	@Override
	public void onBindViewHolder(final ExpertCardViewHolder mHolder,
			final int position) {
		ExpertItem expertItem = listItem.get(position);
		mHolder.getTxtSeviceTitle().setText(expertItem.getExpJobTitle());
		ExpertItem.SkillItem skillItem = expertItem.getSkillMajor();
		// The same avatar URI is loaded into the round avatar and into the background, which is
		// resized to width by width pixels; both loads use avatar2 as the placeholder.
		Picasso.with(mContext).load(Uri.parse(expertItem.getExpAvatar()))
				.placeholder(R.drawable.avatar2).into(mHolder.getImgExpertImage());
		Picasso.with(mContext).load(Uri.parse(expertItem.getExpAvatar()))
				.resize(width, width).placeholder(R.drawable.avatar2)
				.into(mHolder.getBgBlur());
		mHolder.getTxtSeviceDes().setText(expertItem.getExpServiceDescription());
		// Holders are recycled, so tags from an earlier bind are removed first; otherwise addView
		// would stack old and new tags together.
		mHolder.lnTagView.removeAllViews();
		for (int i = 0; i < skillItem.getNameSkills().size(); i++) {
			LinearLayout.LayoutParams paramsTag = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tag1;
			// Skills at even indexes get the red tag style and odd ones the violet style, so the
			// tags alternate, starting with red.
			if (i % 2 == 0) {
				tag1 = new TextView(new ContextThemeWrapper(mContext,
						R.style.textStyle_listdoctor_tabRed_));
			} else {

				tag1 = new TextView(new ContextThemeWrapper(mContext,
						R.style.textStyle_listdoctor_tabViolet_));
			}
			// No left margin; the nav_drawer_border_round dimension is used on the top, right and
			// bottom, which spaces the tags apart.
			paramsTag.setMargins(
					0,
					(int) mContext.getResources().getDimension(
							R.dimen.nav_drawer_border_round),
					(int) mContext.getResources().getDimension(
							R.dimen.nav_drawer_border_round),
					(int) mContext.getResources().getDimension(
							R.dimen.nav_drawer_border_round));
			tag1.setLayoutParams(paramsTag);
			tag1.setText(skillItem.getNameSkills().get(i));
			tag1.setPadding(
					(int) mContext.getResources().getDimension(
							R.dimen.nav_drawer_border_round),
					4,
					(int) mContext.getResources().getDimension(
							R.dimen.nav_drawer_border_round), 4);
			mHolder.getLnTagView().addView(tag1);
		}

		// The average is taken modulo 5 and then truncated, so 3.7 gives 3. An average of exactly
		// 5 would give 0, which the check below turns into 5.
		int rating = (int) (expertItem.getAverageRating() % 5);

		if (expertItem.getAverageRating() == 5) {
			rating = 5;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(3, 0, 0, 0);
		Log.wtf("adapter: rating ; ", "" + rating);
		// Stars from an earlier bind are cleared for the same recycling reason as the tags. The
		// loop then adds exactly five images: the first rating of them are star_on and the rest
		// star_off_48, so a rating of 3 gives three on and two off.
		mHolder.getIcStart().removeAllViews();
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(mContext);
			// All five images share one LayoutParams instance, which has a 3-pixel left margin.
			imageView.setLayoutParams(layoutParams);

			if (i < rating) {
				imageView.setImageResource(R.drawable.star_on);
				mHolder.getIcStart().addView(imageView);

			} else {
				imageView.setImageResource(R.drawable.star_off_48);
				mHolder.getIcStart().addView(imageView);
			}

		}
		mHolder.getTxtExpertJobTitles().setText(
				expertItem.getExpServiceTitle());
		mHolder.getAdpExpertName().setText(expertItem.getExpShowName());

	}

	@Override
	public int getItemCount() {
		// The null check lets the RecyclerView ask for a count before setListItem has been called.
		return listItem != null ? listItem.size() : 0;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	public class ExpertCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private LinearLayout lnTagView;
		private CardView cv;
		private RoundedImageView imgExpertImage;
		private LinearLayout icStart;
		private TextView txtSeviceTitle;
		private ImageView bgBlur;
		private TextView txtSeviceDes;
		private TextView adpExpertName;
		private TextView txtSkillMajor;
		private TextView txtSkillFeil;
		private TextView txtExpertJobTitles;

		public ExpertCardViewHolder(View itemView) {
			super(itemView);

			cv = (CardView) itemView.findViewById(R.id.cv);
			bgBlur = (ImageView) itemView.findViewById(R.id.bgBlur);
			imgExpertImage = (RoundedImageView) itemView
					.findViewById(R.id.adaExpertAvatar);
			icStart = (LinearLayout) itemView.findViewById(R.id.icStart);
			adpExpertName = (TextView) itemView
					.findViewById(R.id.adpExpertName);
			txtSeviceTitle = (TextView) itemView
					.findViewById(R.id.adpExpertSerTitle);
			txtSeviceDes = (TextView) itemView
					.findViewById(R.id.adpExpertSerDes);
			txtSkillMajor = (TextView) itemView
					.findViewById(R.id.adpExpertSkillMajor);
			txtSkillFeil = (TextView) itemView
					.findViewById(R.id.adpExpertSkillFiel);
			txtExpertJobTitles = (TextView) itemView
					.findViewById(R.id.adpExpertJobTitles);
			lnTagView = (LinearLayout) itemView.findViewById(R.id.lnTagView);
			// The CardView itself is the click target, so a tap anywhere on the card reaches
			// onClick below.
			cv.setOnClickListener(this);
			heightCV = cv.getMeasuredHeight();

		}

		public LinearLayout getLnTagView() {
			return lnTagView;
		}

		public void setLnTagView(LinearLayout lnTagView) {
			this.lnTagView = lnTagView;
		}

		public ImageView getBgBlur() {
			return bgBlur;
		}

		public void setBgBlur(ImageView bgBlur) {
			this.bgBlur = bgBlur;
		}

		public LinearLayout getIcStart() {
			return icStart;
		}

		public void setIcStart(LinearLayout icStart) {
			this.icStart = icStart;
		}

		public TextView getAdpExpertName() {
			return adpExpertName;
		}

		public void setAdpExpertName(TextView adpExpertName) {
			this.adpExpertName = adpExpertName;
		}

		public CardView getCv() {
			return cv;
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

		@Override
		public void onClick(View v) {
			// Taps are ignored while no listener is set; the position passed is the one
			// getPosition reports for this holder.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, getPosition());
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * One listener serves every holder of this adapter and is read at click time, so setting it
	 * later still affects cards that already exist.
	 */
	OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

}
