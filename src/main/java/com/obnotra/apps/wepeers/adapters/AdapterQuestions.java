/*
 * Binds question items to card rows of a RecyclerView. Each card shows a title, the poster's nick
 * and avatar, content passed through SmileUtils, a comment count and a row of skill tags. The
 * constructor keeps only the context; the list is supplied through setListItem, and getItemCount
 * reports zero until that is called. onCreateViewHolder inflates a card and ExpertCardViewHolder
 * looks up its views once; onBindViewHolder refills them for a position and rebuilds the tag row
 * each time. A tap on a card goes through the holder's onClick to the listener set with
 * setOnItemClickListener.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.chatlib.utils.SmileUtils;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterQuestions extends
        RecyclerView.Adapter<AdapterQuestions.ExpertCardViewHolder> {
	private View itemLayoutView;
	private Context mContext;
	/**
	 * Holds only the most recently created holder; each call to onCreateViewHolder replaces it.
	 */
	private ExpertCardViewHolder viewHolder;
	private List<QuestionItems> listItem;
	/**
	 * Read from the card's measured height in onCreateViewHolder, straight after inflation.
	 */
	public int heightView;
	/**
	 * Written by every ExpertCardViewHolder constructor, so it holds the value from the last
	 * holder built.
	 */
	public int heightCV = 0;

    public AdapterQuestions(Context mContext, List<QuestionItems> listItem) {
        this.mContext = mContext;
    }

	@Override
	public ExpertCardViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {

		itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.a_adapter_questions, parent, false);

		viewHolder = new ExpertCardViewHolder(itemLayoutView);

		heightView = viewHolder.getCv().getMeasuredHeight();

		return viewHolder;
	}

	/**
	 * Replaces the list reference only and sends no change notification, so the caller must tell
	 * the RecyclerView to redraw.
	 */
	public void setListItem(List<QuestionItems> listItem) {
		this.listItem = listItem;
	}

	public List<QuestionItems> getListExpertRecyclerView() {
		return listItem;
	}

	@Override
	public void onBindViewHolder(final ExpertCardViewHolder mHolder,
			final int _position) {

		// Needs setListItem to have been called with a non-null list that has at least _position +
		// 1 items.
		final QuestionItems expertItem = listItem.get(_position);

		mHolder.getAdaQuestionTitle().setText(expertItem.getTitle());

		// When getShowElementCheck returns 1 the more area is hidden; any other value shows it.
		if (AppUtil.getInstance().getShowElementCheck() == 1)
			mHolder.getRl_more().setVisibility(View.GONE);
		else
			mHolder.getRl_more().setVisibility(View.VISIBLE);

		// Only the string "0" shows the new badge; any other value hides it. A null value from
		// getAlreadyRead would throw here.
		if (expertItem.getAlreadyRead().equals("0"))
			mHolder.getImgNew().setVisibility(View.VISIBLE);
		else
			mHolder.getImgNew().setVisibility(View.GONE);

		mHolder.getRl_more().setVisibility(AppUtil.getInstance().getShowElementCheck() == 1 ? View.GONE : View.VISIBLE);

		// getUser must not return null here and further down, where the avatar and the nick are
		// read from it.
		Log.i("AdpaterList :", expertItem.getUser().getNick());
		mHolder.getNamePoster().setText(
				expertItem.getTitle());
		
		mHolder.getAdaQuestionContent().setText(
				SmileUtils.getSmiledText(mContext, expertItem.getQuestion()+"[+o(],[:(]"),
				TextView.BufferType.SPANNABLE);
		String imgUrl = expertItem.getUser().getAvatar();

		 // With a null or empty URL, the default avatar is shown.
		 if (imgUrl != null && !imgUrl.equals("")) {

			Picasso.with(mContext).load(Uri.parse(imgUrl)).placeholder(R.drawable.default_no_avatar)
					.into(mHolder.getAdapAvatar());

		 } else {
			// Cancelling first stops a load still pending from this view's earlier binding from
			// replacing the default image afterwards.
			Picasso.with(mContext).cancelRequest(mHolder.getAdapAvatar());
			mHolder.getAdapAvatar().setImageResource(R.drawable.default_no_avatar);
		 }
		 

		if (expertItem.getSkillMajor() != null
				&& expertItem.getSkillMajor().getNameSkills().size() > 0) {
			// The tag row lives in a recycled holder, so old tags are cleared before new ones are
			// added.
			mHolder.getLnTag().removeAllViews();
			// The loop runs from 0 to maxTag inclusive. For 3 skills, i takes 0, 1 and 2, giving
			// red, violet and red tags.
			final int maxTag = expertItem.getSkillMajor().getNameSkills().size() - 1;
			for (int i = 0; i <= maxTag; i++) {
				
				final TextView tag;

				LinearLayout.LayoutParams paramsTag = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i % 2 == 0) {
					tag = new TextView(new ContextThemeWrapper(mContext,
							R.style.textStyle_listdoctor_tabRed));
				} else {
					tag = new TextView(new ContextThemeWrapper(mContext,
							R.style.textStyle_listdoctor_tabViolet));
				}
				// The horizontal margin comes from a dimension resource (getDimension returns
				// pixels as a float, truncated by the cast); the vertical margin is a raw 3
				// pixels.
				paramsTag.setMargins((int) mContext.getResources().getDimension(
                        R.dimen.nav_drawer_vertical_spacing_listing), 3, (int) mContext.getResources()
                        .getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
				tag.setLayoutParams(paramsTag);
				// Each skill element must be a CharSequence at runtime, or this cast throws
				// ClassCastException.
				tag.setText((CharSequence) expertItem.getSkillMajor().getNameSkills().get(i));
				tag.setPadding((int) mContext.getResources().getDimension(
                        R.dimen.nav_drawer_vertical_spacing_listing), 3, (int) mContext.getResources()
                        .getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
				mHolder.getLnTag().addView(tag);

			}
		}else {
			// Invisible placeholder tag keeps the row height when there are no skills
			mHolder.getLnTag().removeAllViews();
			final TextView tag;

			LinearLayout.LayoutParams paramsTag = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTag.setMargins((int) mContext.getResources().getDimension(
                    R.dimen.nav_drawer_vertical_spacing_listing), 3, (int) mContext.getResources()
                    .getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
			tag = new TextView(new ContextThemeWrapper(mContext,
					R.style.textStyle_listdoctor_tabViolet));
			tag.setLayoutParams(paramsTag);
			tag.setPadding((int) mContext.getResources().getDimension(
                    R.dimen.nav_drawer_vertical_spacing_listing), 3, (int) mContext.getResources()
                    .getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
			tag.setVisibility(View.INVISIBLE);
			mHolder.getLnTag().addView(tag);
		}
		// This overwrites the title set on namePoster earlier, so the poster's nick is what
		// remains.
		mHolder.getNamePoster().setText(
				expertItem.getUser().getNick());
		mHolder.getTxtCountComment().setText(
				expertItem.getCommentCount());

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView can be drawn before setListItem is
		// called.
		return (listItem != null) ? listItem.size() : 0;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Looks up every view of one card once. The card itself gets the click handler, and taps on it
	 * go to the adapter's listener.
	 */
	public class ExpertCardViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

        private CardView cv;
		private RelativeLayout rl_more;
        private RoundedImageView adapAvatar;
        private ImageView imgNew;
        private TextView adaQuestionTitle, adaQuestionContent;
        private TextView namePoster,txtCountComment;
		private LinearLayout lnTag;

		public ExpertCardViewHolder(final View itemView) {
			super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
			adapAvatar = (RoundedImageView) itemView
					.findViewById(R.id.adapAvatar);
			imgNew = (ImageView) itemView.findViewById(R.id.imgNew);
			adaQuestionTitle = (TextView) itemView
					.findViewById(R.id.adaQuestionTitle);
			adaQuestionContent = (TextView) itemView
					.findViewById(R.id.adaQuestionContent);
			namePoster = (TextView) itemView.findViewById(R.id.namePoster);
			txtCountComment = (TextView) itemView.findViewById(R.id.txtCountComment);
			lnTag =(LinearLayout) itemView.findViewById(R.id.lnTag);
			rl_more =(RelativeLayout) itemView.findViewById(R.id.rl_more);



            cv.setOnClickListener(this);

			// Setting a listener makes rl_more clickable, so taps on it are handled here and do
			// nothing.
			rl_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});


			heightCV = cv.getMeasuredHeight();

        }

        public RoundedImageView getAdapAvatar() {
            return adapAvatar;
        }

        public void setAdapAvatar(RoundedImageView adapAvatar) {
            this.adapAvatar = adapAvatar;
        }

        public LinearLayout getLnTag() {
			return lnTag;
		}

        public CardView getCv() {
            return cv;
        }

        public void setCv(CardView cv) {
            this.cv = cv;
        }

        public ImageView getImgNew() {
            return imgNew;
        }

        public void setImgNew(ImageView imgNew) {
            this.imgNew = imgNew;
        }

        public TextView getAdaQuestionTitle() {
            return adaQuestionTitle;
        }

        public void setAdaQuestionTitle(TextView adaQuestionTitle) {
            this.adaQuestionTitle = adaQuestionTitle;
        }

        public TextView getAdaQuestionContent() {
            return adaQuestionContent;
        }

        public void setAdaQuestionContent(TextView adaQuestionContent) {
            this.adaQuestionContent = adaQuestionContent;
        }

        public TextView getNamePoster() {
            return namePoster;
        }

        public void setNamePoster(TextView namePoster) {
            this.namePoster = namePoster;
        }

        public TextView getTxtCountComment() {
            return txtCountComment;
        }

        public void setTxtCountComment(TextView txtCountComment) {
            this.txtCountComment = txtCountComment;
        }

        public void setLnTag(LinearLayout lnTag) {
			this.lnTag = lnTag;
		}

		public RelativeLayout getRl_more() {
			return rl_more;
		}

		public void setRl_more(RelativeLayout rl_more) {
			this.rl_more = rl_more;
		}

		/**
		 * getPosition gives the holder's position when the tap happens. When no listener has been
		 * set, the tap is ignored.
		 */
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, getPosition());
			}
		}

	}


	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Package-private and null until setOnItemClickListener is called.
	 */
	OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(
			final OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
}
