/*
 * Builds a search screen with two tabbed pages, doctors and questions, held as child fragments of
 * this fragment. initWidget creates both pages, fills a ViewPageAdapterFrag through setupViewPager
 * and binds the TabLayout to the pager. onResume passes the resume on to both children so they can
 * refresh.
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

import com.obnotra.apps.wepeers.activities.Search_Activity;
import com.obnotra.apps.wepeers.adapters.ViewPageAdapterFrag;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.ArrayList;

public class Frag_Search extends Fragment {

	private boolean checkInProgress = true;
	private Search_Activity parent;
	private ArrayList<ExpertItem> listExperts;
	private ArrayList<QuestionItems> listMeetings;
	private QuestionItems.SkillItem skillItem;

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private Frag_Search_Doctor fragDoctor;
	private Frag_Search_Question fragQuestion;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_frag_search, container, false);
		parent = (Search_Activity) getActivity();

		initWidget(v);

		return v;
	}

	private void initWidget(View v){

		// Both pages are created before the adapter because setupViewPager registers these same
		// instances, and onResume later calls them directly.
		fragDoctor = new Frag_Search_Doctor();
		fragQuestion = new Frag_Search_Question();

		viewPager = (ViewPager) v.findViewById(R.id.tabanim_viewpager);
		tabLayout = (TabLayout) v.findViewById(R.id.tabanim_tabs);

		// tabLayout must already be assigned here, because setupViewPager attaches a listener to
		// it.
		setupViewPager(viewPager);

		tabLayout.setupWithViewPager(viewPager);
		// getTabAt(0) and getTabAt(1) rely on setupWithViewPager having made one tab for each of
		// the two pages added in setupViewPager.
		tabLayout.getTabAt(0).setText("了肤医生");
		tabLayout.getTabAt(1).setText("了肤问诊");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both children are created together in initWidget, so one check covers both. Before
		// onCreateView runs, nothing is passed on.
		if (fragQuestion != null) {
			fragDoctor.onResume();
			fragQuestion.onResume();
		}
	}

	private void setupViewPager(  ViewPager viewPager) {
		final ViewPageAdapterFrag viewPageAdapterFrag = new ViewPageAdapterFrag(getChildFragmentManager(), parent);
		viewPageAdapterFrag.addFrag(fragDoctor, "了肤医生");
		viewPageAdapterFrag.addFrag(fragQuestion, "了肤问诊");
		viewPager.setAdapter(viewPageAdapterFrag);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()){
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
