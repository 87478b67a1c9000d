/*
 * Shows a list of questions inside ExpertActivity and sends taps either to a comment fragment or
 * to the add-question activity. getData uses the question list cached in the AppUtil singleton
 * when that list is non-empty and not flagged for update. Otherwise it queues a get_questions_list
 * request through AccountAsync, parses the response into QuestionItems, writes the list back to
 * AppUtil with the update flag cleared, and binds it to an AdapterList. The item click handler
 * indexes into questionItemses, so it depends on getData having filled that field. The chosen
 * question is handed on through AppUtil setters, not through arguments.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotra.apps.wepeers.activities.Activity_Add_Questions;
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

public class Frag_List extends Fragment {

    private static String LOG_TAG = Frag_List.class.getSimpleName();
    private ListView listView;
    /**
     * Assigned in onCreateView before initWiget runs, because initWiget calls
     * hidenAndShowBottomBar on it at once; it also serves as the Context for the dialog, the
     * adapter and navigation.
     */
    public ExpertActivity parent;
    private AdapterList adapter;
    private ImageView mImgService;
    private QuestionItems.SkillItem skillItem;
    /**
     * Backs the visible adapter: item clicks index into it by position, so it must be the same
     * list the adapter was built from (the cached list or the one just parsed).
     */
    public List<QuestionItems> questionItemses;
    private ImageView imgAddQuestion;
    /**
     * Public flag that is reset to false when the loading dialog is cancelled.
     */
    public boolean checkInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list_cs, container, false);
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        // The show-element check in AppUtil is set to 1 and the activity's bottom bar toggled
        // before any view is bound.
        AppUtil.getInstance().setShowElementCheck(1);
        parent.hidenAndShowBottomBar(true);
        listView = (ListView) v.findViewById(R.id.lvListCS);
        imgAddQuestion = (ImageView) v.findViewById(R.id.imgAddQuestion);
        parent = (ExpertActivity) getActivity();
        // getData runs before the listeners are attached; on the cached path the adapter is
        // already bound when this returns, while on the network path the list stays empty until
        // onSuccess.
        getData();

        imgAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared file path in AppUtil is reset to an empty string before the add
                // screen opens, so a value left from an earlier screen is not carried over.
                AppUtil.getInstance().setPathFile("");
                parent.startActivity(new Intent(parent, Activity_Add_Questions.class));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into questionItemses because the adapter was built
                // from that same list; id, title and asker nick are stored in AppUtil before the
                // fragment switch.
                AppUtil.getInstance().setQuestionId(questionItemses.get(position).getId());
                AppUtil.getInstance().setTitleQuestion(questionItemses.get(position).getTitle());
                AppUtil.getInstance().setNameQuestionsPersion(questionItemses.get(position).getUser().getNick());
                // Qualified with Frag_List.this because the listener's own parameter named parent
                // shadows the field.
                Frag_List.this.parent.changeFrag(new Frag_List_Comment(), false);
            }
        });
    }

    /**
     * Chooses between the cached list and a network fetch; both paths end by creating a fresh
     * AdapterList and setting it on the ListView.
     */
    public void getData() {
        // All three must hold to use the cache: the list is non-null, has at least one item, and
        // the update flag is false. An empty cached list or a set flag falls through to the
        // request.
        if (AppUtil.getInstance().getQuestionListLocal() != null &&
                AppUtil.getInstance().getQuestionListLocal().size() > 0 &&
                !AppUtil.getInstance().isCheckUpdateListQuestions()) {
            adapter = new AdapterList(parent, AppUtil.getInstance().getQuestionListLocal());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Shares the cached list reference rather than copying it, so clicks read the same
            // objects the adapter shows.
            questionItemses = AppUtil.getInstance().getQuestionListLocal();
        } else {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_questions_list"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            final ProgressDialog pd = new ProgressDialog(parent);
            // The dialog can be dismissed by a touch outside it; cancelling only resets
            // checkInProgress, and the queued request still runs, so onSuccess may bind results
            // later.
            pd.setCanceledOnTouchOutside(true);
            pd.setMessage("载入");
            pd.show();
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checkInProgress = false;
                }
            });
            Delegate delegate = new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    // Dismissed first so the dialog closes even when parsing throws below.
                    pd.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(resul);
                        // A new list replaces questionItemses; it is assigned before parsing, so a
                        // parse failure leaves this field holding a partly built list while the
                        // adapter keeps the old one.
                        questionItemses = new ArrayList<QuestionItems>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject object = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QuestionItems questionItems = new QuestionItems();
                            // Each entry must carry comment_count, id, question,
                            // short_description, title and a user object with avatar, id, showName
                            // and username; getString throws on a missing key, and the
                            // JSONException ends the whole loop.
                            questionItems.setCommentCount(((JSONObject) jsonArray.get(i)).getString("comment_count"));
                            questionItems.setId(((JSONObject) jsonArray.get(i)).getString("id"));
                            questionItems.setQuestion(((JSONObject) jsonArray.get(i)).getString("question"));
                            questionItems.setShortDescription(((JSONObject) jsonArray.get(i)).getString("short_description"));
                            questionItems.setTitle(((JSONObject) jsonArray.get(i)).getString("title"));
                            //get question user
                            JSONObject objectUser = ((JSONObject) jsonArray.get(i)).getJSONObject("user");
                            questionItems.setUser(objectUser.getString("avatar"), objectUser.getString("id"), objectUser.getString("showName"), objectUser.getString("username"));
                            //get question tag
                            JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
                            // skillItem is a field reused as scratch space; a new inner SkillItem
                            // is made for each tag so major and field never share an instance.
                            skillItem = questionItems.new SkillItem();
                            object = jsonArr.getJSONObject(0);
                            skillItem.setType(object.getString("type"));
                            JSONArray jsonValueSkill = object.getJSONArray("value");
                            skillItem.setNameSkills(new ArrayList<String>());
                            for (int j = 0; j < jsonValueSkill.length(); j++) {
                                skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                            }
                            questionItems.setSkillMajor(skillItem);
                            skillItem = questionItems.new SkillItem();
                            object = jsonArr.getJSONObject(1);
                            skillItem.setType(object.getString("type"));
                            jsonValueSkill = object.getJSONArray("value");
                            skillItem.setNameSkills(new ArrayList<String>());
                            for (int j = 0; j < jsonValueSkill.length(); j++) {
                                skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                            }
                            questionItems.setSkillField(skillItem);
                            questionItemses.add(questionItems);
                        }
                        // Caching the list and clearing the update flag makes the next getData
                        // take the cached path until something sets the flag again.
                        AppUtil.getInstance().setQuestionListLocal(questionItemses);
                        AppUtil.getInstance().setCheckUpdateListQuestions(false);
                        adapter = new AdapterList(parent, questionItemses);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // On a JSON error the list is neither cached nor bound, and the dialog is
                        // already gone.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    Log.e("Frag_list", resul);
                }
            };
            AccountAsync ac = new AccountAsync(parent,
                    delegate,
                    AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            // The request is pushed onto the activity's stack from getStackApp, and only then is
            // startCallApi invoked.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }
}
