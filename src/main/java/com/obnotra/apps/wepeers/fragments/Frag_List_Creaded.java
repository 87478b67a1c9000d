/*
 * Shows the questions the signed-in user has created, fetched from the server each time the view
 * is created and listed through an AdapterList. onCreateView caches the host ExpertActivity in
 * parent, then initWiget binds the views, starts getData and wires the click handlers. getData's
 * callback parses the JSON reply into questionItemses and attaches a new adapter. Tapping a row
 * stores that question's id and title in the AppUtil singleton and then switches to
 * Frag_List_Comment, so those values travel through shared state rather than as arguments.
 * showAlert flashes a success or failure icon over the list for about two seconds.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterList;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_List_Creaded extends Fragment {

    private static String LOG_TAG = Frag_List_Creaded.class.getSimpleName();
    /**
     * Host activity, cast in onCreateView; dialogs, navigation and runOnUiThread all go through
     * it, so the fragment must sit in an ExpertActivity or the cast throws ClassCastException.
     */
    public ExpertActivity parent;
    public ProgressDialog pd;
    private ListView listView;
    private ImageView mImgService, imgAddQuestion, alertMessageImage;
    private AdapterList adapter;
    /**
     * Null until the first successful reply, and each reply replaces it with a new list; the
     * adapter is built on this same list, so row position i indexes it directly.
     */
    public ArrayList<QuestionItems> questionItemses;
    /**
     * Scratch slot reused while parsing each question's two tag groups; after parsing it holds
     * only the last group built.
     */
    private QuestionItems.SkillItem skillItem;
    public RelativeLayout topBanner;
    private TextView toptitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list_cs_creaded, container, false);
        // Must be set before initWiget, which uses parent at once and also calls getData.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        parent.hidenAndShowBottomBar(false);
        toptitle = (TextView) v.findViewById(R.id.toptitle);
        alertMessageImage = (ImageView) v.findViewById(R.id.alertMessageImage);
        listView = (ListView) v.findViewById(R.id.lvListCS);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        AppUtil.getInstance().setTopBanner(topBanner);
        imgAddQuestion = (ImageView) v.findViewById(R.id.imgAddQuestion);
        // The fetch starts here, so every newly created view reloads the list from the server.
        getData();
        toptitle.setText(AppUtil.getInstance().getSwithTitleFavourite());
        imgAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only clears the shared file path; this button does no navigation here.
                AppUtil.getInstance().setPathFile("");
            }
        });


        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both values are stored before changeFrag runs, so they are already in AppUtil
                // when the comment list is created.
                AppUtil.getInstance().setQuestionId(questionItemses.get(i).getId());
                AppUtil.getInstance().setTitleQuestion(questionItemses.get(i).getTitle());
                parent.changeFrag(new Frag_List_Comment(), false);
            }
        });
    }


    /**
     * Shows a loading dialog, then posts function, uid and token to the API URL and rebuilds the
     * list on success. Tapping outside can dismiss the dialog, but nothing here cancels the
     * request.
     */
    public void getData() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(true);
        pd.show();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("function", "get_my_created_questions"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

        // This Delegate is the only path by which results come back; onSuccess receives the raw
        // reply text and onFail the failure text.
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Dismissed before parsing so the dialog closes even when the reply fails to
                // parse.
                pd.dismiss();
                try {
                    // Every key below is read with getString, getJSONObject or getJSONArray, which
                    // throw JSONException when the key is absent, so one malformed entry discards
                    // the whole reply.
                    JSONObject jsonObject = new JSONObject(resul);
                    questionItemses = new ArrayList<QuestionItems>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuestionItems questionItems = new QuestionItems();
                        questionItems.setCommentCount(((JSONObject) jsonArray.get(i)).getString("comment_count"));
                        questionItems.setId(((JSONObject) jsonArray.get(i)).getString("id"));
                        questionItems.setQuestion(((JSONObject) jsonArray.get(i)).getString("question"));
                        questionItems.setShortDescription(((JSONObject) jsonArray.get(i)).getString("short_description"));
                        questionItems.setTitle(((JSONObject) jsonArray.get(i)).getString("title"));

                        JSONObject objectUser = ((JSONObject) jsonArray.get(i)).getJSONObject("user");
                        questionItems.setUser(objectUser.getString("avatar"),
                                objectUser.getString("id"),
                                objectUser.getString("showName"),
                                objectUser.getString("username"));

                        // Only the first two question_tags entries are read: index 0 becomes the
                        // major skill and index 1 the field skill. Any later entries are ignored,
                        // and with fewer than two entries getJSONObject throws, so no adapter is
                        // set for this reply.
                        JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
                        skillItem = questionItems.new SkillItem();
                        JSONObject jsonSkill = jsonArr.getJSONObject(0);
                        skillItem.setType(jsonSkill.getString("type"));
                        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        // Each tag value is an object whose own value key holds the skill name;
                        // for example value:[{value:a},{value:b}] yields the list [a, b].
                        for (int k = 0; k < jsonValueSkill.length(); k++) {
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString("value"));
                        }
                        questionItems.setSkillMajor(skillItem);

                        skillItem = questionItems.new SkillItem();
                        jsonSkill = jsonArr.getJSONObject(1);
                        skillItem.setType(jsonSkill.getString("type"));
                        jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int k = 0; k < jsonValueSkill.length(); k++) {
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString("value"));
                        }
                        questionItems.setSkillField(skillItem);

                        questionItemses.add(questionItems);
                    }
                    // Unlike the favourites list, this adapter also receives the fragment itself.
                    adapter = new AdapterList(parent, questionItemses, Frag_List_Creaded.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    // By this point the dialog is already closed, and the list keeps whatever
                    // adapter it had before (none on the first load).
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {
                // A failed request leaves the screen through the host's back handling, then closes
                // the dialog.
                parent.onBackPressed();
                pd.dismiss();
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto the stack returned by getStackApp before startCallApi is
        // called.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * true shows the checked icon and false the failure icon; either one fades in, stays for about
     * two seconds and then fades out.
     */
    public void showAlert(boolean flag) {
        if (flag) {
            alertMessageImage.setImageResource(R.drawable.popup_checked);
        } else {
            alertMessageImage.setImageResource(R.drawable.popup_delete_fail);
        }
        Animation animation = AnimationUtils.loadAnimation(parent, R.anim.face_alpha);
        alertMessageImage.setVisibility(View.VISIBLE);
        alertMessageImage.startAnimation(animation);
        // The wait runs on a new thread so the UI thread is not blocked, and the fade-out is
        // handed back through runOnUiThread because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Two one-second sleeps give the roughly two-second display; an interrupt only
                // cuts the current sleep short, and the loop then carries on.
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(parent, R.anim.face_alpha_out);
                        // INVISIBLE rather than GONE keeps the image's layout space reserved for
                        // the next alert.
                        alertMessageImage.setVisibility(View.INVISIBLE);
                        alertMessageImage.startAnimation(animation);
                    }
                });
            }
        }).start();
    }

}
