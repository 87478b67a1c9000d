/*
 * Shows an expert's services as selectable rows and keeps the selected row's index in AppUtil,
 * which all rows share. getView inflates a row or reuses one, fills in the title, description and
 * a fee line, and shows the checked image only when the row's position equals AppUtil's stored
 * index. Tapping a row stores its position as that index. The tap also turns the add button violet
 * and clickable, or grey and unclickable when the service is marked "no", then calls
 * notifyDataSetChanged so every row redraws its check mark from the shared index.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;

import java.util.List;

public class AdapaterDialogAddBook extends BaseAdapter {

	private Context mContext;
	private List<CheckExpertAvailabelItems.ServiceDes> listItem;
	private Holder mHolder;
	/**
	 * Button owned by the caller; this adapter changes only its background colour and whether it
	 * is clickable, never its click action.
	 */
	private MyButton btAdd;
	private boolean checked = true;

	public AdapaterDialogAddBook(Context context, List<CheckExpertAvailabelItems.ServiceDes> list,
			MyButton button) {
		this.mContext = context;
		this.listItem = list;
		this.btAdd = button;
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
	public View getView(final int possion, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflate.inflate(R.layout.adapter_add_book, null);

			mHolder = new Holder();
			mHolder.setLnServiceCheck((LinearLayout) v
					.findViewById(R.id.lnServiceCheck));

			mHolder.setCheckedView((ImageView) v
					.findViewById(R.id.adaExpertAvatar));
			mHolder.setBtn_more((TextView) v.findViewById(R.id.adpExpertPee));
			mHolder.setProTxtServiceTitle((TextView) v
					.findViewById(R.id.adpExpertSerTitle));
			mHolder.setProTxtServiceDes((TextView) v
					.findViewById(R.id.adpExpertSerDes));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}

		final CheckExpertAvailabelItems.ServiceDes expertItem = listItem.get(possion);
		// The check mark depends only on AppUtil's stored index, so at most one row shows as
		// checked, and an index of -1 leaves every row unchecked.
		if (AppUtil.getInstance().getIndexCheckService() != possion) {
			mHolder.getCheckedView().setImageResource(R.drawable.uncheck);
		} else {
			mHolder.getCheckedView().setImageResource(
					R.drawable.dia_add_book_icon_checked);
		}

		mHolder.getLnServiceCheck().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mHolder.getCheckedView().setImageResource(
								R.drawable.dia_add_book_icon_checked);
						// When the stored index already equals this position it stays as it is;
						// otherwise the tapped row becomes the selection, and the row checked
						// before loses its mark when the list redraws below.
						if (AppUtil.getInstance().getIndexCheckService() != possion) {
							AppUtil.getInstance().setIndexCheckService(
									possion);
						}
/**
 * set color for button add
 */
						if (expertItem.getServiceAvailabel().equals("no")
								|| AppUtil.getInstance()
										.getIndexCheckService() == -1) {
							btAdd.setBackgroundColor(mContext.getResources()
									.getColor(R.color.txt_color_9e));
							btAdd.setClickable(false);
							
						}else{
							btAdd.setBackgroundColor(mContext.getResources()
									.getColor(R.color.cl_d_app_violet));
							btAdd.setClickable(true);
						}
						
						// Rebinding all visible rows is what switches the previously selected
						// row's image back to unchecked.
						notifyDataSetChanged();
					}
				});

		mHolder.getProTxtServiceTitle().setText(expertItem.getServiceTitle());
		mHolder.getProTxtServiceDes().setText(expertItem.getServiceDes());
		// The fee is followed by a fixed suffix, so a fee of 50 is shown as "50元/次 (1小时左右)".
		mHolder.getBtn_more().setText(
				expertItem.getServiceFee() + "元/次 (1小时左右)");

		return v;
	}

	/**
	 * Keeps a row's child views in the view's tag, so a recycled row is refilled without looking
	 * each view up again.
	 */
	private class Holder {
		private TextView btn_more;
		private ImageView checkedView;
		private TextView proTxtServiceTitle;
		private TextView proTxtServiceDes;
		private LinearLayout lnServiceCheck;

		public LinearLayout getLnServiceCheck() {
			return lnServiceCheck;
		}

		public void setLnServiceCheck(LinearLayout lnServiceCheck) {
			this.lnServiceCheck = lnServiceCheck;
		}

		public ImageView getCheckedView() {
			return checkedView;
		}

		public void setCheckedView(ImageView checkedView) {
			this.checkedView = checkedView;
		}

		public TextView getProTxtServiceTitle() {
			return proTxtServiceTitle;
		}

		public void setProTxtServiceTitle(TextView proTxtServiceTitle) {
			this.proTxtServiceTitle = proTxtServiceTitle;
		}

		public TextView getProTxtServiceDes() {
			return proTxtServiceDes;
		}

		public void setProTxtServiceDes(TextView proTxtServiceDes) {
			this.proTxtServiceDes = proTxtServiceDes;
		}

		public TextView getBtn_more() {
			return btn_more;
		}

		public void setBtn_more(TextView btn_more) {
			this.btn_more = btn_more;
		}

	}
}
