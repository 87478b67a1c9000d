/*
 * Shows question search results in a vertical RecyclerView inside Search_Activity. The results are
 * not fetched here: getData reads AppUtil's getListQuestionsSearchs() into the adapter, once while
 * the views are built and again on every onResume, and toggles the no-result text by the list
 * size. Tapping a row copies that question's id, title and user nick into AppUtil before starting
 * ActivityQuestion.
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

import com.obnotra.apps.wepeers.activities.ActivityQuestion;
import com.obnotra.apps.wepeers.activities.Search_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterQuestions;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.List;

public class Frag_Search_Question extends Fragment {

    private static final String LOG_TAG = Frag_Search_Question.class.getSimpleName();
    private AdapterQuestions adapter;
    private RecyclerView listViewMeeting;
    private LinearLayoutManager linearLayoutManager;
    private List<QuestionItems> listMeetings;
    private boolean checkInProgress = true;
    private QuestionItems.SkillItem skillItem;
    private Search_Activity parent;
    private LinearLayout lnShowNothing;
    private TextView txtNoResult;
    private ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a_frag_search_question, container, false);
        this.parent = (Search_Activity) getActivity();
        initWidget(v);
        return v;
    }

    private void initWidget(View v) {

        txtNoResult = (TextView) v.findViewById(R.id.txtNoResult);
        lnShowNothing = (LinearLayout) v.findViewById(R.id.lnShowNothing);
        listViewMeeting = (RecyclerView) v.findViewById(R.id.listViewMeeting);
        linearLayoutManager = new LinearLayoutManager(parent);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewMeeting.setLayoutManager(linearLayoutManager);
        listViewMeeting.setHasFixedSize(true);

        // The adapter is created before any results are read; getData supplies its list through
        // setListItem.
        adapter = new AdapterQuestions(parent, listMeetings);
        listViewMeeting.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterQuestions.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int possion) {
                // The position indexes the adapter's current list, so the stored values match the
                // tapped row; they are written before startActivity so they are already in AppUtil
                // when ActivityQuestion opens.
                AppUtil.getInstance().setQuestionId(adapter.getListExpertRecyclerView().get(possion).getId());

                AppUtil.getInstance().setTitleQuestion(adapter.getListExpertRecyclerView().get(possion).getTitle());
                AppUtil.getInstance().setNameQuestionsPersion(adapter.getListExpertRecyclerView().get(possion).getUser().getNick());
                parent.startActivity(new Intent(parent, ActivityQuestion.class));
            }
        });
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the refresh if the views were never built; after creation this
        // repeats the load from initWidget and picks up results changed while the fragment was
        // paused.
        if (adapter != null) getData();
    }

    private void getData() {
        adapter.setListItem(AppUtil.getInstance().getListQuestionsSearchs());
        adapter.notifyDataSetChanged();
        // getListQuestionsSearchs() must not return null here, since size() is called on it; an
        // empty list shows the no-result text.
        if (AppUtil.getInstance().getListQuestionsSearchs().size() > 0) {
            txtNoResult.setVisibility(View.GONE);
        } else {
            txtNoResult.setVisibility(View.VISIBLE);
        }
    }

}
