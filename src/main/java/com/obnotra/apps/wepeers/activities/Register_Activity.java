/*
 * Hosts the registration flow in a single frame and swaps fragments through back-stacked
 * transactions, starting with Frag_Register. Back pops fragments until one entry remains, then
 * needs a second press within 4 seconds to finish.
 */
package com.obnotra.apps.wepeers.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnotra.apps.wepeers.fragments.Frag_Register;
import com.liaofu.R;

public class Register_Activity extends ActionBarActivity {
	private FragmentManager mFragmenManager;
	public ActionBar actionBar;
	public Toolbar toolbar;

	private FrameLayout frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_login);
		initV();

	}

	private void initV() {
		mFragmenManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmenManager.beginTransaction();
		// The first fragment is also put on the back stack, so onBackPressed treats a single
		// entry as the root and runs the exit check there.
		ft.addToBackStack(null);
		ft.replace(R.id.frame, new Frag_Register()).commit();
	}

	public void hideKeypad(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Each swap is put on the back stack with animations, so Back reverses it. The same fragment
	 * is returned to the caller.
	 */
	public Fragment changeFragment(Fragment frag) {
		FragmentTransaction ft = mFragmenManager.beginTransaction();
		ft.addToBackStack(null);
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
		ft.replace(R.id.frame, frag).commit();
		return frag;

	}

	/**
	 * Zero means no root-level back press has been recorded yet; the value is never reset by
	 * fragment changes.
	 */
	private long lastTimePressed = 0;

	@Override
	public void onBackPressed() {
		getSupportFragmentManager().findFragmentById(R.id.frame);
		// Worked case: a first press at time t stores t. A press at t+3000 finishes, since 3000 is
		// at most 4000; a press at t+5000 starts a new window instead. The toast appears on every
		// root-level press, including the one that finishes.
		if (mFragmenManager.getBackStackEntryCount() <= 1) {
			Toast toast = Toast.makeText(getApplicationContext(), "Please, press back again to exit", Toast.LENGTH_SHORT);
			toast.show();
			if (lastTimePressed == 0) {
				lastTimePressed = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - lastTimePressed > 4000) {
					lastTimePressed = System.currentTimeMillis();
				} else
					finish();
			}

		} else

			mFragmenManager.popBackStack();
	}
}
