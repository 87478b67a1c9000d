/*
 * Shows a five-star rating screen with a comment box inside an Order_Activity and posts the chosen
 * score and comment to the API. Tapping a star stores its position in point and redraws all five
 * stars. Tapping txtMenu hands point to sendData, which builds the form fields, shows a modal
 * progress dialog and queues an AccountAsync request through AppUtil. On success the callbacks
 * close the dialog, mark data for refresh and finish the host activity; on failure they close the
 * dialog, show the server's message and leave the screen open.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Activity_Rating extends Fragment {
    /**
     * Selected star count, from 1 to 5 once a star is tapped; it stays 0 if the user sends without
     * tapping any star.
     */
    public int point;
    private TextView menuCenter;
    private TextView txtMenu;
    private TextView txtBackPress;
    private ImageView start_1, start_2, start_3, start_4, start_5;

    private LinearLayout editStart;
    private EditText edContent;
    /**
     * Host activity, set in onCreateView; it is the Context for the dialog, toasts and request,
     * and is used to hide the keyboard and finish the screen.
     */
    public Order_Activity parent;
    private static String LOG_TAG = Activity_Rating.class
            .getSimpleName();
    /**
     * Progress dialog created anew by each sendData call and dismissed by whichever callback the
     * request reaches.
     */
    private ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ratting, container, false);
        // The cast requires this fragment to be hosted by Order_Activity; any other host throws
        // ClassCastException here.
        parent = (Order_Activity) getActivity();
        initWiget(v);
        return v;
    }

    public void initWiget(View v) {
        menuCenter = (TextView) v.findViewById(R.id.menuCenter);
        txtMenu = (TextView) v.findViewById(R.id.txtMenu);
        txtBackPress = (TextView) v.findViewById(R.id.txtBackPress);
        txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever point holds at tap time, so each tap starts a new dialog and a
                // new request.
                sendData(point + "");
            }
        });

        editStart = (LinearLayout) v.findViewById(R.id.editStart);
        edContent = (EditText) v.findViewById(R.id.edContent);


        txtBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to edContent, then closes the host activity without
                // sending a rating.
                parent.hideKeypad(edContent);
                parent.finish();
            }
        });
        changeStar(v);

    }

    /**
     * Wires the five star images as one selector: tapping star k shows stars 1 to k as on and the
     * rest as off, and sets point to k. For example, tapping star 3 lights stars 1, 2 and 3, dims
     * 4 and 5 and sets point to 3; tapping star 1 afterwards dims 2 and 3 again. Every handler
     * sets all five images, so the display never depends on the previous selection.
     */
    public void changeStar(View v) {
        start_1 = (ImageView) v.findViewById(R.id.star_1);
        start_2 = (ImageView) v.findViewById(R.id.star_2);
        start_3 = (ImageView) v.findViewById(R.id.star_3);
        start_4 = (ImageView) v.findViewById(R.id.star_4);
        start_5 = (ImageView) v.findViewById(R.id.star_5);

        start_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_1.setImageResource(R.drawable.star_on_96);
                start_2.setImageResource(R.drawable.star_off_96);
                start_4.setImageResource(R.drawable.star_off_96);
                start_5.setImageResource(R.drawable.star_off_96);
                start_3.setImageResource(R.drawable.star_off_96);
                point = 1;
            }
        });
        start_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_1.setImageResource(R.drawable.star_on_96);
                start_2.setImageResource(R.drawable.star_on_96);
                start_4.setImageResource(R.drawable.star_off_96);
                start_5.setImageResource(R.drawable.star_off_96);
                start_3.setImageResource(R.drawable.star_off_96);
                point = 2;
            }
        });

        start_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_1.setImageResource(R.drawable.star_on_96);
                start_2.setImageResource(R.drawable.star_on_96);
                start_3.setImageResource(R.drawable.star_on_96);
                start_4.setImageResource(R.drawable.star_off_96);
                start_5.setImageResource(R.drawable.star_off_96);
                point = 3;
            }
        });

        start_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_1.setImageResource(R.drawable.star_on_96);
                start_2.setImageResource(R.drawable.star_on_96);
                start_3.setImageResource(R.drawable.star_on_96);
                start_4.setImageResource(R.drawable.star_on_96);
                start_5.setImageResource(R.drawable.star_off_96);
                point = 4;
            }
        });

        start_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_1.setImageResource(R.drawable.star_on_96);
                start_2.setImageResource(R.drawable.star_on_96);
                start_3.setImageResource(R.drawable.star_on_96);
                start_4.setImageResource(R.drawable.star_on_96);
                start_5.setImageResource(R.drawable.star_on_96);
                point = 5;
            }
        });
    }

    /**
     * Posts the rating and comment for the checked meeting to the server.
     */
    public void sendData(String rate) {
        String loadding = this.parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(this.parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // uid and token come from AppUtil's stored session and meeting_id from the meeting
        // currently checked there, so a checked meeting must be set before this runs.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("function", "rating_meeting"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));
        rate += "1";
        nameValuePairs.add(new BasicNameValuePair("rating", rate));
        nameValuePairs.add(new BasicNameValuePair("comment", edContent.getText().toString().trim()));

        Log.e(LOG_TAG," rate = "+rate);
        // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
        AccountAsync ac = new AccountAsync(this.parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();
                Log.e(LOG_TAG, resul);
                // A response that is not valid JSON only prints a stack trace; the steps after
                // this block run for every success.
                if (resul != null && !resul.equals("")) {
                    JSONObject jsonOb = null;
                    try {
                        jsonOb = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sets AppUtil's update flag, then hides the keyboard and closes the host
                // activity.
                AppUtil.getInstance().setCheckDataUpadte(true);
                parent.hideKeypad(edContent);
                parent.finish();
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                Log.e(LOG_TAG, resul);
                // Shows the server's msg field as a toast; if the body is empty, not JSON or lacks
                // msg, nothing is shown. The screen stays open so the user can edit and send
                // again.
                if (resul != null && !resul.equals("")) {
                    JSONObject jsonOb = null;
                    try {
                        jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                parent.hideKeypad(edContent);

            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);

        // The request is not executed here: it is pushed onto AppUtil's stack for this activity,
        // and startCallApi is called afterwards.
        AppUtil.getInstance().getStackApp(this.parent).push(ac);
        AppUtil.getInstance().startCallApi(this.parent);
    }
}
