/*
 * Shows the experts the signed-in user follows as favourites and fetches them from the server
 * again each time the screen resumes. onCreate inflates the layout and calls initWiget once to
 * build the toolbar, the vertical RecyclerView and its AdapterDoctor. onResume then calls getData,
 * which sends a "get_favourite_experts" request through an AccountAsync queued on the AppUtil
 * stack. The success callback turns the JSON into ExpertItem objects, gives them to the adapter,
 * shows or hides the empty-state layout and stores the list in AppUtil. Tapping a row puts the
 * expert id in AppUtil, not in the Intent, and then opens DoctorDetailActivity.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obnotra.apps.wepeers.adapters.AdapterDoctor;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListDoctorFollowed extends ActionBarActivity {
    private static String LOG_TAG = ActivityListDoctorFollowed.class.getSimpleName();
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView listView;
    private AdapterDoctor adapter;
    /**
     * Holds this activity so the anonymous listener and callback classes can use it as their
     * Context, because inside them `this` means the listener.
     */
    public ActivityListDoctorFollowed parent;
    /**
     * Replaced by a new dialog on every getData call.
     */
    public ProgressDialog pd;
    private Toolbar toolbar;
    private LinearLayout lnShowNothing;
    /**
     * Stays null until the first successful response. The adapter is built with this null value
     * and gets the real list later through setListItem.
     */
    private List<ExpertItem> expertItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_activity_list_doctor_followed);
        // Must be set before initWiget, which passes parent to LinearLayoutManager and
        // AdapterDoctor.
        parent = this;

        // Only the widgets are built here. Loading is left to onResume, so the list is fetched
        // again whenever the activity comes back to the foreground.
        initWiget();

    }


    public void initWiget(){

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.drawble_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the toolbar arrow through the same onBackPressed path as the system back
                // key.
                onBackPressed();
            }
        });
        lnShowNothing = (LinearLayout)findViewById(R.id.lnShowNothing);

        listView = (RecyclerView)findViewById(R.id.rcView);
        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setHasFixedSize(true);
        // expertItems is still null at this point. The first real list arrives in the getData
        // callback.
        adapter = new AdapterDoctor(parent,expertItems);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterDoctor.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {
                // possion indexes the adapter's current list, so the tapped row maps to that list
                // entry. For example, the third row gives possion 2.
                AppUtil.getInstance().setIdExpertProfile(adapter.getListExpertRecyclerView().get(possion).getExpId());
                parent.startActivity(new Intent(parent, DoctorDetailActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so this is where the first load happens.
        getData();
    }

    public void getData(){


        String uid = AppUtil.getInstance().getUid();
        String token =  AppUtil.getInstance().getAccessToken();

        // The dialog cannot be cancelled, so the user waits until a callback or the else branch
        // dismisses it.
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(false);
        pd.show();
        // The callbacks capture this final copy, so each one dismisses the dialog from its own
        // call even if a later getData has replaced pd.
        final ProgressDialog dialog = pd;

        // The request is sent only when uid and token are both non-null and non-empty. Otherwise
        // the dialog closes at once and the list stays as it was.
        if(uid != null && !uid.equals("") && token != null && !token.equals("")){

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_favourite_experts"));
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            nameValuePairs.add(new BasicNameValuePair("token", token));

            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {

                    // A null or empty response skips parsing and leaves the list unchanged, but
                    // the dialog is still dismissed below.
                    if (resul != null && !resul.equals("")) {

                        Log.i(LOG_TAG, resul);

                        try {
                            JSONObject jsonObject = new JSONObject(resul);
                            // The list is created before the status check. A status other than "1"
                            // therefore gives an empty list and shows the empty-state layout.
                            expertItems = new ArrayList<ExpertItem>();
                            if (jsonObject.getString("status").equals("1")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    ExpertItem expertItem = new ExpertItem();

                                    APIHelper jsonO = new APIHelper(
                                            jsonArray.optJSONObject(i));

                                    expertItem.setExpId(jsonO.getString("uid"));
                                    expertItem.setExpAvatar(jsonO.getString("avatar"));
                                    expertItem.setExpFolow(jsonO.getString("follower_count", "0"));
                                    expertItem.setExpJobTitle(jsonO.getString("job_title"));
                                    expertItem.setExpServiceTitle(jsonO.getString("job_title"));
                                    expertItem.setExpServiceDescription(jsonO.getString("service_description"));
                                    // setExpServiceTitle is called three times for each item, and
                                    // the last call wins, so the item keeps service_title.
                                    expertItem.setExpServiceTitle(jsonO.getString("service_title"));
                                    expertItem.setExpShowName(jsonO.getString("showName"));
                                    expertItem.setExpServiceTitle(jsonO.getString("service_title"));
                                    expertItem.setAverageRating(jsonO.getFloat("average_rating"));
                                    expertItem.setCountRating(jsonO.getInt("count_rating"));

                                    // First tag group is the major, second is the field
                                    JSONArray jsonArr = jsonO.getJSONArray("skill_tags");


                                    ExpertItem.SkillItem skillItem = expertItem.new SkillItem();

                                    // Index 0 is the major group. If the array has no such entry,
                                    // getJSONObject throws, the catch below ends the whole parse
                                    // and the adapter keeps its old list.
                                    JSONObject jsonSkill = jsonArr.getJSONObject(0);
                                    skillItem.setType(jsonSkill.getString("type"));
                                    JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                                    skillItem.setNameSkills(new ArrayList<String>());
                                    int j;
                                    for (j = 0; j < jsonValueSkill.length(); j++) {
                                        // Each "value" entry is an object that has its own "value"
                                        // string. For example, [{"value":"A"},{"value":"B"}] adds
                                        // the skills A and B in that order.
                                        skillItem.addSkill(((JSONObject)jsonValueSkill.get(j)).getString("value"));
                                    }

                                    expertItem.setSkillMajor(skillItem);


                                    ExpertItem.SkillItem skillItem1 = expertItem.new SkillItem();

                                    // Index 1 is the field group, which has the same shape and the
                                    // same JSONException risk as index 0.
                                    jsonSkill = jsonArr.getJSONObject(1);
                                    skillItem1.setType(jsonSkill.getString("type"));
                                    jsonValueSkill = jsonSkill.getJSONArray("value");
                                    skillItem1.setNameSkills(new ArrayList<String>());
                                    for (j = 0; j < jsonValueSkill.length(); j++) {
                                        skillItem1.addSkill(((JSONObject)jsonValueSkill.get(j)).getString("value"));
                                    }

                                    expertItem.setSkillField(skillItem1);



                                    expertItems.add(expertItem);

                                }
                            }
                            // expertItems was assigned above, so in practice only the size test
                            // decides whether the empty-state layout is shown.
                            if(expertItems == null || expertItems.size() ==0 ){
                                lnShowNothing.setVisibility(View.VISIBLE);
                            }else {
                                lnShowNothing.setVisibility(View.GONE);
                            }
                            // The list is published to AppUtil and its check flag is cleared
                            // before the adapter gets the same list instance.
                            AppUtil.getInstance().setListExpertsLocalSave(expertItems);
                            AppUtil.getInstance().setCheckDataProfileListExpert(false);
                            adapter.setListItem(expertItems);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // After a JSONException the parsed items are dropped. Control still
                            // falls through to the dismiss below.
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }

                @Override
                public void onFail(String resul) {
                    dialog.dismiss();
                    // On failure the dialog closes and the list and empty-state layout stay as
                    // they were.
                    Log.e(LOG_TAG, resul);
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            // The request is put on the app-wide stack first, and only then does startCallApi
            // start the call.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        } else {
            pd.dismiss();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling.
        finish();
    }
}
