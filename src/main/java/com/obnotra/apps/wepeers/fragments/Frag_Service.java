/*
 * Service screen inside ExpertActivity with a back arrow and a two-segment toggle. The back arrow
 * asks the activity to switch to a Frag_ListExpert, while each segment only restyles the pair: the
 * tapped side gets its border_left or border_right drawable with white text, and the other side
 * gets the underscore-suffixed drawable with the bg_expert color. No data is loaded by either
 * segment.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterListExpert;
import com.liaofu.R;

public class Frag_Service extends Fragment{

    private static String LOG_TAG = Frag_Service.class.getSimpleName();
    public ExpertActivity parent;
    private ListView listView;
    private AdapterListExpert adapter;
    private TextView mTxtLText,mTxtRText;
    private ImageView mTxtBackPress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_service, container,false);
        initWiget(view);
        return view;
    }

    public void initWiget(View v){
        // parent is assigned here rather than in onCreateView; the back listener reads it only
        // when tapped.
        parent = (ExpertActivity) getActivity();
        mTxtBackPress = (ImageView) v.findViewById(R.id.txtBackPress);
        mTxtLText = (TextView) v. findViewById(R.id.txtLText);
        mTxtRText = (TextView) v. findViewById(R.id.txtRText);

        mTxtBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Frag_ListExpert instance is passed on each tap.
                parent.changeFrag(new Frag_ListExpert(), false);
            }
        });

        mTxtLText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colors and drawables come from the fragment's getResources(), which needs the
                // fragment to still be attached when the tap arrives.
                mTxtLText.setBackground(getResources().getDrawable(R.drawable.border_left));
                mTxtLText.setTextColor(getResources().getColor(R.color.txt_white));
                mTxtRText.setBackground(getResources().getDrawable(R.drawable.border_right_));
                mTxtRText.setTextColor(getResources().getColor(R.color.bg_expert));


            }
        });

        mTxtRText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left segment; nothing records which side is selected, so the
                // styling alone carries that state.
                mTxtRText.setBackground(getResources().getDrawable(R.drawable.border_right));
                mTxtRText.setTextColor(getResources().getColor(R.color.txt_white));
                mTxtLText.setBackground(getResources().getDrawable(R.drawable.border_left_));
                mTxtLText.setTextColor(getResources().getColor(R.color.bg_expert));
            }
        });
    }

}
