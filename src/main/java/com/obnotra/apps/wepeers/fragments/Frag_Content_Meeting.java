/*
 * Hosts two tabbed pages of meetings inside Meeting_Activity: Frag_Meeting_OnGoing under "进行中" and
 * Frag_Meeting_Ended under "已结束". initWidget sets the activity's centre title, clears its toolbar
 * menu, fills a ViewPager through ViewPageAdapterFrag and binds the TabLayout to it. The pages are
 * child fragments, so this fragment's child fragment manager owns them.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.adapters.ViewPageAdapterFrag;
import com.liaofu.R;

public class Frag_Content_Meeting extends Fragment {

    private Meeting_Activity parent;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a_frag_meet, container, false);
        parent = (Meeting_Activity) getActivity();
        initWidget(v);
        return v;
    }

    private void initWidget(View v) {
        parent.menuCenter.setText("我的约见");
        // Removes any items already in the activity's toolbar menu so none of them show on this
        // screen.
        parent.toolbar.getMenu().clear();
        viewPager = (ViewPager) v.findViewById(R.id.tabanim_viewpager);
        // tabLayout must be assigned before setupViewPager, which attaches a tab listener to it.
        // Reversing these two lines would call a method on a null tabLayout.
        tabLayout = (TabLayout) v.findViewById(R.id.tabanim_tabs);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager has built the tabs from the adapter, so getTabAt(0)
        // and getTabAt(1) exist only because two pages were added. The texts match the titles
        // passed to addFrag.
        tabLayout.getTabAt(0).setText("进行中");
        tabLayout.getTabAt(1).setText("已结束");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void setupViewPager(final ViewPager viewPager)
    {
        // getChildFragmentManager makes the page fragments belong to this fragment rather than to
        // the activity.
        final ViewPageAdapterFrag viewPageAdapterFrag = new ViewPageAdapterFrag(getChildFragmentManager(), parent);
        viewPageAdapterFrag.addFrag(new Frag_Meeting_OnGoing(), "进行中");
        viewPageAdapterFrag.addFrag(new Frag_Meeting_Ended(), "已结束");
        viewPager.setAdapter(viewPageAdapterFrag);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        viewPageAdapterFrag.getPageTitle(0);
                        break;
                    case 1:
                        viewPageAdapterFrag.getPageTitle(1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


}
