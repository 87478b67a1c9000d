/*
 * Hosts one fragment frame for the become-expert flow, opening with Frag_Become_Expert_Apply under
 * a toolbar whose back arrow calls onBackPressed. changeFrag pushes each replacement onto the back
 * stack, and changeFragNotSaveFrag swaps the top entry instead. The activity exposes its toolbar,
 * toolbar text, progress dialog and a parent self-reference as public fields.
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
import android.widget.TextView;

import com.obnotra.apps.wepeers.fragments.Frag_Become_Expert;
import com.obnotra.apps.wepeers.fragments.Frag_Become_Expert_Apply;
import com.liaofu.R;

public class ActivityBecomeDoctor extends ActionBarActivity{
	private int checkClick;
	private static String LOG_TAG = ActivityBecomeDoctor.class
			.getSimpleName();
	private FragmentManager mFragmenManager;
	public ActivityBecomeDoctor parent;
	public Toolbar toolbar;
	public TextView txtMenuToolbar;
	public ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_application_doctor);
		parent = this;
		
		initWiget();
	}
	public void initWiget(){
		mFragmenManager = getSupportFragmentManager();
		// The first fragment is added only when the frame is empty, so after recreation the
		// restored fragment stays and no second copy is stacked.
		if (mFragmenManager.findFragmentById(R.id.frame) == null) {
			changeFrag(new Frag_Become_Expert_Apply());
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.drawble_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtMenuToolbar = (TextView) findViewById(R.id.txtMenuToolbar);
		checkClick=0;
	}
	
	public void hideKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	/**
	 * The pop is queued before the new transaction and both run in that order, so the top entry is
	 * replaced and the back stack depth stays the same.
	 */
	public void changeFragNotSaveFrag(Fragment frag) {
		mFragmenManager.popBackStack();

		FragmentTransaction ft = mFragmenManager.beginTransaction();
		ft.addToBackStack(null);
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
				R.anim.pop_edit);
		ft.replace(R.id.frame, frag).commit();
	}
	

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, and the check below may then finish the activity.
		super.onBackPressed();
		Fragment frag = getSupportFragmentManager()
				.findFragmentById(R.id.frame);
			
		// Finishes when the back stack is empty or the frame holds one of the two expert screens.
		// Otherwise it stays on the screen that super.onBackPressed returned to.
		if (mFragmenManager.getBackStackEntryCount() == 0
				|| frag instanceof Frag_Become_Expert_Apply || frag instanceof Frag_Become_Expert) {
			// Example: apply screen, then another fragment, gives two entries. Back pops to the
			// apply screen, the check finds Frag_Become_Expert_Apply, and the activity finishes.
			finish();
		}
	}
	
	public void changeFrag(Fragment frag) {
		FragmentTransaction ft = mFragmenManager.beginTransaction();

		// The apply screen appears without animation, while every other fragment uses the custom
		// slide animations; both branches push a back stack entry.
		if (frag instanceof Frag_Become_Expert_Apply) {
			ft.addToBackStack(null);
			ft.replace(R.id.frame, frag).commit();

		} else {
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
					R.anim.pop_edit);
			ft.replace(R.id.frame, frag).commit();
			
		}
	}
}
