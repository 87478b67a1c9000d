/*
 * Builds four tabs in code and, on each selection, replaces R.id.frame with a newly built fragment
 * for that tab. The first tab's fragment is shown at start, and switching tabs never adds to the
 * back stack.
 */
package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.obnotra.apps.wepeers.fragments.Frag_ListExpert;
import com.obnotra.apps.wepeers.fragments.Frag_ListQuestion;
import com.obnotra.apps.wepeers.fragments.Frag_Notification;
import com.obnotra.apps.wepeers.fragments.Frag_Profile_Me;
import com.liaofu.R;

/**
 * The screen a login opens: the experts, the questions, my conversations and my profile, one tab
 * each, shown in R.id.frame.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_main);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The order of these addTab calls fixes the positions 0 to 3 that showTab maps to
        // fragments, so reordering them changes which screen a tab opens.
        tabs.addTab(tabs.newTab().setText("了肤医生"));
        tabs.addTab(tabs.newTab().setText("了肤问诊"));
        tabs.addTab(tabs.newTab().setText("消息"));
        tabs.addTab(tabs.newTab().setText("我的"));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This fires only when the selection changes, and reselecting the current tab does
                // nothing.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // addTab selects the first tab before the listener is set, so no callback fires and the
        // first screen must be shown here.
        showTab(0);
    }

    private void showTab(int position) {
        // Any position other than 0, 1 or 2 gives the profile; for example, position 3 gives
        // Frag_Profile_Me.
        Fragment frag = position == 0 ? new Frag_ListExpert() : position == 1 ? new Frag_ListQuestion()
                : position == 2 ? new Frag_Notification() : new Frag_Profile_Me();
        // Each switch builds a fresh fragment with no back-stack entry, so the old tab's state is
        // lost and back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, frag).commit();
    }
}
