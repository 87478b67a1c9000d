/*
 * Shows the user's profile page and places its menu on the page's own Toolbar. The meeting item,
 * whether it is selected through the toolbar or through the options menu, goes to
 * onOptionsItemSelected, which opens Meeting_Activity.
 */
package com.obnotra.apps.wepeers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.liaofu.R;

public class Frag_Profile_Me_New extends Fragment {

    private static String LOG_TAG = Frag_Profile_Me_New.class.getSimpleName();
    public MainActivity parent;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_profile_me,container, false);
        // Set before initView, which uses parent to inflate the toolbar menu.
        parent = (MainActivity) getActivity();
        initView(view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the meeting item is handled here; any other item goes to the default handling.
        if (item.getItemId()==R.id.ic_meeing){
            parent.startActivity(new Intent(parent, Meeting_Activity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void initView(View v){
        toolbar = (Toolbar)v.findViewById(R.id.toolbar);
        // Clearing first keeps the menu from holding its items twice if this view is built again.
        toolbar.getMenu().clear();
        parent.getMenuInflater().inflate(R.menu.menu_profile_me,toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The meeting item is passed to onOptionsItemSelected. Other items return
                // false.
                if (item.getItemId()==R.id.ic_meeing){
                    return onOptionsItemSelected(item);
                }

                return false;
            }
        });
    }
}
