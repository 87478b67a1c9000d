/*
 * Shows one question and its nested replies, and lets the user follow or unfollow the question
 * from the toolbar. On every resume, initWiget rebuilds the host activity's toolbar menu, resets
 * the follow state and calls getData, which posts get_question_detail for the question id stored
 * in AppUtil. forDataToObject turns the response's data array recursively into a CommentItems
 * tree, where the chkFistComment flag makes the first object parse as the question and every later
 * one as a comment. The tree is flattened through CommentItem.getList into a new ListView adapter.
 * progressFavorite sends an add or delete favourite request depending on followed, guarded by
 * inProgress, and shows a full-height popup for about two seconds.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityQuestion;
import com.obnotra.apps.wepeers.activities.Activity_Add_Comment;
import com.obnotra.apps.wepeers.adapters.AdapterListComment;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.CommentItem;
import com.obnotra.apps.wepeers.objects.CommentItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_List_Comment extends Fragment {
    private static String LOG_TAG = Frag_List_Comment.class.getSimpleName();
    /**
     * Cast in onCreateView; its public toolbar supplies the menu whose first item is the follow
     * icon.
     */
    public ActivityQuestion parent;
    private ListView listView;
    private AdapterListComment adapter;
    private List<CommentItem> listCommentItem;
    private ProgressDialog pd;
    public PopupWindow alertDialog;
    public PopupWindow popupWindow;
    public boolean like = false;
    /**
     * True from the moment a favourite request is sent until either of its callbacks runs, so taps
     * in between are ignored.
     */
    public boolean inProgress = false;
    /**
     * Mirrors the question's follow state: set true when the detail's liked is "1", flipped after
     * a successful add or delete. It picks both the request and the popup layout.
     */
    private boolean followed = false;
    private boolean liked = false;
    /**
     * Screen height in pixels, measured in initWiget and used as the popup's height.
     */
    private int height;
    private CommentItems listComments;
    /**
     * True only until the first object of a detail response is parsed as the question.
     */
    public boolean chkFistComment = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_comment, container, false);
        parent = (ActivityQuestion) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView, so getView is already available; the menu,
        // listeners and data are all rebuilt each time.
        initWiget(getView());
    }

    public void initWiget(View v) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;

        listView = (ListView) v.findViewById(R.id.lvListChat);
        // Cleared first so repeated resumes do not stack duplicate menu items.
        parent.toolbar.getMenu().clear();
        parent.getMenuInflater().inflate(R.menu.menu_question, parent.toolbar.getMenu());

        // Resets to the not-followed icon; getData sets the liked icon again if the server reports
        // the question as liked.
        followed = false;
        parent.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_like);

        parent.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true, consuming the click, only for the follow item.
                boolean chk = false;
                if (item.getItemId() == R.id.mnFollow) {
                    progressFavorite();
                    chk = true;
                }
                return chk;
            }
        });

        new ArrayList<CommentItem>();

        v.findViewById(R.id.btAddComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of "0" and a reply label built from the author nick that the list screen
                // stored are handed to the add-comment activity through AppUtil.
                AppUtil.getInstance().setIdCommentForAddComment("0");
                AppUtil.getInstance().setReplyTo("回复 " + AppUtil.getInstance().getNameQuestionsPersion());
                parent.startActivity(new Intent(parent, Activity_Add_Comment.class));
            }
        });


        getData();
    }

    public void getData() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(false);
        pd.show();
        // Final local copy for the callbacks, which dismiss it without checking isShowing.
        final ProgressDialog dialog = pd;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_question_detail"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("question_id", AppUtil.getInstance().getQuestionId()));

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                dialog.dismiss();
                JSONObject jsonObject;
                List<CommentItems> commentItemses = new ArrayList<>();
                try {
                    jsonObject = new JSONObject(resul);
                    JSONArray jsonArray = jsonObject.getJSONArray( "data");
                    // Reset before each parse so the first top-level object is read as the
                    // question again on a reload.
                    chkFistComment = true;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                        commentItemses.add(forDataToObject(jsonObject1));
                    }
                    // The sort below reads element 0 as the question, so data must hold at least
                    // one object; the catch handles only JSONException.
                    Log.e(LOG_TAG,"lascomment"+commentItemses.size());
                    // Only the question's direct replies are ordered, by numeric id (shorter ids
                    // first) and then reversed, so the newest come first. Deeper replies keep
                    // server order.
                    Collections.sort(commentItemses.get(0).getHasComments(), new Comparator<CommentItems>() {
                        @Override
                        public int compare(CommentItems lhs, CommentItems rhs) {
                            // Comparing lengths first makes digit strings order numerically: "9"
                            // vs "10" gives 1-2 < 0, so "9" comes first; "12" vs "15" falls to
                            // compareTo. After the reverse, the order is "15", "12", "9".
                            if (lhs.getId().length() != rhs.getId().length()) {
                                return lhs.getId().length() - rhs.getId().length();
                            }
                            return lhs.getId().compareTo(rhs.getId());
                        }
                    });
                    Collections.reverse(commentItemses.get(0).getHasComments());
                    listCommentItem = new CommentItem().getList(commentItemses);
                    // A new adapter is built on every load and given the fragment's root view.
                    adapter = new AdapterListComment(parent, listCommentItem, getView());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {
                dialog.dismiss();
                Log.e(LOG_TAG, "Fail " + resul);
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Builds one node and, through recursion, all of its replies. The first call after
     * chkFistComment is set fills the question fields; every other call fills the comment fields.
     */
    public CommentItems forDataToObject(JSONObject jsonObject) {

        CommentItems commentItems = new CommentItems();
        try {
            if(chkFistComment){
                commentItems.setTitle(AppUtil.getInstance().getTitleQuestion());
                commentItems.setLike(jsonObject.getString( "liked"));
                if (commentItems.getLike().equals("1")) {
                    // Also sets the toolbar icon so the follow button matches the server state as
                    // soon as the detail loads.
                    followed = true;
                    parent.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_liked);
                }

                commentItems.setQuestion(jsonObject.getString( "question"));
                commentItems.setAskDate(jsonObject.getString( "ask_date"));
                // Always ends as false, because this branch is only entered when the flag is true,
                // so nested and later objects parse as comments.
                chkFistComment = chkFistComment ? false : true;
            }else{
                commentItems.setComment(jsonObject.getString( "comment"));
                commentItems.setCommentDate(jsonObject.getString( "comment_date"));
            }

            // The image key is optional; its absence is caught here so parsing goes on with the
            // id, user and replies.
            try {
                commentItems.setImage(jsonObject.getString( "image"));
            }catch (Exception e){
                e.printStackTrace();
            }


            // A JSONException from here on skips the rest of this node, such as its user or
            // replies, but the partly filled node is still returned and attached.
            commentItems.setId(jsonObject.getString( "id"));
            commentItems.setUser(jsonObject.getJSONObject( "user").getString( "id"), jsonObject.getJSONObject( "user").getString( "username")
                    , jsonObject.getJSONObject( "user").getString( "showName"), jsonObject.getJSONObject( "user").getString( "avatar"));

            // Each reply is parsed by the same method, so the tree mirrors has_comments at any
            // depth.
            JSONArray jsonArray = jsonObject.getJSONArray( "has_comments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCommentLevel = jsonArray.getJSONObject(i);
                CommentItems itemt1 = forDataToObject(jsonCommentLevel);
                commentItems.addHasComments(itemt1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Overwritten on every call; after a full parse it holds the last top-level object.
        listComments = commentItems;
        return commentItems;
    }


    public void progressFavorite() {

        // Drops repeated taps while a request is pending; both callbacks clear the flag.
        if (inProgress) {
            return;
        }
        if (!followed) {
            inProgress = true;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "add_favourite_question"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("question_id", AppUtil.getInstance().getQuestionId()));
            // Shown before the request, with the layout chosen from followed's current value, so
            // it shows the state being switched to.
            showPopupLikeLockScreen(parent.toolbar);
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    inProgress = false;
                    try {
                        new JSONObject(resul);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the profile data for reloading, because the follow list has changed.
                    AppUtil.getInstance().setCheckDataProfileUpdate(true);
                    parent.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_liked);
                    // The add path changes the icon and the flag whenever onSuccess runs, without
                    // checking a status field.
                    followed = followed ? false : true;

                }

                @Override
                public void onFail(String resul) {
                    try {
                        // Cleared first so the guard is released even if the response fails to
                        // parse.
                        inProgress = false;
                        JSONObject jsonOBJ = new JSONObject(resul);
                        if (jsonOBJ.getString( "status").equals("0")) {
                            Toast.makeText(parent, jsonOBJ.getString( "msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);

        } else {
            inProgress = true;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "delete_favourite_question"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("question_id", AppUtil.getInstance().getQuestionId()));

            showPopupLikeLockScreen(parent.toolbar);
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    try {
                        inProgress = false;
                        JSONObject jsonOBJ = new JSONObject(resul);
                        AppUtil.getInstance().setCheckDataProfileUpdate(true);
                        // Unlike the add path, the icon and flag change only when the response
                        // status is "1".
                        if (jsonOBJ.getString( "status").equals("1")) {
                            parent.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_like);
                            followed = followed ? false : true;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String resul) {
                    try {
                        inProgress = false;
                        JSONObject jsonOBJ = new JSONObject(resul);
                        if (jsonOBJ.getString( "status").equals("0")) {
                            Toast.makeText(parent, jsonOBJ.getString( "msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);

        }
    }

    public void showPopupLikeLockScreen(View bt) {
        // Inflating this layout has no effect on the popup, which uses the layout chosen below.
        LayoutInflater inflaterView = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflaterView.inflate(R.layout.dialog_lockscreen_like, null);
        ImageView like = (ImageView) layoutView.findViewById(R.id.likeIcon);
        LayoutInflater mInflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);

        View layout;
        // Not followed means the follow request is about to be sent, so the followed layout is
        // shown; otherwise the unfollow layout.
        if (!followed) {
            layout = mInflater.inflate(R.layout.dialog_lockscreen_followed, null);
        } else {
            layout = mInflater.inflate(R.layout.dialog_lockscreen_disfollow, null);
        }

        // Full width and full screen height, so the popup covers the screen while shown.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height);

        // Dismiss the popup after about two seconds
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Two sleeps of 1000 ms make the delay; an interruption is only logged and the
                // loop goes on.
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissal is posted to the UI thread because the popup's views may only be
                // touched there.
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtils.loadAnimation(parent, R.anim.face_alpha_out);
                        // Reads the field when it runs, so it closes whichever popup the field
                        // holds at that moment.
                        popupWindow.dismiss();

                    }
                });
            }
        });
        thread.start();

        // The anchor view only supplies the window to attach to; the popup is placed at the top
        // with no offset.
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
    }

}
