/*
 * Edits the profile display name inside an ActivityEditProfile host. onCreateView stores the host
 * before initWiget, which fills the field from AppUtil's stored name and wires the toolbar back
 * arrow and the host's right-hand text button. That button hides the keyboard and calls
 * sendAEmail, which refuses blank input and otherwise queues an edit_name request on AppUtil's
 * call stack. On success the request sets both profile update flags and returns to the previous
 * screen; on failure it toasts the server's msg.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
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

public class Frag_Edit_Profile_Name extends Fragment {

    //<editor-fold desc="Description">
    private static String LOG_TAG = Frag_Edit_Profile_Name.class.getSimpleName();
    public EditText eProEditTextView;
    public ActivityEditProfile parent;
    public ProgressDialog pd;
    // </editor-fold>

    //<editor-fold desc="Process Fragment">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_name, container, false);
        // Must be assigned before initWiget, which reads parent's toolbar, rightText and
        // hideKeypad; if another activity hosts this fragment, the cast throws.
        parent = (ActivityEditProfile) getActivity();
        initWiget(view);
        return view;
    }
    // </editor-fold>

    //<editor-fold desc="Init Layout">
    public void initWiget(View v) {
        eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);

        eProEditTextView.setText(AppUtil.getInstance().getShowNameEdit());

        // The right-hand text acts as the save button, so it is made visible for this editor.
        parent.rightText.setVisibility(View.VISIBLE);

        parent.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(eProEditTextView);
                parent.onBackPressed();
            }
        });
        // Unlike the email editor, this does no format check; the only input rule is the empty
        // test in sendAEmail.
        parent.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(eProEditTextView);
                sendAEmail();
            }
        });
    }
    // </editor-fold>

    //<editor-fold desc="Process After Click Button">
    public void sendAEmail() {
        String gui = eProEditTextView.getText().toString().trim();
        // The test runs on trimmed text: input "  abc  " is sent as "abc", while input "   "
        // becomes "" and only triggers the toast, with no dialog or request.
        if (gui.equals("")) {
            Toast.makeText(parent, "Missing information !", Toast.LENGTH_SHORT).show();
        } else {
            parent.getResources().getString(
                    R.string.loadding);
            // A new dialog is made on each send; an outside touch cannot close it, so only the
            // request's callbacks dismiss it.
            pd = new ProgressDialog(parent);
            pd.setMessage("\u8f7d\u5165");
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function",
                    "edit_name"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
                    .getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil
                    .getInstance().getAccessToken()));
            // The trimmed value is the one sent, so leading and trailing spaces never reach the
            // server.
            nameValuePairs.add(new BasicNameValuePair("name", gui));

            AccountAsync ac = new AccountAsync(parent, new Delegate() {

                // Success sets both the edit and update flags on AppUtil, hides the keyboard,
                // leaves the screen and dismisses pd last.
                @Override
                public void onSuccess(String resul) {
                    AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
                    AppUtil.getInstance().setCheckDataProfileUpdate(true);
                    parent.hideKeypad(eProEditTextView);
                    parent.onBackPressed();
                    pd.dismiss();
                }

                @Override
                public void onFail(String resul) {
                    // pd is closed first; a toast follows only if the body is non-empty JSON with
                    // a msg key, and a parse failure is just printed.
                    pd.dismiss();
                    if (resul != null && !resul.equals("")) {
                        JSONObject jsonOb;
                        try {
                            jsonOb = new JSONObject(resul);
                            Toast.makeText(parent, jsonOb.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);

            // The request is not executed here: it is pushed onto AppUtil's stack for parent, and
            // startCallApi is called afterwards.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }
    // </editor-fold>

}
