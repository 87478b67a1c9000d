/*
 * Lets the user edit up to three major tags. It loads the stored tags from AppUtil, wraps them
 * into rows with getDataForWidth and shows them in a grid through AdapterGridview. The add button
 * appends the typed text to the adapter's list and rebuilds the grid. Past three tags it instead
 * shows a full-screen warning popup, which a background thread later dismisses on the UI thread.
 * Saving reads the adapter's list again, posts it as tag1 to tag3 with type major through
 * AccountAsync, and on success raises two AppUtil flags before going back.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterGridview;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Edit_Profile_Tag_Major extends Fragment {
    private static String LOG_TAG = Frag_Edit_Profile_Tag_Major.class.getSimpleName();
    public ExpertActivity parent;
    public EditText eProEditTextView;
    public ProgressDialog pd;
    /**
     * Kept in a field so the background thread started by the add button can dismiss the popup
     * that showPopupLikeLockScreen created.
     */
    public PopupWindow popupWindow;
    private EditText eProEditTag;
    private GridView gridViewTag;
    private List<String> listTags;
    private AdapterGridview adapterGridview;
    private RelativeLayout topBanner;
    private EditText edPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_tag_major, container, false);
        // parent must be assigned before initWiget, because every listener, adapter and dialog
        // there uses it.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        parent.hidenAndShowBottomBar(false);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        eProEditTag = (EditText) v.findViewById(R.id.eProEditTag);
        gridViewTag = (GridView) v.findViewById(R.id.gridViewTag);
        // The grid is built from the rows produced by getDataForWidth, not from the flat tag list.
        listTags = AppUtil.getInstance().getListTagMajor();
        adapterGridview = new AdapterGridview(parent, getDataForWidth(listTags), 1);
        gridViewTag.setAdapter(adapterGridview);
        gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        v.findViewById(R.id.titleTopBarLeftCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(eProEditTag);
                parent.onBackPressed();
            }
        });
        eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);
        v.findViewById(R.id.titleTopBarRightSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTag();

            }
        });
        v.findViewById(R.id.eProfileBtAddTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(eProEditTag);
                // Blank or whitespace-only input is ignored, and the text is trimmed both for this
                // check and for the stored tag.
                if (listTags != null && !eProEditTag.getText().toString().trim().equals("")) {
                    // The working list is taken from the adapter, so the tags already shown are
                    // the base the new one is appended to.
                    listTags = adapterGridview.getList();
                    listTags.add(eProEditTag.getText().toString().trim());
                    // Up to three tags, the grid gets a fresh adapter over re-wrapped rows. For
                    // example, with two tags shown, adding a third gives size 3 and rebuilds the
                    // grid.
                    if (listTags.size() <= 3) {
                        adapterGridview = new AdapterGridview(parent, getDataForWidth(listTags), 1);
                        gridViewTag.setAdapter(adapterGridview);
                        gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }
                        });
                        adapterGridview.notifyDataSetChanged();
                    } else {
                        // At four or more tags, the warning popup is shown over the top banner
                        // instead of rebuilding the grid.
                        popupWindow = showPopupLikeLockScreen(topBanner);
                        // The wait runs off the UI thread so the one-second sleeps do not freeze
                        // the screen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop sleeps one second at i=0 and at i=1 on this thread,
                                // then dismisses at i=2 on the UI thread. The warning therefore
                                // closes after about two seconds.
                                for (int i = 0; i < 4; i++) {
                                    if (i == 2) {
                                        // A PopupWindow has to be dismissed on the UI thread,
                                        // hence runOnUiThread from the worker.
                                        parent.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                popupWindow.dismiss();
                                            }
                                        });
                                        break;
                                    } else {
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

    public void saveTag() {
        parent.getResources().getString(R.string.loadding);
        // The dialog cannot be closed by touching outside it, so it stays up until a callback
        // dismisses it.
        pd = new ProgressDialog(parent);
        pd.setMessage("\u8f7d\u5165");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Log.d(LOG_TAG, "" + listTags.size());
        // The adapter's list decides what is sent, so tags added during this visit are included.
        listTags = adapterGridview.getList();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "update_tags"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // Each tag slot falls back to an empty string, and tag3 is filled only when the list has
        // exactly three entries. With two tags, for example, tag1 and tag2 carry them and tag3 is
        // empty.
        nameValuePairs.add(new BasicNameValuePair("tag1", listTags.size() >= 1 ? listTags.get(0) : ""));
        nameValuePairs.add(new BasicNameValuePair("tag2", listTags.size() >= 2 ? listTags.get(1) : ""));
        nameValuePairs.add(new BasicNameValuePair("tag3", listTags.size() == 3 ? listTags.get(2) : ""));
        nameValuePairs.add(new BasicNameValuePair("type", "major"));
        new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Both AppUtil flags are raised before onBackPressed, so whatever reads them after
                // returning sees them set.
                AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
                AppUtil.getInstance().setCheckDataProfileUpdate(true);
                parent.onBackPressed();
                pd.dismiss();
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                // A failure body is expected to be JSON with a msg field, which is shown as a
                // toast. A null, empty or non-JSON body only dismisses the dialog.
                if (resul != null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
    }

    /**
     * Groups tags into rows by a rough estimate of fifty width units per character, measured
     * against AppUtil's view width. Each tag joins the current row first. Once the running
     * character count times 50 exceeds the width, the row is closed, so the overflowing tag stays
     * on that row. With width 300 and tags of 4 and 7 characters, 4*50=200 keeps the row open and
     * 11*50=550 closes it with both tags. The last row is always appended, so empty input, or a
     * final tag that closes a row, yields a trailing empty row.
     */
    public ArrayList getDataForWidth(List<String> strs) {
        ArrayList<ArrayList<String>> listDataStr = new ArrayList<>();
        int site = 0;
        ArrayList<String> strtam = new ArrayList<>();
        float width = (float) AppUtil.getInstance().getWidthView() ;
        for (int i = 0; i < strs.size(); i++) {
            Log.i(LOG_TAG, "with view gridview= "+width);
            site = site + strs.get(i).length();
            Log.i(LOG_TAG, "size= "+site);
            strtam.add(strs.get(i));
            if (site*50 > width) {
                site = 0;
                Log.i(LOG_TAG, "with view = "+site);
                listDataStr.add(strtam);
                strtam = new ArrayList<>();
            }

        }
        listDataStr.add(strtam);
        return listDataStr;
    }

    /**
     * Inflates the warning layout into a full-screen popup and shows it centred in bt's window,
     * offset vertically by half of bt's height. The popup is stored in popupWindow as well as
     * returned.
     */
    public PopupWindow showPopupLikeLockScreen(View bt) {

// Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);

// Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dialog_lockscreen_warring_tag, null);
        popupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);
        return popupWindow;
    }
}
