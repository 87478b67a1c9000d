/*
 * Lists questions that are either the user's own or their favourites, depending on
 * AppUtil.isCreateListQuestion, and fetches them again on every resume. onCreate sets up the
 * toolbar and then the RecyclerView with an AdapterQuestions. onResume calls getData, which queues
 * an AccountAsync request on the AppUtil stack. Its success callback turns each JSON entry into a
 * QuestionItems with its user and two tag groups, gives the list to the adapter, shows or hides
 * the empty-state layout and stores the list in AppUtil. Tapping a row puts the question id, title
 * and poster nick in AppUtil and then starts ActivityQuestion.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.adapters.AdapterQuestions;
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

public class ActivityListQuestion extends Activity {
    private static String LOG_TAG = ActivityListQuestion.class.getSimpleName();
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView listView;
    private AdapterQuestions adapter;
    public ActivityListQuestion parent;
    public ProgressDialog pd;
    private Toolbar toolbar;
    private LinearLayout lnShowNothing;
    /**
     * Holds QuestionItems. It stays null until the first successful response.
     */
    private List<QuestionItems> expertItems;
    private TextView menuCenter;
    /**
     * Scratch field that the parse loop reuses for each tag group of each question.
     */
    private QuestionItems.SkillItem skillItem;
    /**
     * Set to this in initWiget and used only for the view lookups there.
     */
    private ActivityListQuestion activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_activity_list_question_profile);
        parent = this;
        // The toolbar is set up before the list widgets. Neither step depends on the other.
        initToolbar();
        initWiget();
    }

    private void initToolbar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.drawble_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
    }

    public void initWiget(){
        activity = this;
        listView = (RecyclerView)activity.findViewById(R.id.rcView);
        lnShowNothing = (LinearLayout)activity.findViewById(R.id.lnShowNothing);
        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setHasFixedSize(true);
        menuCenter = (TextView) findViewById(R.id.menuCenter);

        if(AppUtil.getInstance().isCreateListQuestion()){
            menuCenter.setText("了肤问诊");
        }else {
            menuCenter.setText("了肤问诊");
        }

        // The title that stays on screen is the value from AppUtil, because this call comes last.
        menuCenter.setText(AppUtil.getInstance().getSwithTitleFavourite());

        // The adapter starts with the still-null list, and setListItem supplies the data later.
        adapter = new AdapterQuestions(parent,expertItems);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterQuestions.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {
                // All three values come from the same row and are passed to ActivityQuestion
                // through AppUtil, not as Intent extras.
                AppUtil.getInstance().setQuestionId(adapter.getListExpertRecyclerView().get(possion).getId());
                AppUtil.getInstance().setTitleQuestion(adapter.getListExpertRecyclerView().get(possion).getTitle());
                AppUtil.getInstance().setNameQuestionsPersion(adapter.getListExpertRecyclerView().get(possion).getUser().getNick());
                parent.startActivity(new Intent(parent, ActivityQuestion.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    public void getData(){
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // The flag picks the endpoint: true gives "get_my_created_questions" and false gives
        // "get_favourite_questions".
        nameValuePairs.add(new BasicNameValuePair("function",AppUtil.getInstance().isCreateListQuestion()?"get_my_created_questions":"get_favourite_questions"));
        // uid and token are sent as AppUtil returns them. Nothing checks them here, so the request
        // is always made.
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // This local final dialog hides the pd field, and it is the one the callbacks dismiss.
        final ProgressDialog pd = new ProgressDialog(parent);
        pd.setCancelable(false);
        pd.setMessage("载入");
        pd.show();
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // The dialog is dismissed before parsing, so a parse error cannot leave it on
                // screen.
                pd.dismiss();
                try {

                    // The response is parsed without a null or status check. A missing "data"
                    // array throws JSONException, and the catch below handles it.
                    JSONObject jsonObject = new JSONObject(resul);
                    expertItems = new ArrayList<QuestionItems>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        QuestionItems questionItems = new QuestionItems();
                        // Each getString throws if its key is missing, which ends the whole parse.
                        questionItems.setCommentCount(((JSONObject)jsonArray.get(i)).getString("comment_count"));
                        questionItems.setId(((JSONObject)jsonArray.get(i)).getString("id"));
                        questionItems.setQuestion(((JSONObject)jsonArray.get(i)).getString("question"));
                        questionItems.setShortDescription(((JSONObject)jsonArray.get(i)).getString("short_description"));
                        questionItems.setTitle(((JSONObject)jsonArray.get(i)).getString("title"));
                        JSONObject objectUser = ((JSONObject)jsonArray.get(i)).getJSONObject("user");
                        questionItems.setUser(objectUser.getString("avatar"),objectUser.getString("id"),
                                objectUser.getString("showName"),objectUser.getString("username"));

                        try {
                            // already_read is optional. Any exception here sets it to "0" and
                            // parsing goes on.
                            questionItems.setAlreadyRead(((JSONObject)jsonArray.get(i)).getString("already_read"));

                        }catch (Exception e){
                            e.printStackTrace();
                            questionItems.setAlreadyRead("0");
                        }
                        // First tag group is the major, second is the field
                        JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
                        // The same pattern as expert skills: group 0 is the major, group 1 is the
                        // field, and each value entry is an object with a "value" string.
                        skillItem = questionItems.new SkillItem();

                        JSONObject jsonSkill = jsonArr.getJSONObject(0);
                        skillItem.setType(jsonSkill.getString("type"));
                        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int j = 0 ; j < jsonValueSkill.length(); j++) {
                            skillItem.addSkill(((JSONObject)jsonValueSkill.get(j)).getString("value"));
                        }
                        questionItems.setSkillMajor(skillItem);

                        // A new SkillItem is assigned so that the field group does not overwrite
                        // the major group stored just above.
                        skillItem = questionItems.new SkillItem();


                        jsonSkill = jsonArr.getJSONObject(1);
                        skillItem.setType(jsonSkill.getString("type"));
                        jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int j = 0; j < jsonValueSkill.length(); j++) {
                            skillItem.addSkill(((JSONObject)jsonValueSkill.get(j)).getString("value"));
                        }
                        questionItems.setSkillField(skillItem);

                        expertItems.add(questionItems);

                    }
                    // expertItems was created above, so the empty-state layout depends only on
                    // whether "data" had entries.
                    if(expertItems == null || expertItems.size() ==0 ){
                        lnShowNothing.setVisibility(View.VISIBLE);
                    }else {
                        lnShowNothing.setVisibility(View.GONE);
                    }
                    // The list is published to AppUtil and the update flag is cleared before the
                    // adapter gets the same list instance.
                    AppUtil.getInstance().setQuestionListLocal(expertItems);
                    AppUtil.getInstance().setCheckUpdateListQuestions(false);
                    adapter.setListItem(expertItems);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // After a JSONException the adapter keeps its previous list and the
                    // empty-state layout is not changed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                // This message is logged under the tag "Frag_list", not LOG_TAG.
                Log.e("Frag_list", resul);
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is queued on the shared stack first, and then startCallApi runs it.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling.
        finish();
    }
}
