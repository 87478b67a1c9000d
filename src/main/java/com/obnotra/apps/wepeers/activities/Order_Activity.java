package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.fragments.Frag_Order;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.liaofu.R;

/**
 * One meeting, the one picked in AppUtil: its details in Frag_Order, or the rating form when the
 * rate button of a meeting that waits for a rating opened it.
 */
public class Order_Activity extends ActionBarActivity {
    public Toolbar toolbar;
    public TextView menuCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_meeting);
        menuCenter = (TextView) findViewById(R.id.menuCenter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_selected);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        MeetingDetail meeting = AppUtil.getInstance().getMeetingItemCheck();
        Fragment frag = AppUtil.getInstance().getShowElementCheck() == 1 && meeting != null
                && "need_rating".equals(meeting.getMeetingStatus()) ? new Activity_Rating() : new Frag_Order();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, frag).commit();
    }

    /**
     * The meeting's screens are not kept on a back stack: back closes the meeting.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    public void hideKeypad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
