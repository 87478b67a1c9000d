/*
 * Displays chat messages as rows, using one of two layouts chosen by whether a message is on the
 * left side. getViewTypeCount and getItemViewType make the list recycle a row only for a message
 * on the same side, so a reused view always has the right layout. Each bind shows either a voice
 * icon or the text, and shows the time only when the previous message in the list has a different
 * name.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.ChatContentItems;
import com.liaofu.R;

import java.util.List;

/**
 * adapter chat content item
 * 
 */
public class AdapterChatContent extends BaseAdapter {

	private Context mContext;
	private List<ChatContentItems> listItem;
	private Holder mHolder;
	private String nameChk = "";

	public AdapterChatContent(Context context, List<ChatContentItems> list) {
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for left messages and 1 for right ones; every value must stay below the count
		// of 2 returned above.
		return listItem.get(position).isLeft() ? 0 : 1;
	}

	@Override
	public View getView(final int possion, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		ChatContentItems chatItems = listItem.get(possion);
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A convertView passed back in always has this message's view type, so the layout
			// chosen here at inflation stays correct on reuse.
			if (chatItems.isLeft()) {
				v = inflate.inflate(R.layout.adapter_chat_l, null);
			} else {
				v = inflate.inflate(R.layout.adapter_chat_r, null);
			}

			mHolder = new Holder();
			mHolder.setTxtContent((TextView) v
					.findViewById(R.id.adaChatTxtContent));
			mHolder.setTxtTime((TextView) v.findViewById(R.id.adaChatTxtTime));
			mHolder.setIconVoice((ImageView) v.findViewById(R.id.adaImgVoice));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}

		/**
		 * hide time if name is the same as in the last item
		 */
		if (possion > 0 && listItem.get(possion - 1).getNameChater().equals(chatItems.getNameChater())) {
			// Compared with the preceding message in the list, whatever order rows are bound in.
			mHolder.getTxtTime().setVisibility(View.GONE);
		} else {
			mHolder.getTxtTime().setVisibility(View.VISIBLE);
		}

		// Both views' visibility is set on every bind, because a recycled row may still carry the
		// state from a voice message or a text message.
		if (chatItems.isVoice()) {
			mHolder.getIconVoice().setVisibility(View.VISIBLE);
			mHolder.getTxtContent().setVisibility(View.GONE);
		} else {
			mHolder.getIconVoice().setVisibility(View.GONE);
			mHolder.getTxtContent().setVisibility(View.VISIBLE);
		}
		nameChk = chatItems.getNameChater();
		mHolder.getTxtTime().setText(chatItems.getTime());
		mHolder.getTxtContent().setText(chatItems.getChatContent());
		return v;
	}

	private class Holder {
		private TextView txtContent;
		private TextView txtTime;
		private ImageView iconVoice;

		public TextView getTxtContent() {
			return txtContent;
		}

		public void setTxtContent(TextView txtContent) {
			this.txtContent = txtContent;
		}

		public TextView getTxtTime() {
			return txtTime;
		}

		public void setTxtTime(TextView txtTime) {
			this.txtTime = txtTime;
		}

		public ImageView getIconVoice() {
			return iconVoice;
		}

		public void setIconVoice(ImageView iconVoice) {
			this.iconVoice = iconVoice;
		}
	}
}
