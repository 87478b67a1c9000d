/*
 * Adapts a list of tag strings for a list view in one of two modes chosen by the population flag.
 * With population false it shows the chosen tags, each with a delete action, and accepts at most
 * three. With population true it shows suggestions whose click adds the tag to a second
 * AdapterTag, clears the EditText and hides the keypad through the hosting ActivityEditTag. The
 * adapter keeps the list reference it is given, so addElement and removeItem change the caller's
 * list, while clearAdapter and notificationListString swap in a different list. getView recycles
 * rows through a Holder kept in each row's tag.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ActivityEditTag;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTag extends BaseAdapter {

    private List<String> listItem;
    private Context mContext;
    /**
     * True means suggestion mode (tap adds to another adapter); false means selected-tags mode
     * (tap removes and additions are capped).
     */
    private boolean population;
    /**
     * Target for suggestion clicks; only the five-argument constructor sets this and editText, and
     * suggestion-mode clicks dereference both.
     */
    private AdapterTag adapterTag;
    private EditText editText;
    /**
     * Shared across getView calls; each call reassigns it from the inflated or recycled row before
     * using it.
     */
    private Holder mHolder;

    /**
     * Khoi tao cho adapterTag trong EditText, cac item goi y khi add moi tag
     *
     * @param mContext
     * @param listItem
     * @param population
     * @param adapterTag
     * @param editText
     */
    public AdapterTag(Context mContext, List<String> listItem, boolean population, AdapterTag adapterTag, EditText editText) {
        this.mContext = mContext;
        this.listItem = listItem;
        this.population = population;
        this.adapterTag = adapterTag;
        this.editText = editText;
    }

    /**
     * Khoi tao cho adapter tren root tag
     *
     * @param mContext
     * @param listItem
     * @param population
     */
    public AdapterTag(Context mContext, List<String> listItem, boolean population) {
        this.mContext = mContext;
        this.listItem = listItem;
        this.population = population;
    }

    /**
     * In selected mode a list of size 0 to 2 takes the tag, so with three tags a fourth is refused
     * and the popup is shown instead, which requires mContext to be an ActivityEditTag. Duplicates
     * are not filtered in either mode.
     */
    public void addElement(String gItem) {
        if (!population) {
            if (listItem.size() < 3) {
                listItem.add(gItem);
                notifyDataSetChanged();
            } else {
                ((ActivityEditTag) mContext).showPopupLikeLockScreen();
            }
        } else {
            listItem.add(gItem);
            notifyDataSetChanged();
        }
    }

    public List<String> getListItemTag() {
        return listItem;
    }

    /**
     * Removes by index, so the position captured at bind time must still be valid when this runs.
     */
    public void removeItem(int possion) {
        listItem.remove(possion);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference, so later edits go to listStr rather than the list given at
     * construction.
     */
    public void notificationListString(List<String> listStr) {
        this.listItem = listStr;
        notifyDataSetChanged();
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

    public void clearAdapter() {
        // A fresh list leaves the caller's previous list untouched.
        listItem = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int possion, View convertView, ViewGroup viewGroup) {
        View root = convertView;
        // Inflates and looks up child views only when there is no recycled row to reuse.
        if (root == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = inflater.inflate(R.layout.a_adapter_tag, null);
            mHolder = new Holder();
            mHolder.setTxtTag((TextView) root.findViewById(R.id.txtTag));
            mHolder.setTxtDelete((TextView) root.findViewById(R.id.txtDelete));
            mHolder.setIcDel((ImageView) root.findViewById(R.id.icDel));
            mHolder.setLnEffect((LinearLayout) root.findViewById(R.id.lnEffect));
            root.setTag(mHolder);
        } else {
            mHolder = (Holder) root.getTag();
        }
        // The label and icon depend only on the mode: delete text and icon for selected tags, add
        // text and icon for suggestions.
        if (!population) {
            mHolder.getTxtDelete().setText("删除");//FIXME hard code string
            mHolder.getIcDel().setImageResource(R.drawable.icon_delete);
        } else {
            mHolder.getTxtDelete().setText("添加");//FIXME hard code string
            mHolder.getIcDel().setImageResource(R.drawable.icon_add_round);
        }
        // The listener is reattached on every bind so it captures this row's current position; a
        // recycled row would otherwise act on a stale index.
        mHolder.getLnEffect().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (population) {
                    // Goes through the target's addElement, so the target's three-tag cap still
                    // applies.
                    adapterTag.addElement(listItem.get(possion));
                    editText.setText("");
                    ((ActivityEditTag) mContext).hideKeypad(editText);
                } else {
                    removeItem(possion);
                }
            }
        });
        mHolder.getTxtTag().setText(listItem.get(possion));
        return root;
    }

    /**
     * Caches the four child views of a row so recycled rows skip findViewById.
     */
    private class Holder {
        private TextView txtTag;
        private TextView txtDelete;

        private ImageView icDel;
        private LinearLayout lnEffect;

        public LinearLayout getLnEffect() {
            return lnEffect;
        }

        public void setLnEffect(LinearLayout lnEffect) {
            this.lnEffect = lnEffect;
        }

        public TextView getTxtTag() {
            return txtTag;
        }

        public void setTxtTag(TextView txtTag) {
            this.txtTag = txtTag;
        }

        public TextView getTxtDelete() {
            return txtDelete;
        }

        public void setTxtDelete(TextView txtDelete) {
            this.txtDelete = txtDelete;
        }

        public ImageView getIcDel() {
            return icDel;
        }

        public void setIcDel(ImageView icDel) {
            this.icDel = icDel;
        }
    }
}
