package com.obnotra.apps.wepeers.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for chat contacts, showing name, job title, last message time, avatar and unread
 * count.
 */
public class AdapterListContact extends BaseAdapter {
    private Context mContext;
    private List<ChatListItem> listItem;
    private Holder mHolder;
    private ProgressDialog pd;

    public AdapterListContact(Context mContext, List<ChatListItem> listItem) {
        this.mContext = mContext;
        // A null list becomes an empty one so getCount can return 0. notificationData stores its
        // argument as given.
        if (listItem == null) {
            this.listItem = new ArrayList<ChatListItem>();
        } else {
            this.listItem = listItem;
        }
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    /**
     * @param onLoad 传值
     *               更新数据
     */
    public void notificationData(List<ChatListItem> onLoad) {
        // Swaps the backing list and refreshes immediately. Later changes to the passed list show
        // up on the next refresh.
        listItem = onLoad;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return 返回listItem
     */
    public List<ChatListItem> getListContact() {
        return listItem;
    }

    @Override
    public View getView(int possion, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching, so the layout's root parameters apply
            // inside the list.
            v = vi.inflate(R.layout.a_adapter_listcontact, viewGroup, false);

            mHolder = new Holder();
            mHolder.setImgAvatar((ImageView) v.findViewById(R.id.adaNotiImgAvatar));
            mHolder.setTxtName((TextView) v.findViewById(R.id.adaNotiTextTitle));
            mHolder.setTxtNote((TextView) v.findViewById(R.id.adaNotiTextSubTtiel));
            mHolder.setTxtTitle((TextView) v.findViewById(R.id.adaNotiTextContent));
            mHolder.setTxtFolow((TextView) v.findViewById(R.id.adaNotiTextTimer));

            mHolder.setCountMessage((TextView) v.findViewById(R.id.countMessage));

            v.setTag(mHolder);
        } else {
            mHolder = (Holder) v.getTag();
        }
        final ChatListItem expertItem = listItem.get(possion);

        String uri = expertItem.getAvatar();

        mHolder.getTxtName().setText(expertItem.getShowName());
        mHolder.getTxtTitle().setText(expertItem.getJobTitle());
        // Times longer than 6 characters are trimmed: 5 characters from the front and 3 from the
        // end. For yyyy-MM-dd HH:mm:ss (19 characters) this keeps indices 5 to 15, giving MM-dd
        // HH:mm. Shorter values are shown unchanged.
        if (expertItem.getLastTime().length() > 6) {
            String lastTime = expertItem.getLastTime();
            mHolder.getTxtFolow().setText(lastTime.substring(5, lastTime.length() - 3));
        } else {
            mHolder.getTxtFolow().setText(expertItem.getLastTime());
        }
        if (uri != null && !uri.equals("")) {
            Picasso.with(mContext).load(Uri.parse(uri)).into(mHolder.getImgAvatar());
        } else {
            mHolder.getImgAvatar().setImageResource(R.drawable.default_no_avatar);
        }

        // With zero unread messages the badge is made INVISIBLE rather than GONE, so the row
        // layout keeps its space.
        if (expertItem.getUnreadMessageCount() == 0) {
            mHolder.getCountMessage().setVisibility(View.INVISIBLE);
        } else {
            mHolder.getCountMessage().setVisibility(View.VISIBLE);
            mHolder.getCountMessage().setText(expertItem.getUnreadMessageCount() + "");
        }

        return v;
    }

    /**
     * Per-row view cache stored in the row's tag.
     */
    private class Holder {
        private ImageView imgAvatar;
        private LinearLayout lnContent;
        private TextView txtName;
        private TextView txtTitle;
        private TextView txtNote;
        private TextView txtFolow;
        private TextView countMessage;
        private TextView delete_contact;

        public void setDelete_contact(TextView delete_contact) {
            this.delete_contact = delete_contact;
        }

        public TextView getDelete_contact() {
            return this.delete_contact;
        }

        public TextView getCountMessage() {
            return countMessage;
        }

        public void setCountMessage(TextView countMessage) {
            this.countMessage = countMessage;
        }


        public ImageView getImgAvatar() {
            return imgAvatar;
        }

        public void setImgAvatar(ImageView imgAvatar) {
            this.imgAvatar = imgAvatar;
        }

        public TextView getTxtName() {
            return txtName;
        }

        public void setTxtName(TextView txtName) {
            this.txtName = txtName;
        }

        public TextView getTxtTitle() {
            return txtTitle;
        }

        public void setTxtTitle(TextView txtTitle) {
            this.txtTitle = txtTitle;
        }

        public TextView getTxtNote() {
            return txtNote;
        }

        public void setTxtNote(TextView txtNote) {
            this.txtNote = txtNote;
        }

        public TextView getTxtFolow() {
            return txtFolow;
        }

        public void setTxtFolow(TextView txtFolow) {
            this.txtFolow = txtFolow;
        }

    }


}
