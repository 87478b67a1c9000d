/*
 * Hosts the meeting screens in one frame, starting from Frag_Content_Meeting and replacing it with
 * other fragments through changeFragment or changeFragNotSaveFrag. Back, from the key or the
 * toolbar arrow, returns to a fresh Frag_Content_Meeting from any other fragment and closes the
 * activity from the main one.
 */
package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotra.apps.wepeers.fragments.Frag_Content_Meeting;
import com.liaofu.R;

public class Meeting_Activity extends ActionBarActivity {

    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmenManager;
    public Toolbar toolbar;
    public TextView menuCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_meeting);
        initV();
    }

    private void initV() {
        mFragmenManager = getSupportFragmentManager();
        // Adds the main fragment only when the frame is empty, so a restored fragment survives
        // recreation.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            changeFragment(new Frag_Content_Meeting());
        }
        menuCenter = (TextView) findViewById(R.id.menuCenter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_selected);
        // The toolbar arrow follows the same rule as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void hideKeypad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Every change goes on the back stack; only fragments other than Frag_Content_Meeting get the
     * custom enter, exit and pop animations.
     */
    public Fragment changeFragment(Fragment frag) {
        FragmentTransaction ft = mFragmenManager.beginTransaction();
        if (frag instanceof Frag_Content_Meeting) {
            ft.addToBackStack(null);
            ft.replace(R.id.frame, frag).commit();
        } else {
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
            ft.replace(R.id.frame, frag).commit();
        }
        return frag;
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Rather than popping, a new Frag_Content_Meeting replaces the current fragment and adds
        // another back stack entry. The next back press then finishes the activity, because the
        // main fragment is showing.
        if (mFragmenManager.getBackStackEntryCount() > 0 && !(frag instanceof Frag_Content_Meeting)) {
            changeFragment(new Frag_Content_Meeting());
        } else {
            finish();

        }
    }


    /**
     * Swaps the current fragment without leaving it to return to. The pop of the top entry is
     * queued before the new transaction, so the back stack keeps the same depth and the new
     * fragment takes the removed entry's place.
     */
    public void changeFragNotSaveFrag(Fragment frag) {
        mFragmenManager.popBackStack();
        mFragmentTransaction = mFragmenManager.beginTransaction();
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
        mFragmentTransaction.replace(R.id.frame, frag).commit();
    }
}
