/*
 * About-us page shown inside ExpertActivity. Building its view hides the host's bottom bar. Both
 * its back button and its become-expert button go through the activity's back handling.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.liaofu.R;

public class Frag_Aboutus extends Fragment{

    private static String LOG_TAG = Frag_Aboutus.class.getSimpleName();
    private EditText edPass;
    public ExpertActivity parent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.frag_aboutus, container, false);
        // The cast requires the host to be ExpertActivity; any other host throws
        // ClassCastException here.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v){
        parent.hidenAndShowBottomBar(false);
        edPass = (EditText) v.findViewById(R.id.edPass);
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        // Does the same as the back button: it only calls onBackPressed.
        v.findViewById(R.id.BtBecomeExpert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });

    }


}
