/*
 * Loads the current user's expert application from the server, records its state, and then hands
 * over to Frag_Become_Expert. When the view is built, initWiget sets the toolbar title and the
 * button, then calls checkData, which posts a "get_application" request carrying the stored uid
 * and token. The callback turns the first entry of "data" into a BecomeExpertItem and saves it in
 * the AppUtil singleton, together with a numeric check flag. It then swaps in Frag_Become_Expert
 * on the UI thread. An empty "data" array only sets the flag to 0. The progress dialog in pd is
 * shared between checkData and its callbacks.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnotra.apps.wepeers.activities.ActivityBecomeDoctor;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Become_Expert_Apply extends Fragment {

    private static String LOG_TAG = Frag_Become_Expert_Apply.class.getSimpleName();

    public ProgressDialog pd;

    public ActivityBecomeDoctor parent;

    private Button BtBecomeExpert;
    private int checkClick;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_become_expert_apply, container, false);

        // The host must be an ActivityBecomeDoctor, or the cast throws ClassCastException.
        // initWiget relies on parent for the toolbar text and for fragment changes.
        parent = (ActivityBecomeDoctor) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        checkClick = 0;
        BtBecomeExpert = (Button) v.findViewById(R.id.BtBecomeExpert);
        parent.txtMenuToolbar.setText("成为了肤认证医生");
        // Tapping opens Frag_Become_Expert directly. The same screen is also opened by checkData
        // once an application is found.
        BtBecomeExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.changeFrag(new Frag_Become_Expert());
            }
        });
        // checkData runs every time the view is created, so returning to this fragment fetches the
        // application again.
        checkData();
    }

    public void checkData() {
        // Any earlier application is cleared first. If the reply has no entries or fails to parse,
        // nothing from a previous load stays in AppUtil.
        AppUtil.getInstance().setBecomeExpertItem(null);
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(true);
        pd.show();
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function",
                "get_application"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
                .getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                .getAccessToken()));

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                if (resul != null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        JSONArray jsonArray = jsonOb.getJSONArray("data");
                        // With no application on record, the flag becomes 0 and no fragment change
                        // is made.
                        if (jsonArray.length() <= 0) {
                            AppUtil.getInstance().setCheckBecomeExpert(0);
                        } else {
                            // Only the first element of "data" is read; any further entries are
                            // ignored.
                            APIHelper becomeExertJson = new APIHelper(jsonArray.getJSONObject(0));
                            BecomeExpertItem becomeExpertItem = new BecomeExpertItem();
                            becomeExpertItem.setId(becomeExertJson.getString("id"));
                            becomeExpertItem.setName(becomeExertJson.getString("name"));
                            becomeExpertItem.setAvailableTime(becomeExertJson.getString("available_time"));
                            becomeExpertItem.setAvailableLocation(becomeExertJson.getString("available_location"));
                            becomeExpertItem.setAvailableTimePerWeek(becomeExertJson.getString("available_times_per_week"));
                            becomeExpertItem.setEmail(becomeExertJson.getString("email"));
                            becomeExpertItem.setIntroduction(becomeExertJson.getString("introduction"));
                            becomeExpertItem.setServiceTitle(becomeExertJson.getString("service_title"));
                            becomeExpertItem.setServiceDetails(becomeExertJson.getString("service_details"));
                            becomeExpertItem.setServiceHourCount(becomeExertJson.getString("service_hour_count"));
                            becomeExpertItem.setServicePrince(becomeExertJson.getString("service_price"));
                            becomeExpertItem.setPhone(becomeExertJson.getString("phone"));
                            becomeExpertItem.setJobTitle(becomeExertJson.getString("job_title"));
                            becomeExpertItem.setWhereKnowAbout(becomeExertJson.getString("where_know_about"));
                            becomeExpertItem.setApplyDate(becomeExertJson.getString("apply_date"));
                            becomeExpertItem.setStatus(becomeExertJson.getString("status"));
                            ExpertDetailItems expertDetailItems = new ExpertDetailItems();
                            List<String> skillList = new ArrayList<String>();
                            // "skill_tags" is read by position: element 0 holds the major tags and
                            // element 1 the field tags. Each is an object whose "value" array
                            // holds objects with their own "value" string. With fewer than two
                            // elements, getJSONObject(1) throws JSONException, which is caught
                            // below, so no item is stored and no fragment change happens.
                            JSONArray skill1 = becomeExertJson.getJSONArray("skill_tags");
                            JSONObject jsonMajor = skill1.getJSONObject(0);
                            JSONArray jsonMajors = jsonMajor.getJSONArray("value");
                            for (int i = 0; i < jsonMajors.length(); i++) {
                                skillList.add(jsonMajors.getJSONObject(i).getString("value"));
                            }
                            expertDetailItems.setSkillMajor(skillList);

                            skillList = new ArrayList<String>();
                            jsonMajor = skill1.getJSONObject(1);
                            jsonMajors = jsonMajor.getJSONArray("value");
                            for (int i = 0; i < jsonMajors.length(); i++) {
                                skillList.add(jsonMajors.getJSONObject(i).getString("value"));
                            }
                            expertDetailItems.setSkillField(skillList);
                            becomeExpertItem.setExpertDetailItems(expertDetailItems);

                            // Up to three extra services come from the numbered keys
                            // service_title1 to service_title3 and their matching details, hour
                            // count and price. A slot is skipped when its title is an empty
                            // string; for example, titles "A", "", "B" add two services. Every
                            // service reuses the single "introduction" value.
                            for (int i = 1; i <= 3; i++) {
                                if (!becomeExertJson.getString("service_title" + i).equals("")) {
                                    // Service is an inner class, so a new BecomeExpertItem only
                                    // serves as its enclosing instance. The service itself is
                                    // added to becomeExpertItem.
                                    BecomeExpertItem.Service service = new BecomeExpertItem().new Service(
                                            becomeExertJson.getString("introduction"),
                                            becomeExertJson.getString("service_title" + i),
                                            becomeExertJson.getString("service_details" + i),
                                            becomeExertJson.getString("service_hour_count" + i),
                                            becomeExertJson.getString("service_price" + i));
                                    becomeExpertItem.addServices(service);
                                }
                            }

                            AppUtil.getInstance().setBecomeExpertItem(becomeExpertItem);
                            // The status maps to the check flag as "reviewing" to 1, "approved" to
                            // 2 and "rejected" to 3. Any other status leaves the flag at the value
                            // it already had.
                            if (becomeExpertItem.getStatus().equals("reviewing")) {
                                AppUtil.getInstance().setCheckBecomeExpert(1);
                            } else if (becomeExpertItem.getStatus().equals("approved")) {
                                AppUtil.getInstance().setCheckBecomeExpert(2);
                            } else if (becomeExpertItem.getStatus().equals("rejected")) {
                                AppUtil.getInstance().setCheckBecomeExpert(3);
                            }

                            // The fragment change is posted through runOnUiThread, so it happens
                            // on the UI thread whichever thread delivers the callback.
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    parent.changeFrag(new Frag_Become_Expert());

                                }
                            });

                        }
                        Log.i(LOG_TAG, resul);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For a non-empty reply, pd is dismissed whether parsing succeeded or threw.
                    pd.dismiss();
                }
            }

            @Override
            public void onFail(String resul) {
                // On failure nothing is written to AppUtil, so the application cleared at the
                // start stays null.
                pd.dismiss();
                if (resul != null && !resul.equals("")) {

                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(LOG_TAG, resul);
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto the app-wide stack before startCallApi is called, so the
        // stack already holds it when the call starts.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);

    }

}
