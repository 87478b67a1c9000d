/*
 * Loads the signed-in user's ongoing meetings from the account API, shows them in a vertical list
 * and opens Order_Activity when a row is tapped. After onCreateView has built the RecyclerView and
 * adapter, every onResume calls getData. getData shows a blocking dialog and sends the request;
 * onSuccess parses the reply through jsonToObject and getExpertItemFromJson and refreshes the
 * adapter. The result and the list type "ongoing" are written to the AppUtil singleton, where the
 * tap handler also leaves the chosen meeting for Order_Activity. Unlike the ended list, the dialog
 * is dismissed before parsing, the update flag is set to true, and an expert with no first
 * skill_tags entry gets an empty item in both skill slots.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.activities.Order_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterMeeting;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Meeting_OnGoing extends Fragment {

    private View topBarView;

    private final static String LOG_TAG = Frag_Meeting_OnGoing.class.getSimpleName();

    /**
     * Host activity cast in onCreateView; if the host is not a Meeting_Activity, the cast throws
     * ClassCastException. It is used as the Context for the views, the dialog and the request.
     */
    private Meeting_Activity parent;
    /**
     * Last parsed ongoing list: null before the first successful reply, then replaced by each
     * onSuccess.
     */
    private List<MeetingDetail> listMeetings;

    private RecyclerView listViewMeeting;

    private AdapterMeeting adapter;

    /**
     * Empty-state view whose visibility jsonToObject sets after each parse.
     */
    private LinearLayout lnShowNothing;

    /**
     * Dialog for the current request; each getData call replaces it.
     */
    private ProgressDialog pd;

    private LinearLayoutManager linearLayoutManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.a_frag_meet_ongoing, container, false);
        // parent must be set before initWidget, which hands it to the layout manager and the
        // adapter.
        parent = (Meeting_Activity) getActivity();
        initWidget(v);
        // Here the list type is written after the widgets are built, before any data has loaded.
        AppUtil.getInstance().setTypeMeetingList("ongoing");
        return v;
    }

    private void initWidget(View v) {
        lnShowNothing = (LinearLayout) v.findViewById(R.id.lnShowNothing);
        listViewMeeting = (RecyclerView) v.findViewById(R.id.listViewMeeting);

        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewMeeting.setLayoutManager(linearLayoutManager);
        listViewMeeting.setHasFixedSize(true);

        // listMeetings is still null at this point; the adapter gets real data later from
        // setListItem in onSuccess.
        adapter = new AdapterMeeting(parent, listMeetings);
        listViewMeeting.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterMeeting.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {
                AppUtil.getInstance().setShowElementCheck(0);
                // The tapped position indexes the adapter's list, which onSuccess keeps in step
                // with listMeetings. The selection travels to Order_Activity through AppUtil,
                // because the Intent carries no extras.
                AppUtil.getInstance().setMeetingItemCheck(adapter.getListItem().get(possion));
                AppUtil.getInstance().setTypeMeetingList("ongoing");
                parent.startActivity(new Intent(parent, Order_Activity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends a new request and shows a new
        // dialog.
        this.getData();
    }

    public void getData() {
        // A new non-cancelable dialog is created per call. onSuccess, onFail or the next call
        // dismiss it.
        if (pd != null && pd.isShowing()) pd.dismiss();
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(false);
        pd.show();

        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Same API function as the ended list; only the type parameter, "ongoing", differs.
        nameValuePairs.add(new BasicNameValuePair("function", "get_my_meetings_all"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("type", "ongoing"));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {

            @Override
            public void onSuccess(String resul) {
                // Dismissed before parsing, so the dialog disappears even if the reply holds no
                // usable meetings.
                pd.dismiss();
                listMeetings = new ArrayList<>();
                APIHelper jsonRoot = new APIHelper(resul);
                // The empty list from the line above is thrown away; jsonToObject returns its own
                // list, which is empty unless status is "1".
                listMeetings = jsonToObject(jsonRoot);
                // Stored in AppUtil's ongoing slot, separate from the one the ended fragment
                // fills.
                AppUtil.getInstance().setMeetingItemsListGoingOn(listMeetings);
                AppUtil.getInstance().setTypeMeetingList("ongoing");
                // Sets the shared update flag to true; the ended fragment clears the same flag
                // after its load.
                AppUtil.getInstance().setCheckDataUpadte(true);
                Log.e(LOG_TAG, "on_going size = " + listMeetings.size());
                // The new list must reach the adapter before notifyDataSetChanged, or the old rows
                // are redrawn.
                adapter.setListItem(listMeetings);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String resul) {
                // The list keeps its previous contents on failure; the body's msg field is only
                // logged.
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    Log.e(LOG_TAG, jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto the app stack kept for parent, after which startCallApi is
        // called with that activity.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Converts the reply into MeetingDetail objects and shows or hides lnShowNothing, so it needs
     * initWidget to have run and must be called on the UI thread. Example: status "1" with two
     * entries, one lacking an expert object, yields one meeting and hides the empty view.
     */
    public List<MeetingDetail> jsonToObject(APIHelper jsonObject) {
        List<MeetingDetail> listMeetingDetail = new ArrayList<>();
        if (jsonObject.getString("status").equals("1")) {

            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetail meetingItem = new MeetingDetail();

                final APIHelper jsonMeeting = new APIHelper(jsonArray.optJSONObject(i));

                APIHelper jsonO;
                // Entries without an expert or a customer object are skipped; the service object
                // is optional.
                jsonO = jsonMeeting.getJSONObject("expert");
                if (jsonO != null) {
                    meetingItem.setExpertItem(getExpertItemFromJson(jsonO));
                    jsonO = jsonMeeting.getJSONObject("customer");
                    if (jsonO != null) {
                        meetingItem.setCustomerItem(getExpertItemFromJson(jsonO));
                        jsonO = jsonMeeting.getJSONObject("service");
                        if (jsonO != null) {
                            // A separate MeetingDetail instance exists only to construct the inner
                            // ServiceDes.
                            meetingItem.setServiceDes(new MeetingDetail().new ServiceDes(
                                    jsonO.getString("service_id"),
                                    jsonO.getString("job_title"),
                                    jsonO.getString("service_title"),
                                    jsonO.getString("service_description"),
                                    jsonO.getString("service_fee"),
                                    jsonO.getString("actual_service_fee"),
                                    jsonO.getString("available"),
                                    jsonO.getString("average_rating")
                            ));
                        }
                        // The entry-level fields are copied as strings; status here is the
                        // meeting's own field.
                        meetingItem.setMeetingDateTime(jsonMeeting.getString("meeting_datetime"));
                        meetingItem.setMeetingMeetingAddressCode(jsonMeeting.getString("meeting_address_code"));
                        meetingItem.setMeetingMeetingAddress(jsonMeeting.getString("meeting_address"));
                        meetingItem.setMeetingPaymentDatetime(jsonMeeting.getString("payment_datetime"));
                        meetingItem.setMeetingMeetingAddressCode(jsonMeeting.getString("meeting_address_code"));

                        meetingItem.setMeetingOrderAmount(jsonMeeting.getString("order_amount"));
                        meetingItem.setMeetingOrderNumber(jsonMeeting.getString("order_number"));
                        meetingItem.setMeetingId(jsonMeeting.getString("meeting_id"));
                        meetingItem.setMeetingStatus(jsonMeeting.getString("status"));
                        listMeetingDetail.add(meetingItem);
                    }
                }

            }
        }


        if (listMeetingDetail != null && listMeetingDetail.size() != 0) {
            lnShowNothing.setVisibility(View.GONE);
        } else {
            lnShowNothing.setVisibility(View.VISIBLE);
        }
        return listMeetingDetail;
    }

    /**
     * Builds an ExpertItem from one person object, which serves for both the expert and the
     * customer. A null input gives null.
     */
    public ExpertItem getExpertItemFromJson(APIHelper jsonO) {
        if (jsonO == null) return null;

        ExpertItem expertItem = new ExpertItem();

        expertItem.setExpId(jsonO.getString("uid"));
        expertItem.setExpAvatar(jsonO.getString("avatar"));
        expertItem.setExpFolow(jsonO.getString("follower_count"));
        expertItem.setExpJobTitle(jsonO.getString("job_title"));
        expertItem.setExpServiceTitle(jsonO.getString("job_title"));
        expertItem.setExpServiceDescription(jsonO.getString("service_description"));
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpShowName(jsonO.getString("showName"));
        // The service title is written three times; the last write leaves service_title in place.
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpChatUserName(jsonO.getString("chat_username"));
        expertItem.setExUserName(jsonO.getString("username"));
        expertItem.setExphasUnreadMessage(jsonO.getInt("has_unread_message"));
        // skill_tags entry 0 becomes the major skill item and entry 1 the field skill item; each
        // entry's value array supplies the skill strings.
        final JSONArray jsonArr = jsonO.getJSONArray("skill_tags");
        ExpertItem.SkillItem skillItem = expertItem.new SkillItem();
        APIHelper jsonSkill = null;
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
            // With no object at index 0, one empty skill item is stored in both slots, so the
            // major and field items are the same object.
            skillItem.setNameSkills(new ArrayList<String>());
            expertItem.setSkillMajor(skillItem);
            expertItem.setSkillField(skillItem);
            return expertItem;
        }
        skillItem.setType(jsonSkill.getString("type"));
        final JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
        // The list is created before the loop so that addSkill can append; a value entry that is
        // not an object is skipped after its stack trace is printed.
        skillItem.setNameSkills(new ArrayList<String>());
        for (int i = 0; i < jsonValueSkill.length(); i++) {
            try {
                skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(i)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        expertItem.setSkillMajor(skillItem);

        // The field skill item is read from index 1 of skill_tags. Without that entry it carries
        // the same type and skills as the major one.
        ExpertItem.SkillItem skillItem1 = expertItem.new SkillItem();
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        skillItem1.setType(jsonSkill.getString("type"));
        final JSONArray jsonValueSkill1 = jsonSkill.getJSONArray("value");
        skillItem1.setNameSkills(new ArrayList<String>());
        for (int i = 0; i < jsonValueSkill1.length(); i++) {
            try {
                skillItem1.addSkill(new APIHelper(jsonValueSkill1.getJSONObject(i)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        expertItem.setSkillField(skillItem1);
        return expertItem;
    }
}
