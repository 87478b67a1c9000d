/*
 * Presents an application form for becoming an expert and handles the whole application flow:
 * entering personal details, building a list of up to three services, showing skill tags,
 * submitting everything to the API, and keeping a local draft. initWiget sets up the screen. It
 * picks the submit button's look and behaviour from the review status in AppUtil, wires the
 * fields, and then fills the form from AppUtil's BecomeExpertItem when one exists, or from the
 * shared-preferences draft otherwise. onResume fetches the skill tags through updateTag, which
 * draws them with addViewTag. listService is the shared state: the add/edit handler, the adapters,
 * chkInforValid, submitDataExpert and saveLocalDataBecomExpert all read or write it.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityBecomeDoctor;
import com.obnotra.apps.wepeers.activities.ActivityEditTag;
import com.obnotra.apps.wepeers.adapters.AdapterListServiceBecomeExpert;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ActivityBecomeDoctor, because onCreateView casts getActivity() to that type
 * and initWiget uses its toolbar and txtMenuToolbar.
 */
public class Frag_Become_Expert extends Fragment{

    private static String LOG_TAG = Frag_Become_Expert.class.getSimpleName();
    /**
     * Set in onCreateView before initWiget runs; every dialog, adapter, request and resource
     * lookup in this class goes through it.
     */
    public ActivityBecomeDoctor         parent;

    /*wigets*/
    private Button                      BtBecomeExpert;
    /**
     * letterCount shows how much of the 1000-character limit on the background text is left, and
     * letterCountDetail does the same for the 2000-character limit on the service details.
     */
    private TextView                    letterCount, tvDelService, tvAddService, letterCountDetail;
    /**
     * Some fields are bound to ids that differ from their names: edAvailableTime uses
     * R.id.edWorkingHour and edAvailablePeeTime uses R.id.edAvailableTime, so keep that mapping in
     * mind when editing the layout.
     */
    private EditText                    edName , edAvailableLocation, edEmail, edPhoneNumber,edTopicDetail
                                        ,edBGInfor, edAvailableTime, edAvailablePeeTime, edJobTitle,  edTopicTitle, edServicePrincing, edServiceNote, edWhereKnow;
    /**
     * Shows listService through adapterServiceExperts; tapping a row loads that service back into
     * the four service fields for editing.
     */
    private ListView                    lvService;
    private RelativeLayout              topBanner;
    private ScrollView                  scrollExpertDetail;
    private LinearLayout                lnAddService, lnSkillField, needToGone;
    private ImageView                   btChatBackPress;
    /**
     * An overlay whose visibility marks the form as locked; its click listener does nothing, but
     * setting one makes the view clickable, so it consumes the taps it receives.
     */
    private View                        viewAlpha;
    /*variable */
    private int                         checkClick, indexEdit = -1;
    /*adapter data*/
    private List<BecomeExpertItem.Service> listService;
    /**
     * Rebuilt from listService in each path that fills the list, so a row position in the list
     * view is also an index into listService, and that index is what indexEdit stores.
     */
    private AdapterListServiceBecomeExpert  adapterServiceExperts;
    /**
     * Created anew on every valid submit and dismissed in both the success and the failure
     * callback.
     */
    public ProgressDialog               pd;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The view is inflated before parent is assigned, but initWiget needs both, so parent
            // must be set before that call.
            View view = inflater.inflate(R.layout.frag_become_expert, container, false);
            parent = (ActivityBecomeDoctor) getActivity();
            initWiget(view);
            return view;
        }

    @Override
    public  void onResume() {

        super.onResume();
        // Runs on every resume, including the return from ActivityEditTag, so the tag row always
        // shows the server's current list rather than a cached one.
        updateTag();

    }
    /* ánh xạ*/
    public void initWiget(View v) {
checkClick = 0;
        // Saves the unsent form as a local draft before closing, so the next visit can restore it
        // when AppUtil has no BecomeExpertItem.
        parent.toolbar.setNavigationOnClickListener(new View.OnClickListener()    {
            @Override
            public void onClick(View v) {
                saveLocalDataBecomExpert();
                parent.finish();

            }
        });
        parent.txtMenuToolbar.setText("成为了肤认证医生");

        BtBecomeExpert                  = (Button)                  v.findViewById(R.id.BtBecomeExpert);
        scrollExpertDetail              = (ScrollView)              v.findViewById(R.id.scrollExpertDetail);
        viewAlpha                       = (View)                    v.findViewById(R.id.viewAlpha);
        // The empty handler is what lets the overlay absorb taps while it is visible.
        viewAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Starts empty; the restore paths below may replace this reference before the user adds
        // anything.
        listService                      = new ArrayList<BecomeExpertItem.Service>();
        // The review status chooses the button mode. 0 means a new application: overlay hidden and
        // the button submits. 1 means under review: overlay shown and the button disabled. 2 and 3
        // mean approved or rejected: the first tap hides the overlay and the next tap submits. Any
        // other value leaves the button as the layout defines it, with no listener.
        if(AppUtil.getInstance().getCheckBecomeExpert() == 0 ) {
            BtBecomeExpert.setBackgroundColor(parent.getResources().getColor(R.color.bg_expert));
            BtBecomeExpert.setText("提交申请");
            viewAlpha.setVisibility(View.INVISIBLE);
            BtBecomeExpert.setEnabled(true);
            BtBecomeExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDataExpert();
                }
            });
        }else if(AppUtil.getInstance().getCheckBecomeExpert() == 1 ) {
            BtBecomeExpert.setBackgroundColor(parent.getResources().getColor(R.color.bg_c9c9c9));
            BtBecomeExpert.setText("已提交，正在审核");
            viewAlpha.setVisibility(View.VISIBLE);
            scrollExpertDetail.setClickable(false);
            BtBecomeExpert.setEnabled(false);

        }else if(AppUtil.getInstance().getCheckBecomeExpert() == 2 ) {
            BtBecomeExpert.setBackgroundColor(parent.getResources().getColor(R.color.bg_expert));
            BtBecomeExpert.setText("已通过，再提交一个新服务");
            scrollExpertDetail.setClickable(false);
            BtBecomeExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Two-step unlock. With the overlay visible, the first tap only hides it and
                    // makes the scroll view clickable again; a second tap, once the overlay is
                    // hidden, sends the form.
                    if(viewAlpha.getVisibility()==View.VISIBLE){
                        viewAlpha.setVisibility(View.INVISIBLE);
                        scrollExpertDetail.setClickable(true);
                    }else{
                        submitDataExpert();
                    }

                }
            });
            viewAlpha.setVisibility(View.VISIBLE);

            BtBecomeExpert.setEnabled(true);
        }else if(AppUtil.getInstance().getCheckBecomeExpert() == 3 ) {
            BtBecomeExpert.setBackgroundColor(parent.getResources().getColor(R.color.bg_orange));
            viewAlpha.setVisibility(View.VISIBLE);
            BtBecomeExpert.setText("未通过审核，请点击重新提交");
            scrollExpertDetail.setClickable(false);
            BtBecomeExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-tap pattern as status 2, but here only the overlay is hidden and
                    // the scroll view keeps the clickable flag it was given above.
                    if(viewAlpha.getVisibility()==View.VISIBLE){
                        viewAlpha.setVisibility(View.INVISIBLE);
                    }else{
                        submitDataExpert();
                    }
                }
            });
            BtBecomeExpert.setEnabled(true);



        }

        /*list view*/
        lvService                       = (ListView)                v.findViewById(R.id.lvService);
        /*text Add & delete item list*/
        tvAddService                    = (TextView)                v.findViewById(R.id.tvAddService);
        tvDelService                    = (TextView)                v.findViewById(R.id.tvDelService);
        /*edittext*/
        edName                          = (EditText)                v.findViewById(R.id.edName);
        edAvailableTime                 = (EditText)                v.findViewById(R.id.edWorkingHour);
        edAvailableLocation             = (EditText)                v.findViewById(R.id.edLocation);
        edAvailablePeeTime              = (EditText)                v.findViewById(R.id.edAvailableTime);
        edEmail                         = (EditText)                v.findViewById(R.id.edEmail);
        edPhoneNumber                   = (EditText)                v.findViewById(R.id.edPhoneNumber);
        edBGInfor                       = (EditText)                v.findViewById(R.id.edBGInfor);
        edTopicTitle                    = (EditText)                v.findViewById(R.id.edTopicTitle);
        edTopicDetail                   = (EditText)                v.findViewById(R.id.edServiceDetail);
        edServicePrincing               = (EditText)                v.findViewById(R.id.edServicePrincing);
        edServiceNote                   = (EditText)                v.findViewById(R.id.edServiceFeeNote);
        edWhereKnow                     = (EditText)                v.findViewById(R.id.edWhereKnow);
        edJobTitle                      = (EditText)                v.findViewById(R.id.edJobTitle);
        topBanner                       = (RelativeLayout)          v.findViewById(R.id.topBanner);
        /*linear layout*/
        needToGone                      = (LinearLayout)            v.findViewById(R.id.needToGone);
        lnAddService                    = (LinearLayout)            v.findViewById(R.id.lnAddService);
        lnSkillField                    = (LinearLayout)            v.findViewById(R.id.lnSkillFieldTag);

        /*edit tag skill*/
        v.findViewById(R.id.reTagEditMajor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tag editing happens in ActivityEditTag under the "major" key; no result is read
                // back here, because onResume fetches the tags again when this screen returns.
                Intent intent = new Intent(parent, ActivityEditTag.class);
                intent.putExtra("des","major");
                parent.startActivity(intent);

            }
        });

        /* ô cuối cùng đếm letter*/
        letterCount                     = (TextView)                v.findViewById(R.id.letterCount);
        // On key-down, if the text has not gone past 1000 characters, the counter is updated and
        // the key is passed through by returning false. Every other event, including key-up and
        // key-down past the limit, returns true and is consumed. The count is taken before the key
        // is applied: at length 998 a key-down shows "2字" and then the character is added.
        edBGInfor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if((1000 - edBGInfor.length())>=0){
                        letterCount.setText((1000 - edBGInfor.length()) +"字");
                        return false;
                    }
                }
                return true;
            }
        });

                /* ô cuối cùng đếm letter*/
        letterCountDetail                     = (TextView)                v.findViewById(R.id.letterCountDetail);
        // Same counter logic with a 2000-character limit: at length 1500 a key-down shows "500字".
        // Once the length goes past 2000, key-downs are consumed instead of passed to the field.
        edTopicDetail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if((2000 - edTopicDetail.length())>=0){
                        letterCountDetail.setText(2000  - edTopicDetail.length() + "字");
                        return false;
                    }
                }
                return true;
            }
        });



        /**
         * Add item service
         */

        tvAddService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list already holds three services and no row is being edited, the tap
                // is ignored. In edit mode (indexEdit not -1) an existing slot can still be
                // replaced, even at three.
                if(listService.size() == 3 && indexEdit == -1) {
                    /*do nothing*/
                }else{
                    String edTopicTicleStr 		= edTopicTitle.getText().toString().trim();
                    String edTopicDetailStr 	= edTopicDetail.getText().toString().trim();
                    String edHoursServiceStr 	= edServiceNote.getText().toString().trim();
                    String edServicePrincingStr = edServicePrincing.getText().toString().trim();
                    // Despite its name, this only collects the error message; it stays empty only
                    // when title, details, note and price are all non-blank after trimming.
                    String validEmail			= "";
                    if(edTopicTicleStr.equals("") || edTopicDetailStr.equals("") || edHoursServiceStr.equals("") || edServicePrincingStr.equals("")){
                        validEmail += "信息填写不完整";
                        Toast.makeText(parent,validEmail, Toast.LENGTH_SHORT).show();
                    }

                    if(validEmail.equals("")){
                        Log.i(LOG_TAG, validEmail + " not error" + listService.size());

                        // Service is an inner class, so an outer BecomeExpertItem instance is
                        // created just to construct it. The arguments are an empty first value,
                        // then title, details, note and price, the same order used when restoring
                        // the draft.
                        BecomeExpertItem.Service  service = (new com.obnotra.apps.wepeers.objects.BecomeExpertItem()). new Service( "",
                                edTopicTicleStr,
                                edTopicDetailStr,
                                edHoursServiceStr,
                                edServicePrincingStr);


                        // With indexEdit at -1 the service is appended. Otherwise it replaces the
                        // row being edited, and resetting indexEdit ends edit mode so the next tap
                        // appends again.
                        if(indexEdit == -1){
                            listService.add(service);
                        }else{
                            listService.set(indexEdit, service);
                            indexEdit = -1;
                        }

                        // A new adapter and row listener are attached on every add or edit, so
                        // they always wrap the current listService reference.
                        adapterServiceExperts  = new AdapterListServiceBecomeExpert( parent, listService);
                        lvService.setAdapter(adapterServiceExperts);
                        lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Entering edit mode also re-enables the add button and restores
                                // its normal background, so a full list of three can still have a
                                // row replaced.
                                indexEdit = position;
                                edTopicTitle.requestFocus();
                                tvAddService.setBackgroundResource(R.drawable.border_add_bt_service);
                                tvAddService.setEnabled(true);
                                edTopicTitle.setText(listService.get(position).getServiceTitle());
                                edTopicDetail.setText(listService.get(position).getServiceDetails());
                                edServiceNote.setText(listService.get(position).getServiceNote());
                                edServicePrincing.setText(listService.get(position).getServicePrince());;
                            }
                        });


                        adapterServiceExperts.notifyDataSetChanged();
                        lvService.setVisibility(View.VISIBLE);
                        UtilHelper.getListViewSize(lvService, 0);
                        // The inputs are cleared after a successful add or edit so the next
                        // service starts blank.
                        edTopicTitle.setText("");
                        edTopicDetail.setText("");
                        edServiceNote.setText("");
                        edServicePrincing.setText("");
                        // Only the enabled state changes here. A row tap turns the button back on
                        // for editing, and the handler's guard above still blocks a fourth append.
                        if(listService.size() == 3){
                            tvAddService.setEnabled(false);
                        }
                    }
                }
            }
        });

        /**
         * Add adapter and event data
         */
        if(AppUtil.getInstance().getBecomeExpertItem() != null){
            // Data already held in AppUtil takes priority over the local draft, which is read only
            // in the else branch.
            edName.setText(AppUtil.getInstance().getBecomeExpertItem().getName());
            edAvailableTime.setText(AppUtil.getInstance().getBecomeExpertItem().getAvailableTime());
            edAvailableLocation.setText(AppUtil.getInstance().getBecomeExpertItem().getAvailableLocation());
            edAvailablePeeTime.setText(AppUtil.getInstance().getBecomeExpertItem().getAvailableTimePerWeek());
            edEmail.setText(AppUtil.getInstance().getBecomeExpertItem().getEmail());
            edPhoneNumber.setText(AppUtil.getInstance().getBecomeExpertItem().getPhone());
            edBGInfor.setText(AppUtil.getInstance().getBecomeExpertItem().getIntroduction());
            edJobTitle.setText(AppUtil.getInstance().getBecomeExpertItem().getJobTitle());
            //neu k ap7 laays o user account

            if(AppUtil.getInstance().getBecomeExpertItem().getJobTitle().equals("")){
                // When the stored item has an empty job title, the account's job title from
                // AppUtil is used instead.
                edJobTitle.setText(AppUtil.getInstance().getJobTitle());
            }
            // From here on, additions and edits go into the list returned by getServices rather
            // than the empty list created earlier.
            listService = AppUtil.getInstance().getBecomeExpertItem().getServices();
            // The key listener updates the counter only while typing, so it is set once here to
            // match the restored text.
            letterCount.setText(1000 - edBGInfor.length() + "字");
            // With three services already present, the add button is shown disabled and turned off
            // until a row is tapped for editing.
            if(listService != null && listService.size() == 3) {
                tvAddService.setBackgroundResource(R.drawable.border_add_bt_service_disable);
                tvAddService.setEnabled(false);
            }

            adapterServiceExperts  = new AdapterListServiceBecomeExpert( parent, listService);
            lvService.setAdapter(adapterServiceExperts);
            adapterServiceExperts.notifyDataSetChanged();


            // Same row-tap behaviour as in the add handler, attached here because no add may
            // happen before the user wants to edit a restored service.
            lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    indexEdit = position;
                    edTopicTitle.requestFocus();

                    tvAddService.setBackgroundResource(R.drawable.border_add_bt_service);
                    tvAddService.setEnabled(true);
                    edTopicTitle.setText(listService.get(position).getServiceTitle());
                    edTopicDetail.setText(listService.get(position).getServiceDetails());
                    edServicePrincing.setText(listService.get(position).getServicePrince());
                    edServiceNote.setText(listService.get(position).getServiceNote());
                }
            });

            UtilHelper.getListViewSize(lvService, 0);
            edWhereKnow.setText(AppUtil.getInstance().getBecomeExpertItem().getWhereKnowAbout());
            // Draws the stored major-skill tags right away; the tag request started in onResume
            // will later redraw them from the server.
            addViewTag(AppUtil.getInstance().getBecomeExpertItem().getExpertDetailItems().getSkillMajor(),1);
        }else{
            // Without a server-side item, the form falls back to the draft written by
            // saveLocalDataBecomExpert.
            getLocalSaveDataBecomExpert();
        }
    }
    /* reload list service*/
    public void updateListService(List<BecomeExpertItem.Service> services){
        // Fewer than three services means another can be added, so the add button is turned back
        // on with its normal background.
        if(services.size() < 3){
            tvAddService.setBackgroundResource(R.drawable.border_add_bt_service);
            tvAddService.setEnabled(true);
        }
        // Only the field is replaced; the adapter currently on the list view is the one that
        // receives the change notification.
        listService = services;
            adapterServiceExperts.notifyDataSetChanged();
            UtilHelper.getListViewSize(lvService, 0);

    }
    /**
     * The custom layout is set after show(), and dlBtOk is looked up on the dialog only after
     * that, since it is part of the inflated content.
     */
    public void showDialogAlert(){
        android.app.AlertDialog.Builder alerBuilder     = new android.app.AlertDialog.Builder(parent);
        final  android.app.AlertDialog alertDialog      = alerBuilder.create();
        alertDialog.show();
        alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_alert_infor_become_expert, null));
        alertDialog.findViewById(R.id.dlBtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

	/*--submit data to server*/

    public void submitDataExpert() {


        // Nothing is sent unless chkInforValid passes; otherwise the incomplete-information dialog
        // is shown instead.
        if(chkInforValid()) {

            String str_loadding = parent.getResources().getString(R.string.loadding);
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            // The progress dialog cannot be closed by tapping outside it, so it stays until one of
            // the callbacks dismisses it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The function pair selects the server action, and uid and token from AppUtil identify
            // the caller; the form fields follow, trimmed.
            nameValuePairs                      .add(new BasicNameValuePair("function", "submit_application"));
            nameValuePairs                      .add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs                      .add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs                      .add(new BasicNameValuePair("name", edName.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("available_time", edAvailableTime.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("available_location", edAvailableLocation.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("available_times_per_week", edAvailablePeeTime.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("email", edEmail.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("phone", edPhoneNumber.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("introduction", edBGInfor.getText().toString().trim()));
            nameValuePairs                      .add(new BasicNameValuePair("job_title", edJobTitle.getText().toString().trim()));

		/* add list 3 item*/
            for(int i = 0; i < 3; i++) {
                if(i < listService.size()) {
                    BecomeExpertItem.Service service                                  = (BecomeExpertItem.Service )listService.get(i);
                    nameValuePairs                      .add(new BasicNameValuePair("service_title" + (i + 1), service.getServiceTitle()));
                    nameValuePairs                      .add(new BasicNameValuePair("service_details" + (i + 1), service.getServiceDetails()));
                    nameValuePairs                      .add(new BasicNameValuePair("service_price" + (i + 1), service.getServicePrince()));
                    nameValuePairs                      .add(new BasicNameValuePair("service_hour_count" + (i + 1), ""));
                    nameValuePairs                      .add(new BasicNameValuePair("service_note" + (i + 1), service.getServiceNote()));
                } else {
                    nameValuePairs                      .add(new BasicNameValuePair("service_title" + (i + 1), ""));
                    nameValuePairs                      .add(new BasicNameValuePair("service_details" + (i + 1), ""));
                    nameValuePairs                      .add(new BasicNameValuePair("service_price" + (i + 1), ""));
                    nameValuePairs                      .add(new BasicNameValuePair("service_hour_count" + (i + 1), ""));
                    nameValuePairs                      .add(new BasicNameValuePair("service_note" + (i + 1), ""));
                }
            }

            nameValuePairs                      .add(new BasicNameValuePair("where_know_about", edWhereKnow.getText().toString().trim()));

            (new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    if(resul!= null && !resul.equals("")) {
                        try {
                            JSONObject jsonOb   					= new JSONObject(resul);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Success is decided by the callback alone: the response body is not checked
                    // before the confirmation dialog appears.
                    pd.dismiss();
                    // The OK button of this dialog finishes the host activity, which ends the form
                    // after a successful submit.
                    showDialog(R.layout.dialog_alert_infor_become_expert);
                }

                @Override
                public void onFail(String resul) {
                    // The progress dialog is closed first. A null or empty failure body produces
                    // no further message; otherwise a generic dialog is shown and the server's msg
                    // field is shown as a toast.
                    pd.dismiss();
                    if(resul!= null && !resul.equals("")) {
                        showDialog("信息未填写完整");
                        try {
                            JSONObject jsonOb   = new JSONObject(resul);
                            Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs)).execute();

        } else{
            // Reached when any required field or the service list is empty, as decided by
            // chkInforValid.
            showDialogLoginFail("信息填写不完整");
        }
    }

    /**
     * Records the tags in AppUtil, clears the tag row, and adds one styled TextView per tag in
     * list order. An empty list leaves the row blank.
     */
    public void addViewTag(List<String> listTag, int types) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AppUtil.getInstance().setListTagMajor(listTag);
        lnSkillField.removeAllViews();
        params.setMargins(0, 0, 10, 0);
        for(int i = 0; i < listTag.size(); i ++) {
            LinearLayout.LayoutParams paramsTag = null;
            paramsTag = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView textView;
            // Tag colours alternate by position: indexes 0, 2, 4 get the red style and 1, 3, 5 get
            // the violet style.
            if(i % 2 == 0) {
                // Wrapping parent in a ContextThemeWrapper is what applies the style to a TextView
                // created in code.
                textView                        = new TextView(new ContextThemeWrapper(parent, R.style.textStyle_listdoctor_tabRed));
            } else {
                textView                        = new TextView(new ContextThemeWrapper(parent, R.style.textStyle_listdoctor_tabViolet));
            }
            // The left margin and horizontal padding come from a dimension resource; the other
            // margins and paddings are raw pixel values.
            paramsTag.setMargins((int)parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3, 5, 3);
            textView.setLayoutParams(paramsTag);
            textView.setPadding((int)parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3,
                    (int)parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
            textView.setText(listTag.get(i));
            lnSkillField.addView(textView);
        }
    }

    /* updata tag */
    public void updateTag() {
        String str_loadding = parent.getResources().getString(R.string.loadding);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Asks the server for the user's tags with the same uid and token pair used by submit.
        nameValuePairs                      .add(new BasicNameValuePair("function", "get_tags"));
        nameValuePairs                      .add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs                      .add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

        (new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                if(resul!= null && !resul.equals("")) {
                    try {
                        JSONObject jsonObject   				= new JSONObject(resul);
                        JSONArray jsonArray                 = jsonObject.getJSONArray("data");
                        // Tags are read from the first element of data, from its value array,
                        // taking each entry's value string. For example,
                        // {"data":[{"value":[{"value":"A"},{"value":"B"}]}]} yields A, B.
                        JSONArray listTagSkill              = new APIHelper(jsonArray.getJSONObject(0)).getJSONArray("value");
                        List<String> listTags                   = new ArrayList<String>();
                        // The list object is handed to AppUtil before it is filled and again
                        // afterwards. If parsing throws partway through, AppUtil holds the entries
                        // read so far and the tag row is not redrawn.
                        AppUtil.getInstance().setListTagMajor(listTags);
                        for(int i = 0; i < listTagSkill.length(); i++) {
                            listTags.add(new APIHelper(listTagSkill.getJSONObject(i)).getString("value"));
                        }

                        // addViewTag also stores the list in AppUtil, so the call on the next line
                        // repeats the same assignment.
                        addViewTag(listTags,1);
                        AppUtil.getInstance().setListTagMajor(listTags);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String resul) {
                if(resul!= null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb   = new JSONObject(resul);
                        // A failure body that is not JSON, or has no msg field, ends in the catch
                        // with no toast.
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs)).execute();
    }

	/* check infor valid*/
    public boolean chkInforValid() {
        // Checks the fields in order and stops at the first blank one, logging which check failed.
        // The weekly-availability and where-heard fields are not required.
        boolean chkValid = true;
        if(edName.getText().toString().trim() == null || edName.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 1");
        }

        else if(edAvailableTime.getText().toString().trim() == null || edAvailableTime.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 2");
        }

        else if(edAvailableLocation.getText().toString().trim() == null || edAvailableLocation.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 3");
        }

        else if(edEmail.getText().toString().trim() == null || edEmail.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 5");
        }

        else if(edPhoneNumber.getText().toString().trim() == null || edPhoneNumber.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 6");
        }

        else if(edBGInfor.getText().toString().trim() == null || edBGInfor.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 7");
        }

        else if(edJobTitle.getText().toString().trim() == null || edJobTitle.getText().toString().trim().equals("")) {
            chkValid = false;
            Log.e(LOG_TAG,"hidden 8");
        }

        else if(listService.size() < 1) {
            chkValid	= false;
            Log.e(LOG_TAG,"hidden 9");
        }

        return chkValid;
    }

    /**
     * Not cancelable, so the only way out is the dlBtOk button, which the inflated layout must
     * contain. Pressing it finishes the host activity as well as the dialog.
     */
    public void showDialog(int id){
        android.support.v7.app.AlertDialog.Builder alerBuilder      = new android.support.v7.app.AlertDialog.Builder(parent);
        View dialogView                                             = ((LayoutInflater)(parent).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);

        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(false);
        final android.support.v7.app.AlertDialog dialog                 = alerBuilder.create();


        dialog.show();
        Button btOk                                                 = (Button)dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                parent.finish();
                dialog.dismiss();
            }

        });
    }

    /**
     * Cancelable message dialog built on the dialog_send_verticel2 layout, which must contain
     * dlTxtAlert and dlBtOk. OK only dismisses the dialog.
     */
    public void showDialogLoginFail(String textView){
        android.support.v7.app.AlertDialog.Builder alerBuilder   	= new android.support.v7.app.AlertDialog.Builder(parent);
        View dialogView                                             = ((LayoutInflater)(parent).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_send_verticel2, null);

        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final android.support.v7.app.AlertDialog  dialog  = alerBuilder.create();

        dialog.show();
        TextView  dlTxtAlert  	        =  (TextView)dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textView);
        Button btOk                 = (Button)dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Same cancelable message dialog as showDialogLoginFail, but built on the dialog_send_verticel
     * layout.
     */
    public void showDialog(String textDialog) {
        android.support.v7.app.AlertDialog.Builder alerBuilder     = new android.support.v7.app.AlertDialog.Builder(parent);
        View dialogView                                             = ((LayoutInflater)(parent).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_send_verticel, null);

        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final android.support.v7.app.AlertDialog     dialog  = alerBuilder.create();
        dialog.show();
        TextView dlTxtAlert  	                                =  (TextView)dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textDialog);
        Button btOk                                                 = (Button)dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the form as JSON under the "localbecomeexpert" preference key, replacing any earlier
     * draft. Field keys follow the widget names and service keys follow the getter names.
     */
    public void saveLocalDataBecomExpert() {

        APIHelper     jsonObject                         = new APIHelper();
        jsonObject  .put("edName",edName.getText().toString().trim());
        jsonObject  .put("edAvailableTime",edAvailableTime.getText().toString().trim());
        jsonObject  .put("edAvailableLocation",edAvailableLocation.getText().toString().trim());
        jsonObject  .put("edAvailablePeeTime",edAvailablePeeTime.getText().toString().trim());
        jsonObject  .put("edPhoneNumber",edPhoneNumber.getText().toString().trim());
        jsonObject  .put("edBGInfor",edBGInfor.getText().toString().trim());
        jsonObject  .put("edJobTitle",edJobTitle.getText().toString().trim());
        jsonObject  .put("edWhereKnow",edWhereKnow.getText().toString().trim());
        JSONArray servicese = new JSONArray();
        // A service that fails to serialise is skipped with a printed stack trace, and the rest
        // are still saved.
        for(BecomeExpertItem.Service service : listService){
            JSONObject   jsonService = new JSONObject();
            try {
                jsonService.put("getServiceTitle",service.getServiceTitle());
                jsonService.put("getServiceDetails",service.getServiceDetails());
                jsonService.put("getServicePrince",service.getServicePrince());
                // The note is stored under getServiceHourCount, and getLocalSaveDataBecomExpert
                // reads it back from that key as the note.
                jsonService.put("getServiceHourCount",service.getServiceNote());
                servicese.put(jsonService);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonObject.put("services",servicese);
        SharedPreferencesHelper.saveDataToSharePreferces(parent,"localbecomeexpert",jsonObject.toString());
    }

    public void getLocalSaveDataBecomExpert() {
        String jsonLocalSave = SharedPreferencesHelper.getStringFromSharePreferces(parent,"localbecomeexpert");
        // An empty stored string means there is no draft, and the form is left as initWiget set it
        // up.
        if(!jsonLocalSave.equals("")) {
            Log.e(LOG_TAG,jsonLocalSave);
            APIHelper jsonObject        = new APIHelper(jsonLocalSave);
            // Keys must match those written by saveLocalDataBecomExpert; renaming one in only one
            // place drops that field from restored drafts.
            edName.setText(jsonObject.getString("edName"));
            edAvailableTime.setText(jsonObject.getString("edAvailableTime"));
            edAvailableLocation.setText(jsonObject.getString("edAvailableLocation"));
            edAvailablePeeTime.setText(jsonObject.getString("edAvailablePeeTime"));
            edPhoneNumber.setText(jsonObject.getString("edPhoneNumber"));
            edBGInfor.setText(jsonObject.getString("edBGInfor"));
            edJobTitle.setText(jsonObject.getString("edJobTitle"));
            edWhereKnow.setText(jsonObject.getString("edWhereKnow"));

            JSONArray jsonArray         = jsonObject.getJSONArray("services");
            APIHelper jsonService;
            // The restored services replace whatever listService held, so the adapter below shows
            // only the draft's entries.
            listService = new ArrayList<>();
            for(int i = 0; i< jsonArray.length();i++){
                try {
                    // An entry that cannot be read as an object is skipped, and the loop continues
                    // with the next one.
                    jsonService         = new APIHelper(jsonArray.getJSONObject(i));
                    if(jsonService != null){
                        // the saved "getServiceHourCount" holds the service note
                        BecomeExpertItem.Service  service =(new BecomeExpertItem()). new Service("",
                                jsonService.getString("getServiceTitle"),
                                jsonService.getString("getServiceDetails"),
                                jsonService.getString("getServiceHourCount"),
                                jsonService.getString("getServicePrince"));
                        listService.add(service);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sets up the adapter and row-tap editing the same way as the server-data path, so
            // draft services can be edited before submitting.
            adapterServiceExperts  = new AdapterListServiceBecomeExpert( parent, listService);
            lvService.setAdapter(adapterServiceExperts);

            lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    indexEdit = position;
                    edTopicTitle.requestFocus();

                    tvAddService.setBackgroundResource(R.drawable.border_add_bt_service);
                    tvAddService.setEnabled(true);
                    edTopicTitle.setText(listService.get(position).getServiceTitle());
                    edTopicDetail.setText(listService.get(position).getServiceDetails());
                    edServiceNote.setText(listService.get(position).getServiceNote());
                    edServicePrincing.setText(listService.get(position).getServicePrince());;
                }
            });

            adapterServiceExperts.notifyDataSetChanged();
            lvService.setVisibility(View.VISIBLE);
            // Called after the list is shown, matching every other place where listService's
            // contents change.
            UtilHelper.getListViewSize(lvService, 0);

        }
    }
}
