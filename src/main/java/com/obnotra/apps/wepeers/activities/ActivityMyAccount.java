/*
 * Hosts the account screens in a single frame. initWiget puts Frag_My_Account in the frame when it
 * is empty and makes the toolbar's back icon call onBackPressed. Other fragments come in through
 * changeFrag, which replaces the frame and records a back-stack entry, and onBackPressed decides
 * between popping and finishing.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotra.apps.wepeers.fragments.Frag_My_Account;
import com.liaofu.R;

public class ActivityMyAccount extends  ActionBarActivity {
    private static String LOG_TAG = ActivityMyAccount.class.getSimpleName();
    public ActivityMyAccount parent;
    private FragmentManager mFragmenManager;

    public Toolbar toolbar;
    public PopupWindow popupWindow;
    public ProgressDialog pd ;
    public TextView midText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_edit_profile);
        parent = this;
        initWiget();
    }

    public void initWiget(){
        mFragmenManager = getSupportFragmentManager();
        midText = (TextView) findViewById(R.id.midText);
        // This check stops a second Frag_My_Account from covering one that was restored when the
        // activity was recreated.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            changeFrag(new Frag_My_Account());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.drawble_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void changeFrag(Fragment frag) {
        FragmentTransaction ft = mFragmenManager.beginTransaction();
        // Frag_My_Account goes in without animation, while every other fragment uses the enter,
        // exit and pop animations. Both paths add a back-stack entry.
        if (frag instanceof Frag_My_Account) {
            ft.addToBackStack(null);
            ft.replace(R.id.frame, frag).commit();
        } else {
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
            ft.replace(R.id.frame, frag).commit();
        }
    }
    /**
     * Hides the soft keyboard using the given field's window token.
     */
    public void hideKeypad(EditText v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    @Override
    public void onBackPressed(){
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (mFragmenManager.getBackStackEntryCount() > 0 && !(frag instanceof Frag_My_Account)) {
            mFragmenManager.popBackStack();
        } else {
            finish();
        }
    }
}
