/*
 * Shows the question list in a vertical RecyclerView and keeps it in step with the server. Each
 * time the fragment resumes, getData posts a get_questions_list request with the stored uid and
 * token and shows a blocking progress dialog. On success it parses the data array into
 * QuestionItems, caches them in AppUtil and hands them to the adapter. Tapping a row stores that
 * question's id, title and author nick in the AppUtil singleton and then opens ActivityQuestion,
 * whose comment screen reads those values back. The toolbar button opens the question-entry
 * activity.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnotra.apps.wepeers.activities.ActivityQuestion;
import com.obnotra.apps.wepeers.activities.Activity_Add_Questions;
import com.obnotra.apps.wepeers.activities.MainActivity;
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

public class Frag_ListQuestion extends Fragment {
    private static String LOG_TAG = Frag_ListQuestion.class.getSimpleName();
    /**
     * Hosting activity, cast in onCreateView; it is the context for the intents, the dialog, the
     * layout manager and every request, so a host that is not a MainActivity fails with
     * ClassCastException.
     */
    public MainActivity parent;
    /**
     * Holds the dialog of the latest getData call; the callbacks dismiss their own local copy
     * instead.
     */
    public ProgressDialog pd;
    private RecyclerView listView;
    private AdapterQuestions adapter;
    /**
     * Null until the first successful load, then replaced by a new list on each load rather than
     * appended to.
     */
    private List<QuestionItems> expertItems;
    /**
     * Scratch holder reused while parsing the two tag groups of each question.
     */
    private QuestionItems.SkillItem skillItem;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_list_question, container, false);
        // Must be set before initWiget, which builds views and listeners with parent.
        parent = (MainActivity) getActivity();
        initWiget(view);


        return view;
    }

    public void initWiget(View v) {

        v.findViewById(R.id.ic_menuMeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent(parent, Activity_Add_Questions.class));
            }
        });

        listView = (RecyclerView) v.findViewById(R.id.rcView);
        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        // The list's size does not depend on its contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        listView.setHasFixedSize(true);
        // Starts with whatever expertItems holds (null before the first load); rows arrive later
        // through setListItem in getData.
        adapter = new AdapterQuestions(parent, expertItems);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterQuestions.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {

                // Reads from the adapter's own list, so the tapped position indexes exactly what
                // is on screen.
                AppUtil.getInstance().setQuestionId(adapter.getListExpertRecyclerView().get(possion).getId());

                AppUtil.getInstance().setTitleQuestion(adapter.getListExpertRecyclerView().get(possion).getTitle());


                AppUtil.getInstance().setNameQuestionsPersion(adapter.getListExpertRecyclerView().get(possion).getUser().getNick());
                // The three values are stored before the start so the next screen can read them as
                // soon as it resumes.
                parent.startActivity(new Intent(parent, ActivityQuestion.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the add screen or a question's detail
        // shows a fresh list.
        getData();

    }

    public void getData() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_questions_list"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

        // A final local copy lets the anonymous callbacks dismiss this exact dialog even if a
        // later call replaces pd.
        final ProgressDialog dialog = new ProgressDialog(parent);
        pd = dialog;
        // Not cancelable, so the user cannot dismiss it; only onSuccess or onFail closes it.
        pd.setCancelable(false);
        pd.setMessage("载入");
        pd.show();
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    // A new list is built before parsing; if any key is missing, the JSONException
                    // ends the loop before setListItem, and the adapter keeps showing its previous
                    // list.
                    expertItems = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray( "data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuestionItems questionItems = new QuestionItems();
                        questionItems.setCommentCount(((JSONObject) jsonArray.get(i)).getString( "comment_count"));
                        questionItems.setId(((JSONObject) jsonArray.get(i)).getString( "id"));
                        questionItems.setQuestion(((JSONObject) jsonArray.get(i)).getString( "question"));
                        questionItems.setShortDescription(((JSONObject) jsonArray.get(i)).getString( "short_description"));
                        questionItems.setTitle(((JSONObject) jsonArray.get(i)).getString( "title"));
                        // Every item must carry a user object with avatar, id, showName and
                        // username, or the whole load stops.
                        JSONObject objectUser = ((JSONObject) jsonArray.get(i)).getJSONObject("user");
                        questionItems.setUser(objectUser.getString( "avatar"), objectUser.getString( "id"), objectUser.getString( "showName"), objectUser.getString( "username"));
                        questionItems.setAlreadyRead(((JSONObject) jsonArray.get(i)).getString( "already_read"));
                        // At least two tag groups are required: index 0 becomes the major skill
                        // and index 1 the field skill. For example, a group {"type":...,
                        // "value":[{"value":"a"},{"value":"b"}]} yields the skill names a and b.
                        JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray( "question_tags");
                        // An inner-class instance, so it is created through the QuestionItems
                        // object it belongs to.
                        skillItem = questionItems.new SkillItem();

                        JSONObject jsonSkill = jsonArr.getJSONObject(0);
                        skillItem.setType(jsonSkill.getString( "type"));
                        JSONArray jsonValueSkill = jsonSkill.getJSONArray( "value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int k = 0; k < jsonValueSkill.length(); k++) {
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString( "value"));
                        }
                        questionItems.setSkillMajor(skillItem);

                        skillItem = questionItems.new SkillItem();
                        jsonSkill = jsonArr.getJSONObject(1);
                        skillItem.setType(jsonSkill.getString( "type"));
                        jsonValueSkill = jsonSkill.getJSONArray( "value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int k = 0; k < jsonValueSkill.length(); k++) {
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString( "value"));
                        }
                        questionItems.setSkillField(skillItem);
                        expertItems.add(questionItems);
                    }
                    // The list is cached and the update flag cleared only after every item has
                    // parsed.
                    AppUtil.getInstance().setQuestionListLocal(expertItems);
                    AppUtil.getInstance().setCheckUpdateListQuestions(false);
                    adapter.setListItem(expertItems);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Failure only closes the dialog and logs the response; the list on screen is left
                // as it was.
                Log.e("Frag_list", resul);

            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // Like every request in these fragments, the task is pushed onto the stack from
        // getStackApp and then startCallApi is called.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }
}
