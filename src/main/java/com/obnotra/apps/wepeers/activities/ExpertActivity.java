/*
 * Hosts fragments in a frame built in code and swaps them into it on request, with or without a
 * back-stack entry. It also hides the soft keyboard for a fragment's text field.
 */
package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.liaofu.R;

/**
 * Host of the older fragments, which nothing opens any more. It has no bottom bar, so the calls that
 * show, hide or restore it change nothing.
 */
public class ExpertActivity extends ActionBarActivity {
    public IWXAPI api;
    public PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is built in code rather than read from a layout, and it is given the id
        // R.id.frame because every replace in this class targets that id.
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.frame);
        setContentView(frame);
    }

    public void changeFrag(Fragment frag, boolean addToBackStack) {
        if (addToBackStack) {
            // addToBackStack(null) records the replace without a name, so back restores the
            // previous fragment. Without it, the old fragment is dropped for good.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frame, frag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, frag).commit();
        }
    }

    public void changeFragNotSaveFrag(Fragment frag) {
        // The pop and the commit that changeFrag makes are both queued and run in that order, so
        // the new fragment takes the popped entry's place.
        getSupportFragmentManager().popBackStack();
        changeFrag(frag, true);
    }

    public void hideKeypad(EditText editText) {
        // Hiding needs the field's window token; flags 0 hides the keyboard however it was opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void hidenAndShowBottomBar(boolean show) {
    }

    public void restoreBottomBar(int id) {
    }
}
