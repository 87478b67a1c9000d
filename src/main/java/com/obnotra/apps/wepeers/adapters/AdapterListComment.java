/*
 * Binds a list of comment items into recycled chat-style rows and wires each row to three actions:
 * a full-size image popup in a host view, a reply screen, and server-side deletion. getView
 * inflates a row once, caches its subviews in a Holder kept as the row tag, then fills it from the
 * item at that position. Nesting is drawn by comparing each item's parent id with a parent id
 * stored in the AppUtil singleton, which root items set as they are bound. The reply and delete
 * handlers pass their targets through that same singleton, or through API requests pushed onto its
 * stack and then started.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityQuestion;
import com.obnotra.apps.wepeers.activities.Activity_Add_Comment;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.utils.SmileUtils;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.CommentItem;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-supplied list. setListItem replaces it without refreshing, so the caller
 * must call notifyDataSetChanged afterwards.
 */
public class AdapterListComment extends BaseAdapter {

    private static final String LOG_TAG = AdapterListComment.class.getSimpleName();
    private Context mContext;
    /**
     * Backing list. notifylist removes from it in place, so a deletion also changes the caller's
     * list when the same instance was passed in.
     */
    private List<CommentItem> listItem;
    /**
     * Holder of the row currently being bound. getView overwrites it on every call, so click
     * handlers capture the item and never read this field.
     */
    private Holder mHolder;
    /**
     * Host view that contains the popup views pop_show_relative, pop_view_pic and pop_dismiss,
     * which the image click handler uses.
     */
    private View parentView;
    /**
     * Progress dialog of the latest delete tap. It is shown before the request and dismissed in
     * both the success and failure callbacks.
     */
    private ProgressDialog pd;

    public AdapterListComment(Context context, List<CommentItem> listComment, View _delete) {
        mContext = context;
        listItem = listComment;
        parentView = _delete;
    }

    /**
     * @return 返回listItem的长度
     */
    public int getCount() {
        return listItem.size();
    }

    /**
     * @param position 位置
     * @return 根据位置返回listItem
     */
    public Object getItem(int position) {
        return listItem.get(position);
    }

    /**
     * @param position 位置
     * @return 返回位置
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removals.
        return position;
    }

    /**
     * @param comments 传值
     *                 设置listItem
     */
    public void setListItem(List<CommentItem> comments) {
        // Only swaps the reference. The list view is not told to redraw until notifyDataSetChanged
        // runs.
        listItem = comments;
    }

    /**
     * Binds one row. Every visibility and padding that can differ between items is set again here,
     * because a recycled convertView still carries the previous item's state.
     */
    @Override
    public View getView(int possion, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        // A new row is inflated only when there is no view to recycle. Its subviews are looked up
        // once and kept in the tag, so later binds skip findViewById.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_chat, null);

            mHolder = new Holder();
            mHolder.setLnAvatar((RelativeLayout) v.findViewById(R.id.lnAvatar));
            mHolder.setLnLinearLayout((RelativeLayout) v.findViewById(R.id.lnBigContent));
            mHolder.setImgQuestion(((ImageView) v.findViewById(R.id.adaChatImage)));
            mHolder.setImgAvatar(((RoundedImageView) v.findViewById(R.id.adaAvatar)));
            mHolder.setTxtDel(((ImageView) v.findViewById(R.id.textDel)));
            mHolder.setChatbt(((ImageView) v.findViewById(R.id.chatbt)));
            mHolder.setTxtName(((TextView) v.findViewById(R.id.adpChatTitle)));
            mHolder.setTxtNote(((TextView) v.findViewById(R.id.adpChatContent)));
            mHolder.setTxtTitle(((TextView) v.findViewById(R.id.adpChatUndertifi)));
            mHolder.setTxtFolow(((TextView) v.findViewById(R.id.adpChatDateTime)));
            mHolder.setViewHard((ImageView) v.findViewById(R.id.viewHard));

            v.setTag(mHolder);
        } else {
            mHolder = (Holder) v.getTag();
        }
        final CommentItem questionItem = listItem.get(possion);

        // Resets these views to visible first, because the branches below may hide them for an
        // earlier item bound to this recycled row.
        mHolder.getTxtName().setVisibility(View.VISIBLE);
        mHolder.getChatbt().setVisibility(View.VISIBLE);

        // Nesting depends on binding order. A root item with an empty parent id records its own
        // id. Later items with that parent are drawn flush with a reply button. Items with another
        // parent are indented 60 px on the left with 5 px top and bottom and lose the reply
        // button. If no id has been recorded yet and the parent id is non-empty, no branch runs
        // and the row keeps its recycled padding.
        if (questionItem.getIdparent().equals("")) {
            AppUtil.getInstance().setParentIDComment(questionItem.getId());
            mHolder.getLnLinearLayout().setPadding(0, 0, 0, 0);
        } else if (questionItem.getIdparent().equals(AppUtil.getInstance().getParentIDComment())) {
            mHolder.getLnLinearLayout().setPadding(0, 0, 0, 0);
            mHolder.getChatbt().setVisibility(View.VISIBLE);
        } else if (!AppUtil.getInstance().getParentIDComment().equals("") && !questionItem.getIdparent().equals(AppUtil.getInstance().getParentIDComment())) {
            mHolder.getLnLinearLayout().setPadding(60, 5, 0, 5);
            mHolder.getChatbt().setVisibility(View.INVISIBLE);
        }
        final String image = questionItem.getImage();
        final String avatar = questionItem.getUser().getAvatar();

        // A non-empty image URL shows the thumbnail and makes it open the popup. Otherwise the
        // image view is removed from the layout.
        if (image != null && !image.equals("")) {
            mHolder.getImgQuestion().setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(Uri.parse(image)).placeholder(R.drawable.loading_picture).into(mHolder.getImgQuestion());
            mHolder.getImgQuestion().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the popup in the host view and loads the same URL at full size. If
                    // anything throws, the popup falls back to the default picture.
                    try {
                        parentView.findViewById(R.id.pop_show_relative).setVisibility(View.VISIBLE);

                        Picasso.with(mContext).load(Uri.parse(image)).into(((ImageView) parentView.findViewById(R.id.pop_view_pic)));

                    } catch (Exception e) {
                        e.printStackTrace();
                        ((ImageView) parentView.findViewById(R.id.pop_view_pic)).setImageResource(R.drawable.default_no_avatar);
                    }
                    // The dismiss listener is set again on each tap, and it only hides the popup
                    // container.
                    parentView.findViewById(R.id.pop_dismiss).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parentView.findViewById(R.id.pop_show_relative).setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else mHolder.getImgQuestion().setVisibility(View.GONE);

        // The avatar is loaded only for a non-empty URL. Otherwise the default avatar is shown.
        if (avatar != null && !avatar.equals("")) {
            Picasso.with(mContext).load(Uri.parse(avatar)).placeholder(R.drawable.loading_picture).into(mHolder.getImgAvatar());
        } else {
            // Cancels any load still pending on this recycled view, so that it cannot later
            // replace the default avatar set on the next line.
            Picasso.with(mContext).cancelRequest(mHolder.getImgAvatar());
            mHolder.getImgAvatar().setImageResource(R.drawable.default_no_avatar);
        }

        mHolder.getTxtName().setText(questionItem.getTitle() != null ? questionItem.getTitle() : "");
        // Items that have question text show the title plus the question. Other items hide the
        // title and show their comment text. Either text goes through SmileUtils and is set as
        // spannable.
        if (questionItem.getQuestion() != null) {
            mHolder.getTxtNote().setText(SmileUtils.getSmiledText(mContext, questionItem.getQuestion()), TextView.BufferType.SPANNABLE);
        } else {
            mHolder.getTxtName().setVisibility(View.GONE);
            mHolder.getTxtNote().setText(SmileUtils.getSmiledText(mContext, questionItem.getComment()), TextView.BufferType.SPANNABLE);
        }

        // Stores the reply target in the singleton before opening Activity_Add_Comment, which is
        // expected to read it there.
        mHolder.getChatbt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a root item the target id is "0", and the reply label uses the nick of the
                // first list item, not this item's.
                if (questionItem.getIdparent().equals("")) {
                    AppUtil.getInstance().setIdCommentForAddComment("0");
                    AppUtil.getInstance().setReplyTo("回复 " + listItem.get(0).getUser().getNick());
                } else {
                    // A reply to an item whose parent is the question targets the item itself.
                    // Deeper items target their parent, so replies stay one level below the
                    // top-level comment.
                    if (questionItem.getIdparent().equals(AppUtil.getInstance().getQuestionId())) {
                        AppUtil.getInstance().setIdCommentForAddComment(questionItem.getId());
                    } else {
                        AppUtil.getInstance().setIdCommentForAddComment(questionItem.getIdparent());
                    }
                    // Looks this item up again with indexOf, using a new CommentItem built from
                    // its id. This works only if CommentItem equality matches on that id. A result
                    // of -1 would make get throw IndexOutOfBoundsException.
                    CommentItem commentItems = listItem.get(listItem.indexOf(new CommentItem(questionItem.getId())));
                    String replyto = commentItems.getUser().getNick();
                    AppUtil.getInstance().setReplyTo("回复 " + replyto);
                }
                mContext.startActivity(new Intent(mContext, Activity_Add_Comment.class));
            }
        });
        // Delete is offered only on items whose author's eid equals the logged-in uid.
        if (questionItem.getUser().getEid().equals(AppUtil.getInstance().getUid())) {
            mHolder.getTxtDel().setVisibility(View.VISIBLE);
        } else
            mHolder.getTxtDel().setVisibility(View.GONE);
        // The dialog is not cancelable, so the user waits until one of the callbacks dismisses it.
        mHolder.getTxtDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd = new ProgressDialog(mContext);
                pd.setMessage("载入");
                pd.setCancelable(false);
                pd.show();

                // The item whose id is the current question id is the question itself. Deleting it
                // calls delete_question with question_id, while every other item calls
                // delete_comment with comment_id. Both requests also send uid and token.
                if (questionItem.getId().equals(AppUtil.getInstance().getQuestionId())) {
                    List<NameValuePair> nameValuePairsDeleteQuestion = new ArrayList<NameValuePair>();
                    nameValuePairsDeleteQuestion.add(new BasicNameValuePair("function", "delete_question"));
                    nameValuePairsDeleteQuestion.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
                    nameValuePairsDeleteQuestion.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
                    nameValuePairsDeleteQuestion.add(new BasicNameValuePair("question_id", AppUtil.getInstance().getQuestionId()));

                    AccountAsync ac = new AccountAsync(mContext, new Delegate() {

                        @Override
                        public void onSuccess(String resul) {
                            // The profile-update flag is set as soon as any response arrives,
                            // before the status is checked.
                            AppUtil.getInstance().setCheckDataProfileUpdate(true);
                            pd.dismiss();
                            if (resul != null && !resul.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resul);
                                    // Only status "1" counts as success. It flags the question
                                    // list for refresh and leaves the screen. The cast requires
                                    // mContext to be an ActivityQuestion, or it throws
                                    // ClassCastException.
                                    if (jsonObject.getString("status").equals("1")) {
                                        AppUtil.getInstance().setCheckUpdateListQuestions(true);
                                        ((ActivityQuestion) mContext).onBackPressed();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFail(String resul) {
                            pd.dismiss();
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                            if (resul != null && !resul.equals("")) {
                                try {
                                    new JSONObject(resul);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, AppUtil.getInstance().getUrlAPI(), nameValuePairsDeleteQuestion);
                    // The request is first pushed onto the app's call stack, and startCallApi then
                    // starts it. Pushing alone does not start the call.
                    AppUtil.getInstance().getStackApp(mContext).push(ac);
                    AppUtil.getInstance().startCallApi(mContext);
                } else {
                    List<NameValuePair> nameValuePairsDeleteComment = new ArrayList<NameValuePair>();
                    nameValuePairsDeleteComment.add(new BasicNameValuePair("function", "delete_comment"));
                    nameValuePairsDeleteComment.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
                    nameValuePairsDeleteComment.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
                    nameValuePairsDeleteComment.add(new BasicNameValuePair("comment_id", questionItem.getId()));

                    AccountAsync ac = new AccountAsync(mContext, new Delegate() {

                        @Override
                        public void onSuccess(String resul) {
                            pd.dismiss();
                            if (resul != null && !resul.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resul);
                                    // On status "1" only the deleted comment is removed locally.
                                    // Its replies stay in the list until the data is reloaded.
                                    if (jsonObject.getString("status").equals("1")) {
                                        notifylist(questionItem.getId());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFail(String resul) {
                            pd.dismiss();
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                            if (resul != null && !resul.equals("")) {
                                try {
                                    new JSONObject(resul);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, AppUtil.getInstance().getUrlAPI(), nameValuePairsDeleteComment);
                    AppUtil.getInstance().getStackApp(mContext).push(ac);
                    AppUtil.getInstance().startCallApi(mContext);
                }
            }
        });
        mHolder.getTxtTitle().setText(questionItem.getUser().getNick());

        // The ask date takes precedence over the comment date. The substring starts at index 5 and
        // stops at the last ':', so a "yyyy-MM-dd HH:mm:ss" value shows as "MM-dd HH:mm". The
        // string must contain a ':' at index 5 or later, or substring throws
        // StringIndexOutOfBoundsException. If both dates are empty, the recycled row keeps its old
        // date text.
        if (questionItem.getAskDate() != null && !questionItem.getAskDate().equals("")) {
            String date = questionItem.getAskDate().substring(5, questionItem.getAskDate().lastIndexOf(":"));
            Log.i(LOG_TAG, "question date = " + date);
            mHolder.getTxtFolow().setText(date.toString());
        } else if (questionItem.getCommentDate() != null && !questionItem.getCommentDate().equals("")) {
            String date = questionItem.getCommentDate().substring(5, questionItem.getCommentDate().lastIndexOf(":"));
            Log.i(LOG_TAG, "comment date = " + date);
            mHolder.getTxtFolow().setText(date.toString());
        }

        mHolder.getLnAvatar();

        return v;
    }

    /**
     * @return 返回当前listItem
     */
    public List<CommentItem> getDataList() {
        return listItem;
    }

    /**
     * @param id 根据id对size进行改变
     */
    public void notifylist(String id) {
        // Removes by equality with a CommentItem built from the id, then redraws. If nothing
        // matches, the list is unchanged but a redraw still happens.
        listItem.remove(new CommentItem(id));
        notifyDataSetChanged();
    }

    /**
     * Holds one row's subviews. It is created once per inflated row and stored as that row's tag.
     */
    private class Holder {
        private RoundedImageView imgAvatar;
        private ImageView txtDel;
        private ImageView viewHard;
        private ImageView chatbt;
        private ImageView imgQuestion;
        private TextView txtName;
        private TextView txtTitle;
        private TextView txtNote;
        private TextView txtFolow;
        private RelativeLayout lnAvatar;
        private RelativeLayout lnLinearLayout;

        public RelativeLayout getLnAvatar() {
            return lnAvatar;
        }

        public void setLnAvatar(RelativeLayout lnAvatar) {
            this.lnAvatar = lnAvatar;
        }

        public ImageView getTxtDel() {
            return txtDel;
        }

        public void setTxtDel(ImageView txtDel) {
            this.txtDel = txtDel;
        }

        public RelativeLayout getLnLinearLayout() {
            return lnLinearLayout;
        }

        public void setLnLinearLayout(RelativeLayout lnLinearLayout) {
            this.lnLinearLayout = lnLinearLayout;
        }

        public ImageView getViewHard() {
            return viewHard;
        }

        public void setViewHard(ImageView viewHard) {
            this.viewHard = viewHard;
        }

        public ImageView getChatbt() {
            return chatbt;
        }

        public void setChatbt(ImageView chatbt) {
            this.chatbt = chatbt;
        }

        public RoundedImageView getImgAvatar() {
            return imgAvatar;
        }

        public void setImgAvatar(RoundedImageView imgAvatar) {
            this.imgAvatar = imgAvatar;
        }

        public ImageView getImgQuestion() {
            return imgQuestion;
        }

        public void setImgQuestion(ImageView imgQuestion) {
            this.imgQuestion = imgQuestion;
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
