/*
 * Lists the questions the signed-in user has marked as favourites, fetched when the view is
 * created and shown through an AdapterList. onCreateView caches the host ExpertActivity and calls
 * initWiget, which binds the views, starts getData and wires the click handlers. getData's
 * callback turns the JSON reply into questionItemses and attaches a new adapter. Tapping a row
 * stores the question id and title in the AppUtil singleton, then opens Frag_List_Comment. Parsing
 * follows the created-questions list exactly; only the server function, the layout and the adapter
 * constructor differ.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Frag_List_Favourite extends Fragment
{

    private static String LOG_TAG = Frag_List_Favourite.class.getSimpleName();
    /**
     * Host activity, cast in onCreateView; a host that is not an ExpertActivity makes that cast
     * throw ClassCastException.
     */
    public ExpertActivity parent;
    public ProgressDialog pd;
    private ListView listView;
    private ImageView mImgService, imgAddQuestion;
    private AdapterList adapter;
    /**
     * Null until a reply parses, then replaced wholesale on each success; row clicks index it by
     * list position, which matches because the adapter wraps this same list.
     */
    public ArrayList<QuestionItems> questionItemses;
    /**
     * Reused while parsing each question's two tag groups; it ends up holding only the last group
     * built.
     */
    private QuestionItems.SkillItem skillItem;
    public RelativeLayout topBanner;
    private TextView toptitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_list_cs_favourite, container, false);
        // Set before initWiget, which needs parent for the bottom bar, the dialog and the request.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v)
    {
        parent.hidenAndShowBottomBar(false);
        toptitle = (TextView) v.findViewById(R.id.toptitle);
        listView = (ListView) v.findViewById(R.id.lvListCS);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        AppUtil.getInstance().setTopBanner(topBanner);
        imgAddQuestion = (ImageView) v.findViewById(R.id.imgAddQuestion);
        // Fetching starts on every view creation, so coming back to this fragment reloads the
        // favourites.
        getData();
        // The title comes from the same shared AppUtil getter the created-questions list uses.
        toptitle.setText(AppUtil.getInstance().getSwithTitleFavourite());
        imgAddQuestion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only resets the shared file path; nothing else happens on this tap.
                AppUtil.getInstance().setPathFile("");
            }
        });


        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                parent.onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The id and title are written to AppUtil before changeFrag runs, so the comment
                // list is opened after both values are set.
                AppUtil.getInstance().setQuestionId(questionItemses.get(i).getId());
                AppUtil.getInstance().setTitleQuestion(questionItemses.get(i).getTitle());

                parent.changeFrag(new Frag_List_Comment(), false);
            }
        });
    }


    /**
     * Opens a loading dialog and posts get_favourite_questions with the user's uid and token to
     * the shared API URL. The dialog can be dismissed by tapping outside, but the request still
     * runs and its callback still fires.
     */
    public void getData()
    {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(true);
        pd.show();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Only this function value separates the request from the created-questions query; the
        // reply is parsed the same way.
        nameValuePairs.add(new BasicNameValuePair("function", "get_favourite_questions"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

        AccountAsync ac = new AccountAsync(parent, new Delegate()
        {
            @Override
            public void onSuccess(String resul)
            {
                // Closed first so a parse failure below cannot leave the dialog on screen.
                pd.dismiss();
                try
                {
                    // Any missing key throws JSONException, which abandons the whole reply rather
                    // than skipping the bad entry.
                    JSONObject jsonObject = new JSONObject(resul);

                    questionItemses = new ArrayList<QuestionItems>();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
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

                        // Exactly two tag groups are read: entry 0 becomes the major skill and
                        // entry 1 the field skill. A reply with only one group throws at index 1
                        // and no list is shown.
                        JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
                        skillItem = questionItems.new SkillItem();
                        JSONObject jsonSkill = jsonArr.getJSONObject(0);
                        skillItem.setType(jsonSkill.getString("type"));
                        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int k = 0; k < jsonValueSkill.length(); k++)
                        {
                            // Each element of value is an object whose value key carries one skill
                            // name, collected in the order received.
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString("value"));
                        }
                        questionItems.setSkillMajor(skillItem);

                        skillItem = questionItems.new SkillItem();
                        jsonSkill = jsonArr.getJSONObject(1);
                        skillItem.setType(jsonSkill.getString("type"));
                        jsonValueSkill = jsonSkill.getJSONArray("value");
                        skillItem.setNameSkills(new ArrayList<String>());
                        for (int k = 0; k < jsonValueSkill.length(); k++)
                        {
                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(k)).getString("value"));
                        }
                        questionItems.setSkillField(skillItem);

                        questionItemses.add(questionItems);
                    }
                    // This adapter gets only the context and the list, with no reference back to
                    // the fragment.
                    adapter = new AdapterList(parent, questionItemses);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } catch (JSONException e)
                {
                    // After a parse error the list keeps its earlier adapter, or none on the first
                    // load.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul)
            {
                // Failure leaves the screen first and then closes the dialog.
                parent.onBackPressed();
                pd.dismiss();
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request goes onto the app's call stack and is then started through startCallApi, the
        // same order as in the other list fragments.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }


}
