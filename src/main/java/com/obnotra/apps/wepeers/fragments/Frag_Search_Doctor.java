/*
 * Lists doctor search results in a vertical RecyclerView. It fetches nothing itself and reads the
 * results from the list held by the AppUtil singleton. initWidget sets up the list and row clicks.
 * Each onResume reloads the adapter and shows or hides the no-result text, including the direct
 * calls made by Frag_Search.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.DoctorDetailActivity;
import com.obnotra.apps.wepeers.activities.Search_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterDoctor;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.liaofu.R;

import java.util.List;

public class Frag_Search_Doctor extends Fragment {

	private static final String LOG_TAG = Frag_Search_Doctor.class.getSimpleName();
	private AdapterDoctor adapter;
	private Search_Activity parent;
	private RecyclerView listViewMeeting;
	private List<ExpertItem> expertItems;
	private List<ExpertItem> listMeetings;
	private View topBarView;
	private ProgressDialog pd;
	private Object data;
	private LinearLayoutManager linearLayoutManager;

	private TextView txtNoResult;
	private LinearLayout lnShowNothing;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_frag_search_doctor, container, false);
		parent = (Search_Activity) getActivity();

		initWidget(v);

		return v;
	}

	private void initWidget(View v){
		txtNoResult = (TextView) v.findViewById(R.id.txtNoResult);
		lnShowNothing = (LinearLayout) v.findViewById(R.id.lnShowNothing);

		listViewMeeting = (RecyclerView) v.findViewById(R.id.listViewMeeting);

		linearLayoutManager = new LinearLayoutManager(parent);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listViewMeeting.setLayoutManager(linearLayoutManager);
		listViewMeeting.setHasFixedSize(true);
		// listMeetings is never assigned in this class, so the adapter starts without rows.
		// getData supplies them later through setListItem.
		adapter = new AdapterDoctor(parent, listMeetings);
		listViewMeeting.setAdapter(adapter);

		adapter.setOnItemClickListener(new AdapterDoctor.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int possion) {
				// The expert id goes through the AppUtil singleton, not the Intent, so it is
				// stored before the detail activity starts. The row is read from the adapter's own
				// list so that it matches the position that was clicked.
				AppUtil.getInstance().setIdExpertProfile(adapter.getListExpertRecyclerView().get(possion).getExpId());
				parent.startActivity(new Intent(parent, DoctorDetailActivity.class));
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null until onCreateView has run. The guard matters because Frag_Search
		// calls this method directly, possibly before this view exists.
		if (adapter != null) {
			getData();
		}
	}

	private void getData() {
		adapter.setListItem(AppUtil.getInstance().getListExpertSearchs());
		adapter.notifyDataSetChanged();
		// An empty result list shows txtNoResult, and one or more results hide it.
		if (AppUtil.getInstance().getListExpertSearchs().size() > 0){
			txtNoResult.setVisibility(View.GONE);
		}else {
			txtNoResult.setVisibility(View.VISIBLE);
		}
	}

}
