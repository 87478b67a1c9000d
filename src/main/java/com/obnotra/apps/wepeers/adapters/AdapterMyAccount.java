/*
 * Fills the rows of a ListView with payment log entries. Each row shows the payer's avatar, a
 * prefixed name, the amount, a status label chosen by the entry's type and a shortened date. Row
 * views are reused through a Holder kept in each view's tag, and setDataList swaps the list and
 * redraws it.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.MyPaymentItem.PayLog;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterMyAccount extends BaseAdapter {

	private Context mContext;
	private Typeface myTypeface;
	private Holder mHolder;
	private List<PayLog> listItem;

	public AdapterMyAccount(Context mContext, List<PayLog> listItem) {
		this.mContext = mContext;
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		// Needs listItem to be non-null, because a null list makes size throw.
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

	public void setDataList(List<PayLog> list) {
		this.listItem = list;
		notifyDataSetChanged();
	}

	public List<PayLog> getDataList() {
		return this.listItem;
	}

	@Override
	public View getView(int possion, View convertView, ViewGroup viewGroup) {
		// A new row gets its views looked up once and stored in its tag, and a reused row reads
		// them back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_my_account, null);
			mHolder = new Holder();
			mHolder.setTxtName((TextView) convertView.findViewById(R.id.showName));
			mHolder.setTxtAmount((TextView) convertView.findViewById(R.id.amount));
			mHolder.setTxtStatus((TextView) convertView.findViewById(R.id.status));
			mHolder.setAvatar((ImageView) convertView.findViewById(R.id.avatar));
			mHolder.setTxtTime((TextView) convertView.findViewById(R.id.time));
			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		PayLog payLog = listItem.get(possion);
		// set image data
		if (payLog.getPayer().getExpAvatar() != null && !payLog.getPayer().getExpAvatar().equals("")) {
			Picasso.with(mContext).load(payLog.getPayer().getExpAvatar()).into(mHolder.getAvatar());
		} else {
			Picasso.with(mContext).load(R.drawable.noavatar).into(mHolder.getAvatar());
		}
		mHolder.getTxtName().setText("提现-" + (payLog.getPayer().getExpShowName()));
		mHolder.getTxtAmount().setText(payLog.getAmount());
		// A null type or a type other than these three clears the status text, so a reused row
		// does not keep the old label.
		if (payLog.getType() != null && payLog.getType().equals("earning")) {
			mHolder.getTxtStatus().setText("已入账");
		} else if (payLog.getType() != null && payLog.getType().equals("withdraw")) {
			mHolder.getTxtStatus().setText("已到账");
			// This load targets the same ImageView as the payer-avatar load above, so withdraw
			// rows show this icon instead.
			Picasso.with(mContext).load(R.drawable.iconalipay).into(mHolder.getAvatar());
		} else if (payLog.getType() != null && payLog.getType().equals("cancelled")) {
			mHolder.getTxtStatus().setText("已退款");
		} else {
			mHolder.getTxtStatus().setText("");
		}
		// cut time
		if (payLog.getDate() != null && payLog.getDate().length() > 0) {
			// Keeps the date from its fifth character up to three characters before the end; a
			// 19-character date keeps characters 5 to 15, eleven in all. A date shorter than eight
			// characters makes substring throw, and an empty date leaves the reused row's old
			// text.
			mHolder.getTxtTime().setText(payLog.getDate().substring(5, payLog.getDate().length() - 3));
		}
		return convertView;
	}

	/**
	 * getView never sets txtDes, so getTxtDes returns null.
	 */
	private class Holder {
		private ImageView avatar;
		private TextView txtName, txtDes, txtAmount, txtStatus, txtTime;

		public TextView getTxtTime() {
			return txtTime;
		}

		public void setTxtTime(TextView txtTime) {
			this.txtTime = txtTime;
		}

		public ImageView getAvatar() {
			return avatar;
		}

		public void setAvatar(ImageView avatar) {
			this.avatar = avatar;
		}

		public TextView getTxtName() {
			return txtName;
		}

		public void setTxtName(TextView txtName) {
			this.txtName = txtName;
		}

		public TextView getTxtDes() {
			return txtDes;
		}

		public void setTxtDes(TextView txtDes) {
			this.txtDes = txtDes;
		}

		public TextView getTxtAmount() {
			return txtAmount;
		}

		public void setTxtAmount(TextView txtAmount) {
			this.txtAmount = txtAmount;
		}

		public TextView getTxtStatus() {
			return txtStatus;
		}

		public void setTxtStatus(TextView txtStatus) {
			this.txtStatus = txtStatus;
		}

	}
}
