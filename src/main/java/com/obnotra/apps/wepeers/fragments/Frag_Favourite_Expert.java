/*
 * Lists the experts the user has favourited and opens the profile of a tapped one. getData shows
 * AppUtil's cached list unless that cache is missing or AppUtil's list-refresh flag is set.
 * Otherwise it fetches get_favourite_experts, turns each JSON entry into an ExpertItem with a
 * major and a field SkillItem, caches the result and binds it to the list. expertItems is the list
 * the adapter is built from, so the item-click position picks the matching expert. A failed
 * request leaves the screen.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterListExpert;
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

/**
 * Frag_Favourite_Expert
 * class infomaition expert likeed
 */
public class Frag_Favourite_Expert extends Fragment {
    private static String LOG_TAG = Frag_Favourite_Expert.class.getSimpleName();
    /**
     * Filled either from AppUtil's cache or from the reply, and indexed by list position in the
     * item-click handler.
     */
    private List<ExpertItem> expertItems;
    private ListView listView;
    private AdapterListExpert adapter;
    private ImageView mImgService;
    private ImageView imgClToService;
    public ExpertActivity parent;
    public ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list_expert_favourite, container, false);
        // parent is needed before initWiget, which uses it for the adapter, the dialog and
        // navigation.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        parent.hidenAndShowBottomBar(false);
        listView = (ListView) v.findViewById(R.id.lvExtpert);
        mImgService = (ImageView) v.findViewById(R.id.imgClToService);
        imgClToService = (ImageView) v.findViewById(R.id.imgClToService);
        // getData runs before the listeners are attached. On the cached path the list is filled
        // right away; on the network path it fills when the reply arrives.
        getData();
        mImgService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.changeFrag(new Frag_Service(), true);
            }
        });
        imgClToService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.changeFrag(new Frag_Service(), true);
            }
        });
        v.findViewById(R.id.imgBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen expert's id and two AppUtil flags are set before switching to
                // Frag_Profile. Position i indexes expertItems, the list the current adapter was
                // built from.
                AppUtil.getInstance().setIdExpertProfile(expertItems.get(i).getExpId());
                AppUtil.getInstance().setExpertChange(true);
                AppUtil.getInstance().setCheckDataProfileUpdate(true);
                parent.changeFrag(new Frag_Profile(), true);
            }
        });
    }

    /**
     * optJSONObject yields null for an index past the end or for a non-object element. The
     * placeholder, with an empty type and an empty value array, lets the caller's getString and
     * getJSONArray calls succeed instead of throwing.
     */
    private static JSONObject skillEntry(JSONArray arr, int index) throws JSONException {
        JSONObject entry = arr.optJSONObject(index);
        return entry != null ? entry : new JSONObject().put("type", "").put("value", new JSONArray());
    }

    // load favourite experts from the local cache or from the web service
    public void getData() {


        String uid = AppUtil.getInstance().getUid();
        String token = AppUtil.getInstance().getAccessToken();

        // The cache is used only when it exists and the refresh flag is false, and an empty cached
        // list still counts as existing.
        if (AppUtil.getInstance().getListExpertsLocalFavouriteSave() != null && !AppUtil.getInstance().isCheckDataProfileListExpert()) {
            expertItems = AppUtil.getInstance().getListExpertsLocalFavouriteSave();
            adapter = new AdapterListExpert(parent, expertItems);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Without a non-empty uid and token, nothing is requested and the list is left without
            // an adapter.
            if ((uid != null && !uid.equals("")) && (token != null && !token.equals(""))) {
                pd = new ProgressDialog(parent);
                pd.setMessage("\u8f7d\u5165");
                // This dialog can be closed by touching outside it, and closing it does not stop
                // the request.
                pd.setCanceledOnTouchOutside(true);
                pd.show();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("function", "get_favourite_experts"));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                nameValuePairs.add(new BasicNameValuePair("token", token));
                new AccountAsync(parent, new Delegate() {
                    @Override
                    public void onSuccess(String resul) {

                        pd.dismiss();
                        if (resul != null && !resul.equals("")) {
                            Log.i(LOG_TAG, resul);
                            try {
                                JSONObject jsonObject = new JSONObject(resul);
                                expertItems = new ArrayList<ExpertItem>();
                                // A status other than "1" leaves expertItems empty, and that empty
                                // list is still cached and shown below.
                                if (jsonObject.getString("status").equals("1")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ExpertItem expertItem = new ExpertItem();
                                        JSONObject jsonO = jsonArray.optJSONObject(i);
                                        // A missing key here makes getString throw, which jumps to
                                        // the catch, so neither the cache nor the list is updated
                                        // for that reply.
                                        expertItem.setExpId(jsonO.getString("uid"));
                                        expertItem.setExpAvatar(jsonO.getString("avatar"));
                                        expertItem.setExpFolow(jsonO.getString("follower_count"));
                                        expertItem.setExpJobTitle(jsonO.getString("job_title"));
                                        expertItem.setExpServiceTitle(jsonO.getString("job_title"));
                                        expertItem.setExpServiceDescription(jsonO.getString("service_description"));
                                        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
                                        expertItem.setExpShowName(jsonO.getString("showName"));
                                        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
                                        JSONArray jsonArr = jsonO.getJSONArray("skill_tags");
                                        ExpertItem.SkillItem skillItem = expertItem.new SkillItem();
                                        // Entry 0 of skill_tags is read as the major skills and
                                        // entry 1 as the field skills. A missing entry is read
                                        // as an empty skill list.
                                        JSONObject jsonSkill = skillEntry(jsonArr, 0);
                                        // The type and value keys must exist, since skillEntry
                                        // only covers a missing array entry and not a present
                                        // entry that lacks these keys.
                                        skillItem.setType(jsonSkill.getString("type"));
                                        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                                        skillItem.setNameSkills(new ArrayList<String>());
                                        for (int j = 0; j < jsonValueSkill.length(); j++) {
                                            // Each element of value is read as an object, and its
                                            // value string becomes one skill name.
                                            skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                                        }
                                        expertItem.setSkillMajor(skillItem);

                                        ExpertItem.SkillItem skillItem1 = expertItem.new SkillItem();
                                        jsonSkill = skillEntry(jsonArr, 1);
                                        skillItem1.setType(jsonSkill.getString("type"));
                                        jsonValueSkill = jsonSkill.getJSONArray("value");
                                        skillItem1.setNameSkills(new ArrayList<String>());
                                        for (int j = 0; j < jsonValueSkill.length(); j++) {
                                            skillItem1.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                                        }
                                        expertItem.setSkillField(skillItem1);

                                        expertItems.add(expertItem);

                                    }

                                }
                                // Caching before binding lets a later visit take the cached path.
                                AppUtil.getInstance().setListExpertsLocalFavouriteSave(expertItems);
                                adapter = new AdapterListExpert(parent, expertItems);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The refresh flag is cleared whenever a non-empty reply arrives, even
                            // if parsing failed, so the next visit reads the cache if one exists.
                            AppUtil.getInstance().setCheckDataProfileListExpert(false);
                        }
                    }

                    @Override
                    public void onFail(String resul) {
                        // On failure the dialog closes and the screen is left through
                        // onBackPressed.
                        pd.dismiss();
                        parent.onBackPressed();
                    }

                }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
            }
        }
    }
}
