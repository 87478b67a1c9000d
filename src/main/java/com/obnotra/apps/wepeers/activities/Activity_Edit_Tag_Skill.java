/*
 * Lets the user edit up to three tags of one kind and save them to the server. The kind comes from
 * the "des" intent extra, either "major" or "field". onCreate reads the extra and calls initWiget,
 * which loads the current tags from the AppUtil singleton, lays them out in rows with
 * getDataForWidth, and wires the cancel, save and add buttons. Adding a tag rebuilds the grid from
 * the adapter's list, or shows a warning popup for about two seconds once the list grows past
 * three. saveTag sends the adapter's list as tag1 to tag3 and, on success, writes it back to
 * AppUtil and closes the screen.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.adapters.AdapterGridview;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.fragments.Frag_Edit_Profile_Becom_Expert_Tag_Major;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Edit_Tag_Skill extends ActionBarActivity {
    private static String LOG_TAG = Frag_Edit_Profile_Becom_Expert_Tag_Major.class
            .getSimpleName();
    public PopupWindow popupWindow;
    public EditText eProEditTextView;
    private RelativeLayout topBanner;
    /**
     * Set to this in onCreate; the anonymous listeners and callbacks use it as the Context and to
     * call finish or runOnUiThread.
     */
    public Activity_Edit_Tag_Skill parent;
    private EditText eProEditTag;
    private AdapterGridview adapterGridview;
    /**
     * Current tags, loaded from AppUtil in initWiget and replaced with the adapter's list before
     * each add and each save.
     */
    private List<String> listTags;
    public ProgressDialog pd;
    private EditText edPass;
    private GridView gridViewTag;
    /**
     * Tag kind from the "des" extra. It picks which AppUtil list is read and written and which
     * title and hint are shown, and it is sent as the "type" parameter.
     */
    private String des = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_edit_tag_major);
        parent = this;
        des = getIntent().getStringExtra("des");
        initWiget();
    }

    public void initWiget() {
        topBanner = (RelativeLayout) findViewById(R.id.topBanner);
        eProEditTag = (EditText) findViewById(R.id.eProEditTag);
        gridViewTag = (GridView) findViewById(R.id.gridViewTag);
        // "major" reads the major tag list and "field" reads the field tag list; the same two
        // values choose the title and hint below.
        if(des.equals("major")){
            listTags = AppUtil.getInstance().getListTagMajor();
        }else if(des.equals("field")){
            listTags = AppUtil.getInstance().getListTagFeild();
        }

        // The adapter gets rows of tags rather than the flat list, so the grid layout follows the
        // character-width estimate in getDataForWidth.
        adapterGridview = new AdapterGridview(parent,
                getDataForWidth(listTags), 1);
        gridViewTag.setAdapter(adapterGridview);
        gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i,
                                    long l) {
            }
        });
        if(des.equals("major")){
            ((TextView)findViewById(R.id.titleTopMid)).setText("专业标签");
            eProEditTag.setHint("输入专业标签");
        }else if(des.equals("field")){
            ((TextView)findViewById(R.id.titleTopMid)).setText("行业标签");
            eProEditTag.setHint("输入行业标签");
        }
        findViewById(R.id.titleTopBarLeftCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hide the soft keyboard tied to the tag field, then close without saving
                        // anything.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(eProEditTag.getWindowToken(), 0);
                        finish();
                    }
                });
        eProEditTextView = (EditText) findViewById(R.id.eProEditTextView);
        findViewById(R.id.titleTopBarRightSave).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveTag();
                    }
                });
        findViewById(R.id.eProfileBtAddTag).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(eProEditTag.getWindowToken(), 0);
                        if(listTags != null){
                            // Blank or whitespace-only input is ignored, and the tag that gets
                            // stored is the trimmed text.
                            if (eProEditTag.getText().toString().trim().equals(""))
                                return;
                            // Start from the adapter's current list so the new tag extends the
                            // tags the grid shows.
                            listTags = adapterGridview.getList();
                            listTags.add(eProEditTag.getText().toString().trim());
                            // With three tags or fewer, the grid gets a fresh adapter built from
                            // the regrouped rows, and the item listener is set again alongside it.
                            if(listTags.size() <= 3){
                                adapterGridview = new AdapterGridview(parent,
                                        getDataForWidth(listTags), 1);
                                gridViewTag.setAdapter(adapterGridview);

                                gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, final int i,
                                                            long l) {
                                    }
                                });
                                adapterGridview.notifyDataSetChanged();
                            }else{
                                // More than three tags: show the warning popup and dismiss it shortly after
                                popupWindow = showPopupLikeLockScreen(topBanner);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The sleeps run at i=0 and i=1 on this thread, and the
                                        // dismiss runs at i=2 on the UI thread, so the popup
                                        // closes after about two seconds and i=3 is never reached.
                                        for(int i=0;i<4;i++){
                                            if(i==2){
                                                // The popup must be dismissed on the UI thread, so
                                                // the worker thread posts the call through the
                                                // activity.
                                                parent.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        popupWindow.dismiss();
                                                    }
                                                });
                                                break;
                                            }else{
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                }).start();
                            }
                        }
                    }

                });
    }

    /**
     * Shows a progress dialog and builds the update_tags form from the AppUtil credentials, the
     * tags and the kind. It then pushes an AccountAsync and starts it; both callbacks close the
     * dialog.
     */
    public void saveTag() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        // Touches outside the dialog do not close it while the request runs.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Log.d(LOG_TAG, listTags.size() + "");
        listTags = adapterGridview.getList();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("function",
                "update_tags"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
                .getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil
                .getInstance().getAccessToken()));
        // Absent tags are sent as empty strings, so all three tag fields are always present. For
        // example, two tags fill tag1 and tag2 and leave tag3 empty; tag3 is filled only when the
        // list has exactly three entries.
        nameValuePairs.add(new BasicNameValuePair("tag1",
                listTags.size() >= 1 ? listTags.get(0) : ""));
        nameValuePairs.add(new BasicNameValuePair("tag2",
                listTags.size() >= 2 ? listTags.get(1) : ""));
        nameValuePairs.add(new BasicNameValuePair("tag3",
                listTags.size() == 3 ? listTags.get(2) : ""));

        nameValuePairs.add(new BasicNameValuePair(
                "type", des));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                if(resul != null && !resul.equals("")){
                    JSONObject jsonOb;
                    try {
                        jsonOb = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Marks profile data as changed in AppUtil, then stores the saved list under the
                // matching kind before dismissing the dialog and closing.
                AppUtil.getInstance().setCheckDataProfileUpdate(true);
                if (des.equals("major")) {
                    AppUtil.getInstance().setListTagMajor(listTags);
                } else if (des.equals("field")) {
                    AppUtil.getInstance().setListTagFeild(listTags);
                }
                pd.dismiss();
                parent.finish();


            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                // Shows the server's "msg" field as a toast. A blank body only dismisses the
                // dialog, and a body that is not JSON or lacks "msg" just prints the exception.
                if(resul != null && !resul.equals("")){
                    JSONObject jsonOb;
                    try {
                        jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto AppUtil's stack for this activity before startCallApi is
        // called.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Groups tags into rows by adding up their character counts and treating each character as 50
     * units against AppUtil's view width. A tag joins the current row, and the row closes once the
     * running total exceeds the width. For example, with a width of 500 and tags of 6, 4 and 2
     * characters, the totals are 300, 500 and 600. Only 600 exceeds the width, so the result is
     * one row with all three tags followed by an empty row.
     */
    public ArrayList getDataForWidth(List<String> strs) {
        ArrayList<ArrayList<String>> listDataStr = new ArrayList();
        int site = 0;
        ArrayList<String> strtam = new ArrayList();
        float width = AppUtil.getInstance().getWidthView();
        for (int i = 0; i < strs.size(); i++) {
            Log.i(LOG_TAG, "with view gridview= " + width);
            site += strs.get(i).length();
            Log.i(LOG_TAG, "size= " + site);
            strtam.add(strs.get(i));
            if (site * 50 > width) {
                site = 0;
                Log.i(LOG_TAG, "with view = " + site);
                listDataStr.add(strtam);
                strtam = new ArrayList();
            }
        }
        // The last row is always appended even when empty, so an empty input list yields a single
        // empty row.
        listDataStr.add(strtam);
        return listDataStr;
    }
    /**
     * Inflates the tag warning layout into a PopupWindow that fills the parent in both directions.
     * It shows the popup centred, offset by half the anchor view's height, stores it in
     * popupWindow and returns it.
     */
    public PopupWindow showPopupLikeLockScreen(View bt) {
        LayoutInflater layoutInflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(
                R.layout.dialog_lockscreen_warring_tag, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight()/2);
        return popupWindow;
    }
}
