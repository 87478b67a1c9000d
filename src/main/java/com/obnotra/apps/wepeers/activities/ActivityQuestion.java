/*
 * Hosts the question screens in one frame. It starts with Frag_List_Comment when the frame is
 * empty, and the toolbar's back icon calls onBackPressed. Fragments swap in through
 * changeFragment, which always adds a back-stack entry, or through changeFragNotSaveFrag, which
 * first pops the top entry so the replaced screen is not kept on the stack.
 */
package com.obnotra.apps.wepeers.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotra.apps.wepeers.fragments.Frag_Content_Meeting;
import com.obnotra.apps.wepeers.fragments.Frag_List_Comment;
import com.liaofu.R;

public class ActivityQuestion extends ActionBarActivity {

    private FragmentManager mFragmenManager;
    /**
     * Holds only the transaction last built by changeFragNotSaveFrag.
     */
    private FragmentTransaction mFragmentTransaction;

    public Toolbar toolbar;
    public TextView menuCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_question);
        initV();
    }

    private void initV() {
        mFragmenManager = getSupportFragmentManager();
        // Only an empty frame gets Frag_List_Comment, so a fragment restored after recreation is
        // not covered by a second copy.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            changeFragment(new Frag_List_Comment());
        }
        menuCenter = (TextView) findViewById(R.id.centerTextToolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_selected);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void hideKeypad(EditText v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the fragment it was given so callers can chain on it. Frag_List_Comment goes in
     * unanimated; every other fragment uses the custom animations. Each call grows the back stack
     * by one.
     */
    public Fragment changeFragment(Fragment frag) {
        FragmentTransaction ft = mFragmenManager.beginTransaction();
        if (frag instanceof Frag_List_Comment) {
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
    public void onBackPressed(){
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Back never pops here. From any fragment other than Frag_List_Comment and
        // Frag_Content_Meeting, it replaces the frame with a new Frag_Content_Meeting and adds
        // another back stack entry. On Frag_List_Comment, Frag_Content_Meeting, or with an empty
        // stack, it finishes.
        if (mFragmenManager.getBackStackEntryCount() > 0 && !(frag instanceof Frag_List_Comment)
                && !(frag instanceof Frag_Content_Meeting)) {
            changeFragment(new Frag_Content_Meeting());
        } else {
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_medicalrecorde, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * popBackStack only enqueues the pop, and it runs before this transaction when pending
     * operations execute. Example: with two entries on the stack, the top one is popped and frag's
     * entry is added, so the depth stays at two. With an empty stack, the pop does nothing and the
     * depth becomes one.
     */
    public void changeFragNotSaveFrag(Fragment frag){
        mFragmenManager.popBackStack();
        mFragmentTransaction = mFragmenManager.beginTransaction();
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
        mFragmentTransaction.replace(R.id.frame, frag).commit();
    }
}
