/*
 * Shows the FAQ text. When the view is created, it requests get_faq through AccountAsync with the
 * stored uid and token, behind a progress dialog. On success it puts the data.faq string from the
 * JSON reply into a TextView, and on failure it shows the reply's msg field as a toast. The back
 * button only hands off to the activity.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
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

public class Frag_FAQ extends Fragment {
    private static String LOG_TAG = Frag_FAQ.class.getSimpleName();
    public ExpertActivity parent;
    public ProgressDialog pd;
    private EditText edPass;
    private TextView fagText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_faq, container, false);
        // parent is set before initWiget because getData, the dialog and the back listener all use
        // it.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        parent.hidenAndShowBottomBar(false);
        fagText = (TextView) v.findViewById(R.id.fagText);
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        // The request is sent every time the view is created, and nothing is cached between
        // visits.
        getData();
    }

    private void getData() {
        parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(parent);
        pd.setMessage("\u8f7d\u5165");
        // Touches outside do not close the dialog, so it stays until one of the callbacks
        // dismisses it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_faq"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                Log.e(LOG_TAG, resul);
                if (resul != null && !resul.equals("")) {
                    try {
                        // The reply must carry a data object with a faq string. A missing key or
                        // malformed body is caught, the text stays unchanged, and the dialog is
                        // still dismissed below.
                        JSONObject jsonObject = new JSONObject(resul);
                        JSONObject data = jsonObject.getJSONObject("data");
                        fagText.setText(data.getString("faq"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pd.dismiss();
            }

            @Override
            public void onFail(String resul) {
                Log.e(LOG_TAG, resul);
                pd.dismiss();
                // Only a non-empty JSON body containing msg produces a toast; anything else just
                // closes the dialog.
                if (resul != null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, jsonOb.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
    }
}
