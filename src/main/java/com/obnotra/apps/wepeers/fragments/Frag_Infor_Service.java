/*
 * Shows details of the service stored in AppUtil as the clicked one. On view creation it passes
 * false to the ExpertActivity bottom-bar toggle, wires the top back arrow to the activity's back
 * handling, and fills the intro, title and job-title texts from that service.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.liaofu.R;

public class Frag_Infor_Service extends Fragment {

    private static String LOG_TAG = Frag_Infor_Service.class.getSimpleName();

    private ImageView               imgBackPressTop;

    public  ExpertActivity          parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_infor_service,container,false);
        // Must be assigned before initWiget, which calls the activity at once; a host of any other
        // type throws ClassCastException.
        parent = (ExpertActivity)getActivity();
        initWiget(view);

        return view;
    }

    public void initWiget(View v){
        parent.hidenAndShowBottomBar(false);
        imgBackPressTop    = (ImageView) v.findViewById(R.id.btChatBackPress);

        imgBackPressTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                parent.onBackPressed();
            }
        });

        // title service
        TextView serviceIntro = (TextView) v.findViewById(R.id.serviceIntro);
        // The clicked service must already be set in AppUtil before this view is built; it is read
        // once for each of the three texts.
        serviceIntro.setText(AppUtil.getInstance().getServiceInforClicked().getServiceDescription());

        TextView serviceTitle = (TextView) v.findViewById(R.id.serviceTitle);
        serviceTitle.setText(AppUtil.getInstance().getServiceInforClicked().getServiceTitle());

        TextView jobTitle = (TextView) v.findViewById(R.id.jobTitle);
        jobTitle.setText(AppUtil.getInstance().getServiceInforClicked().getJobTitle());

    }
}
