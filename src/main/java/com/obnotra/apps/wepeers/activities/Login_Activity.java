/*
 * Hosts the login flow in one frame container, starting with Frag_Login and swapping in other
 * fragments through changeFragment. It also offers keyboard show and hide helpers for its
 * fragments. The back key either pops the back stack or, on the login fragment, applies a
 * press-twice-to-exit check.
 */
package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnotra.apps.wepeers.fragments.Frag_Login;
import com.liaofu.R;

public class Login_Activity extends ActionBarActivity {

    private FrameLayout frame;
    private FragmentManager mFragmenManager;
    private EditText userName;

    public Toolbar toolbar;
    public ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_login);
        // Opens with the keyboard shown and resizes the window around it so the input fields stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initV();
    }

    private void initV() {
        mFragmenManager = getSupportFragmentManager();
        // Adds Frag_Login only when the frame is empty, so after recreation the restored fragment
        // is kept instead of stacking a second login.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            changeFragment(new Frag_Login());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void hideKeypad(EditText editText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyPad(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Replaces the frame content and records it on the back stack. Frag_Login goes in without
     * animation and with a normal commit, which throws if state is already saved. Other fragments
     * use custom animations and commitAllowingStateLoss, so they still switch after
     * onSaveInstanceState, though the change may be lost on restore.
     */
    public Fragment changeFragment(Fragment frag) {
        FragmentTransaction ft = mFragmenManager.beginTransaction();
        if (frag instanceof Frag_Login) {
            ft.addToBackStack(null);
            ft.replace(R.id.frame, frag).commit();
        } else {
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
            ft.replace(R.id.frame, frag).commitAllowingStateLoss();
        }
        return frag;
    }

    /**
     * Time of the last counted back press in milliseconds; 0 means none yet.
     */
    private long lastTimePressed = 0;
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Pops only when something is stacked and the login fragment is not showing, so back never
        // removes Frag_Login from the frame.
        if (mFragmenManager.getBackStackEntryCount() > 0 && !(frag instanceof Frag_Login)) {
            mFragmenManager.popBackStack();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),"Please, press back again to exit",Toast.LENGTH_SHORT);
            toast.show();
            // Two presses within 4000 ms exit. A press at 0 ms and another at 2500 ms finishes,
            // while a second press at 5000 ms only restarts the window from 5000. The toast shows
            // on every press, including the one that exits.
            if (lastTimePressed == 0) {
                lastTimePressed = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - lastTimePressed > 4000) {
                    lastTimePressed = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }
    }

    boolean isOpened = false;
}
