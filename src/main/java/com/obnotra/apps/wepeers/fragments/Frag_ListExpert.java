/*
 * Lists experts in a vertical RecyclerView inside MainActivity and reloads them every time the
 * fragment resumes. getData shows a non-cancelable dialog and queues a get_experts_list request
 * only when both uid and token are non-empty. The response is parsed into ExpertItems, and the
 * user type is recorded from extra.current_user. The list is then cached in AppUtil with a check
 * flag cleared and pushed into the AdapterDoctor that initWiget created. Tapping an expert stores
 * its id and rating in AppUtil and opens DoctorDetailActivity; other controls open the meeting and
 * search activities.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnotra.apps.wepeers.activities.DoctorDetailActivity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.activities.Search_Activity;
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

public class Frag_ListExpert extends Fragment {

    private static String LOG_TAG = Frag_ListExpert.class.getSimpleName();
    public MainActivity parent;
    private RecyclerView listView;
    private AdapterDoctor adapter;
    /**
     * Not yet assigned when initWiget creates the adapter; the rows shown come from setListItem
     * after each successful response, which also replaces this field.
     */
    private List<ExpertItem> expertItems;
    private LinearLayoutManager linearLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_list_doctor, container, false);
        parent = (MainActivity) getActivity();
        initWiget(view);
        return view;
    }

    /**
     * Handles the ic_meeing menu id by opening Meeting_Activity and returning true to consume the
     * event; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_meeing) {
            parent.startActivity(new Intent(parent, Meeting_Activity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initWiget(View v) {
        v.findViewById(R.id.ic_menuMeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same AppUtil show-element value, 1, is set here before opening
                // Meeting_Activity; the menu path above does not set it.
                AppUtil.getInstance().setShowElementCheck(1);
                parent.startActivity(new Intent(parent, Meeting_Activity.class));
            }
        });
        listView = (RecyclerView) v.findViewById(R.id.rcView);
        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that its own size does not change with adapter content, so item
        // updates need not trigger a relayout of the view itself.
        listView.setHasFixedSize(true);
        adapter = new AdapterDoctor(parent, expertItems);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterDoctor.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {
                // Reads from the adapter's list rather than expertItems, so the position always
                // matches the row that was tapped. The rating is turned into text by
                // concatenation, e.g. 4.5f becomes "4.5".
                AppUtil.getInstance().setIdExpertProfile(adapter.getListExpertRecyclerView().get(possion).getExpId());
                AppUtil.getInstance().setRatingAveger("" + adapter.getListExpertRecyclerView().get(possion).getAverageRating());
                parent.startActivity(new Intent(parent, DoctorDetailActivity.class));
            }
        });

        v.findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent(parent, Search_Activity.class));
            }
        });

        v.findViewById(R.id.btSearch).setBackground(parent.getResources().getDrawable(R.drawable.drawble_fab));
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    public void getData() {
        String uid = AppUtil.getInstance().getUid();
        String token = AppUtil.getInstance().getAccessToken();
        final ProgressDialog pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        // Because the dialog cannot be cancelled, every path must dismiss it: onSuccess, onFail,
        // and the else branch when no request is sent.
        pd.setCancelable(false);
        pd.show();
        // Both credentials must be non-null and non-empty; for example, an empty uid skips the
        // request and leaves the adapter unchanged.
        if (uid != null && !uid.equals("") && token != null && !token.equals("")) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_experts_list"));
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            nameValuePairs.add(new BasicNameValuePair("token", token));
            AccountAsync ac = new AccountAsync(parent,
                    new Delegate() {
                        @Override
                        public void onSuccess(String resul) {
                            pd.dismiss();
                            // A null or empty response parses nothing and leaves the adapter, the
                            // cache and the flag unchanged.
                            if (resul != null && !resul.equals("")) {
                                Log.i(LOG_TAG, resul);
                                try {
                                    JSONObject jsonObject = new JSONObject(resul);
                                    // The list is created before the status check, so a status
                                    // other than "1" yields an empty list that is still cached and
                                    // shown.
                                    expertItems = new ArrayList<ExpertItem>();
                                    String status = jsonObject.getString("status");
                                    if (status.equals("1")) {
                                        JSONArray jsonArr = null;
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        JSONObject object = null;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ExpertItem expertItem = new ExpertItem();
                                            // optJSONObject returns null for an entry that is not
                                            // an object; follower_count falls back to "0" when
                                            // absent.
                                            APIHelper helper = new APIHelper(jsonArray.optJSONObject(i));
                                            expertItem.setExpId(helper.getString("uid"));
                                            expertItem.setExpAvatar(helper.getString("avatar"));
                                            expertItem.setExpFolow(helper.getString("follower_count", "0"));
                                            expertItem.setExpJobTitle(helper.getString("job_title"));
                                            // The service title is set three times, and the value
                                            // that remains is service_title, not job_title.
                                            expertItem.setExpServiceTitle(helper.getString("job_title"));
                                            expertItem.setExpServiceDescription(helper.getString("service_description"));
                                            expertItem.setExpServiceTitle(helper.getString("service_title"));
                                            expertItem.setExpShowName(helper.getString("showName"));
                                            expertItem.setExpServiceTitle(helper.getString("service_title"));
                                            expertItem.setAverageRating(helper.getFloat("average_rating"));
                                            expertItem.setCountRating(helper.getInt("count_rating"));
                                            //get skill field
                                            jsonArr = helper.getJSONArray("skill_tags");
                                            ExpertItem.SkillItem skillItem = expertItem.new SkillItem();
                                            skillItem.setNameSkills(new ArrayList<String>());
                                            if (jsonArr.length() > 0) {
                                                object = jsonArr.getJSONObject(0);
                                                skillItem.setType(object.getString("type"));
                                                JSONArray jsonValueSkill = object.getJSONArray("value");
                                                for (int j = 0; j < jsonValueSkill.length(); j++) {
                                                    skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                                                }
                                            }
                                            expertItem.setSkillMajor(skillItem);
                                            skillItem = expertItem.new SkillItem();
                                            skillItem.setNameSkills(new ArrayList<String>());
                                            if (jsonArr.length() > 1) {
                                                object = jsonArr.getJSONObject(1);
                                                skillItem.setType(object.getString("type"));
                                                JSONArray jsonValueSkill = object.getJSONArray("value");
                                                for (int j = 0; j < jsonValueSkill.length(); j++) {
                                                    skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                                                }
                                            }
                                            expertItem.setSkillField(skillItem);
                                            expertItems.add(expertItem);
                                        }
                                    }
                                    // extra.current_user is read whatever the status; a missing
                                    // extra throws, and the catch then skips the caching and the
                                    // adapter update even though experts were parsed.
                                    APIHelper helper = new APIHelper(jsonObject.getJSONObject("extra"));
                                    APIHelper userAccess = helper.getJSONObject("current_user");
                                    AppUtil.getInstance().setUserType(userAccess.getString("user_type"));

                                    AppUtil.getInstance().setListExpertsLocalSave(expertItems);
                                    AppUtil.getInstance().setCheckDataProfileListExpert(false);
                                    // The existing adapter instance is reused, so the click
                                    // listener set in initWiget stays attached.
                                    adapter.setListItem(expertItems);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFail(String resul) {
                            pd.dismiss();
                            Log.e(LOG_TAG, resul);
                        }
                    },
                    AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            // The request is pushed onto the activity's stack, and then startCallApi is invoked.
            AppUtil.getInstance().getStackApp(parent).
                    push(ac);

            AppUtil.getInstance().startCallApi(parent);
        } else {
            // no request is made, so the non-cancelable dialog must not stay open
            pd.dismiss();
        }
    }
}
