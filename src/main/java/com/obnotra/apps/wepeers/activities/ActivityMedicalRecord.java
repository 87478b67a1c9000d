/*
 * Shows a list of medical records fetched from the app's API, with an empty-state view when none
 * come back. onCreate wires the views and attaches an adapter over an empty list. Each onResume
 * calls getData, which shows a progress dialog, builds the request from the intent extras and the
 * AppUtil session, and queues an AccountAsync call. The success callback parses the "data" array
 * into MedicalRecordObjects, each carrying its author and comments, and hands the new list to the
 * adapter. The extras read in initWiget decide which API function and user id getData sends.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.adapters.AdapterListMedicalRecord;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.objects.MedicalRecordObjects;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMedicalRecord extends Activity {

    private static String LOG_TAG = ActivityMedicalRecord.class.getSimpleName();
    private ListView listView;
    private RelativeLayout rlViewContent;
    /**
     * Set to this in onCreate and used as the Context inside listeners and API callbacks.
     */
    public ActivityMedicalRecord parent;
    private TextView menuCenter;

    private List<QuestionItems> expertItems;
    private QuestionItems.SkillItem skillItem;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout lnShowNothing;
    /**
     * From the "fromProfile" extra: when true, getData requests get_records_list with no user_id;
     * otherwise it requests get_user_records_list for one user.
     */
    private boolean fromProfile = false;
    /**
     * Scratch item while parsing: each pass of the loop in onSuccess assigns a fresh instance, so
     * after a load it points at the last record parsed.
     */
    private MedicalRecordObjects medicalRecordObjects;

    /**
     * Each getData call creates a new dialog, and both callbacks dismiss it.
     */
    public ProgressDialog pd ;
    private ActivityMedicalRecord activity;
    private AdapterListMedicalRecord adapter;
    /**
     * Sent as user_id only when the current user is an "expert" and fromProfile is false.
     * getStringExtra returns null when the extra is absent, so this empty default does not survive
     * initWiget.
     */
    private String idUserMedicalRecord ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_list_medical_record);
        parent = this;
        initWiget();
    }

    public void initWiget(){
        try {
            fromProfile = getIntent().getBooleanExtra("fromProfile", false);
            idUserMedicalRecord = getIntent().getStringExtra("idUserMedicalRecord");

        }catch (Exception ex){
            ex.printStackTrace();
        }
        activity = this;
        lnShowNothing = (LinearLayout) findViewById(R.id.lnShowNothing);
        rlViewContent = (RelativeLayout) findViewById(R.id.rlViewContent);
        listView = (ListView) activity.findViewById(R.id.rcView);
        // Experts never see the add-record button; every other user type can open
        // Activity_Add_Record. getUserType must not be null here, because equals is called on it.
        if (AppUtil.getInstance().getUserType().equals("expert"))
            findViewById(R.id.ic_menuMeeting).setVisibility(View.GONE);
        else
            findViewById(R.id.ic_menuMeeting).setVisibility(View.VISIBLE);

        findViewById(R.id.ic_menuMeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent(parent, Activity_Add_Record.class));
            }
        });
        findViewById(R.id.icBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.finish();
            }
        });

        menuCenter = (TextView) findViewById(R.id.menuCenter);

        // The adapter starts empty, so rows appear only after getData's first successful load
        // swaps in a list through setListItem.
        List<MedicalRecordObjects> listStr = new ArrayList<>();
        adapter = new AdapterListMedicalRecord(parent, listStr, rlViewContent);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Example: an expert with fromProfile false sends function=get_user_records_list,
     * user_id=idUserMedicalRecord, uid and token. A non-expert sends its own uid as user_id. With
     * fromProfile true, only function=get_records_list, uid and token are sent.
     */
    public void getData(){
        String getingdata = parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        // Tapping outside does not close the dialog; only the callbacks dismiss it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if(!fromProfile){
            nameValuePairs.add( new BasicNameValuePair("function", "get_user_records_list" ));
            if(AppUtil.getInstance().getUserType().equals("expert")){
                nameValuePairs.add( new BasicNameValuePair("user_id", idUserMedicalRecord));
            }else{
                nameValuePairs.add( new BasicNameValuePair("user_id", AppUtil.getInstance().getUid()));
            }
        }else{
            nameValuePairs.add( new BasicNameValuePair("function", "get_records_list" ));
        }
        nameValuePairs.add( new BasicNameValuePair("uid", AppUtil.getInstance().getUid() ));
        nameValuePairs.add( new BasicNameValuePair("token",AppUtil.getInstance().getAccessToken() ));


        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();
                // A null or empty body stops here after the dialog is gone, leaving the list and
                // empty-state view as they were.
                if (resul == null || resul.equals(""))
                    return;
                APIHelper jsonOb = new APIHelper(resul);
                APIHelper apiHelper;
                APIHelper userJson;
                JSONArray arrComment;
                JSONArray array = jsonOb.getJSONArray("data");

                List<MedicalRecordObjects> listMedcal = new ArrayList<MedicalRecordObjects>();
                for (int i = 0; i < array.length(); i++) {
                    medicalRecordObjects = new MedicalRecordObjects();
                    try {
                        apiHelper = new APIHelper(array.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An element that is not a JSON object is skipped, so the list can hold
                        // fewer records than the array has entries.
                        continue;
                    }
                    medicalRecordObjects.setId(apiHelper.getString("id"));
                    medicalRecordObjects.setTitle(apiHelper.getString("title"));
                    medicalRecordObjects.setShortdescription(apiHelper.getString("short_description"));
                    medicalRecordObjects.setRecord(apiHelper.getString("record"));
                    medicalRecordObjects.setImage(apiHelper.getString("image"));
                    medicalRecordObjects.setCreated_date(apiHelper.getString("created_date"));
                    userJson = apiHelper.getJSONObject("user");
                    medicalRecordObjects.
                            setUser(userJson.getString("id"),
                                    userJson.getString("username"),
                                    userJson.getString("showName"),
                                    userJson.getString("avatar"),
                                    userJson.getString("user_type"),
                                    userJson.getString("job_title"));
                    // Each "record_comments" entry goes to setRecordcomment. The object it returns
                    // then takes the commenter's fields from that comment's own "user" object. A
                    // malformed comment is skipped without dropping its record.
                    arrComment = apiHelper.getJSONArray("record_comments");

                    for (int j = 0; j < arrComment.length(); j++) {
                        try {
                            apiHelper = new APIHelper(arrComment.getJSONObject(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        userJson = apiHelper.getJSONObject("user");
                        medicalRecordObjects.
                                setRecordcomment(apiHelper.getString("id"), apiHelper.getString("record_id"),
                                        apiHelper.getString("record_comment_id"),
                                        apiHelper.getString("uid"),
                                        apiHelper.getString("record_comment"),
                                        apiHelper.getString("image_path"),
                                        apiHelper.getString("comment_date"),
                                        apiHelper.getString("status"))
                                .setUserComment(
                                        userJson.getString("id"),
                                        userJson.getString("username"),
                                        userJson.getString("showName"),
                                        userJson.getString("avatar"),
                                        userJson.getString("user_type"),
                                        userJson.getString("job_title")
                                );
                    }
                    listMedcal.add(medicalRecordObjects);
                }

                // The empty state shows when no record survived parsing. For example, a "data"
                // array of three non-object entries yields zero records and shows it.
                if(listMedcal==null || listMedcal.size() ==0){
                    lnShowNothing.setVisibility(View.VISIBLE);
                }else{
                    lnShowNothing.setVisibility(View.GONE);
                }
                adapter.setListItem(listMedcal);
                adapter.notifyDataSetChanged();
                adapter.hasStableIds();
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                JSONObject jsonOb;
                try {
                    if (resul == null || resul.equals(""))
                        return;
                    jsonOb = new JSONObject(resul);
                    Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The task is not executed directly: it is pushed onto the app's request stack, and
        // startCallApi is asked to run it.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    @Override
    public void onResume(){
        super.onResume();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtil.getInstance().getListViewSave().size() > 0) {
                                for (ListView view : AppUtil.getInstance().getListViewSave()){
                                    UtilHelper.getListViewSize(view,0);
                                }
                            }
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_medicalrecorde, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
