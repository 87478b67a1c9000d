/*
 * Binds a list of BecomeExpertItem.Service objects to rows of five EditText fields and keeps the
 * list in step with what the user types. On each bind, Holder.position is set to -1, the fields
 * are filled from the list, and position is then set to the row's index. One TextWatcher, shared
 * by a row's five fields, runs whenever any of them changes. It builds a new Service from all five
 * texts and writes it into the list at that index, so the list holds the latest edits for every
 * row that has been bound.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.liaofu.R;

import java.util.List;

/**
 * List adapter that shows each service of a BecomeExpertItem as a row of editable fields, filled
 * from listItem on every bind and stored back into it as they are typed.
 */
public class AdapaterExpertService extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter writes into this list: entries are replaced with new Service objects as text
	 * changes, but the list's size is never changed here.
	 */
	private List<BecomeExpertItem.Service> listItem;
	private Holder mHolder;
	private boolean checked = true;

	public AdapaterExpertService(Context context,
			List<BecomeExpertItem.Service> list) {
		this.mContext = context;
		this.listItem = list;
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
			v = inflate.inflate(R.layout.adapter_service, null);

			// The holder and its watcher are created only when a row is inflated, and a reused row
			// keeps both. The watcher reads holder.position at the moment of each change, so it
			// always writes to the item the row shows now.
			mHolder = new Holder();
			mHolder.setEdTopicTitle((EditText) v
					.findViewById(R.id.edTopicTitle));
			mHolder.setEdBGInfor((EditText) v.findViewById(R.id.edBGInfor));
			mHolder.setEdTopicDetail((EditText) v
					.findViewById(R.id.edTopicDetail));
			mHolder.setEdHoursService((EditText) v
					.findViewById(R.id.edHoursService));
			mHolder.setEdServicePrincing((EditText) v
					.findViewById(R.id.edServicePrincing));
			v.setTag(mHolder);
			// Typed text is stored back into listItem for the row's current service, so a row
			// that is bound again keeps it.
			final Holder holder = mHolder;
			TextWatcher storeText = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// A negative position means the fields are being filled from the list. Without
					// this check, each setText would store a mix of old and new texts at the index
					// the row showed before. The background field goes to the constructor first,
					// followed by the title, detail, hours and pricing fields.
					if (holder.position >= 0)
						listItem.set(holder.position, new BecomeExpertItem().new Service(
								holder.getEdBGInfor().getText().toString(),
								holder.getEdTopicTitle().getText().toString(),
								holder.getEdTopicDetail().getText().toString(),
								holder.getEdHoursService().getText().toString(),
								holder.getEdServicePrincing().getText().toString()));
				}
			};
			mHolder.getEdTopicTitle().addTextChangedListener(storeText);
			mHolder.getEdBGInfor().addTextChangedListener(storeText);
			mHolder.getEdTopicDetail().addTextChangedListener(storeText);
			mHolder.getEdHoursService().addTextChangedListener(storeText);
			mHolder.getEdServicePrincing().addTextChangedListener(storeText);
		} else {
			mHolder = (Holder) v.getTag();
		}

		{
			// The row is measured with unspecified width and height before its fields are filled.
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// All five fields are set on every bind, because a recycled row still shows the
			// previous service's text. Nothing is stored back while they are set.
			mHolder.position = -1;
			mHolder.getEdTopicTitle().setText(
					listItem.get(possion).getServiceTitle());
			mHolder.getEdBGInfor().setText(
					listItem.get(possion).getIntroduction());
			mHolder.getEdTopicDetail().setText(
					listItem.get(possion).getServiceDetails());
			mHolder.getEdHoursService().setText(
					listItem.get(possion).getServiceNote());
			mHolder.getEdServicePrincing().setText(
					listItem.get(possion).getServicePrince());
			mHolder.position = possion;
		}

		return v;
	}

	private class Holder {

		/**
		 * Index in listItem of the service this row shows, or -1 while the row is unbound or being
		 * filled.
		 */
		private int position = -1;

		private EditText edTopicTitle;
		private EditText edBGInfor;
		private EditText edTopicDetail;
		private EditText edHoursService;
		private EditText edServicePrincing;

		public EditText getEdBGInfor() {
			return edBGInfor;
		}

		public void setEdBGInfor(EditText edBGInfor) {
			this.edBGInfor = edBGInfor;
		}

		public EditText getEdTopicTitle() {
			return edTopicTitle;
		}

		public void setEdTopicTitle(EditText edTopicTitle) {
			this.edTopicTitle = edTopicTitle;
		}

		public EditText getEdTopicDetail() {
			return edTopicDetail;
		}

		public void setEdTopicDetail(EditText edTopicDetail) {
			this.edTopicDetail = edTopicDetail;
		}

		public EditText getEdHoursService() {
			return edHoursService;
		}

		public void setEdHoursService(EditText edHoursService) {
			this.edHoursService = edHoursService;
		}

		public EditText getEdServicePrincing() {
			return edServicePrincing;
		}

		public void setEdServicePrincing(EditText edServicePrincing) {
			this.edServicePrincing = edServicePrincing;
		}

	}
}
