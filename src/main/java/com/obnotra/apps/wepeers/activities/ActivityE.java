/*
 * A demo screen with a Switch whose on and off labels are restyled in code, and a view that reacts
 * to horizontal swipes by animating two text labels. onCreate styles the switch labels first, then
 * attaches the swipe listener through switcherView. togglestatehandler shows a toast for the
 * switch's current state.
 */
package com.obnotra.apps.wepeers.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.obnotra.apps.wepeers.viewhelper.OnSwipeTouchListener;
import com.liaofu.R;

@SuppressLint("NewApi")
public class ActivityE extends Activity{
	/**
	 * Set to the activity itself when the object is built and used as the Context for the toggle
	 * toasts.
	 */
	private Context context = this;
	Switch switchbtn;

	private Button button1;
	private View myFirstView;
	private View mySecondView;
	private ViewSwitcher viewSwitcher;
	private TextView textLeft;
	private TextView textRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_view);
		
		
		switchbtn = (Switch) findViewById(R.id.swtch);
		// switchbtn must be assigned before this call, because applyStyle writes the styled labels
		// back into that field.
		applyStyle(switchbtn.getTextOn(), switchbtn.getTextOff());
		
		
		switcherView();
		
	}


	/**
	 * Each label gets bold and a color over its full length, from 0 to length(). For example, a
	 * label "ON" of length 2 is spanned over 0 to 2. The on text is green and the off text is red.
	 */
	public void applyStyle(CharSequence switchTxtOn, CharSequence switchTxtOff) {
		Spannable styleText = new SpannableString(switchTxtOn);
		StyleSpan style = new StyleSpan(Typeface.BOLD);
		styleText.setSpan(style, 0, switchTxtOn.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		styleText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, switchTxtOn.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		switchbtn.setTextOn(styleText);
		
		Spannable styleText1 = new SpannableString(switchTxtOff);
		styleText1.setSpan(style, 0, switchTxtOff.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		styleText1.setSpan(new ForegroundColorSpan(Color.RED), 0, switchTxtOff.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		switchbtn.setTextOff(styleText1);
		
		
	}

	/**
	 * The local switchbtn shadows the field and reads the state of the view that was clicked, so
	 * this handler only works when attached to a Switch.
	 */
	public void togglestatehandler(View v) {
		Switch switchbtn = (Switch) v;
		boolean isChecked = switchbtn.isChecked();
		if (isChecked) {
			Toast.makeText(context, "STARTED......", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "STOPPED......", Toast.LENGTH_SHORT).show();
		}
	}
	public void switcherView(){
		myFirstView = (View) findViewById(R.id.view1);
		textLeft = (TextView) findViewById(R.id.txtLeft);
		textRight = (TextView) findViewById(R.id.txtRight);

		// The callbacks use textLeft and textRight, which is why both are looked up before the
		// listener is attached to view1.
		myFirstView.setOnTouchListener(new OnSwipeTouchListener(ActivityE.this) {
			
			

			// A right swipe plays slide_in_from_right on textLeft, hiding textLeft when the
			// animation starts and showing textRight when it ends.
			public void onSwipeRight() {
				Toast.makeText(ActivityE.this, "Right",
						Toast.LENGTH_SHORT).show();

				final Animation animation = AnimationUtils.loadAnimation(ActivityE.this,
						R.anim.slide_in_from_right);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						textLeft.setVisibility(View.INVISIBLE);
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						textRight.setVisibility(View.VISIBLE);
					}
				});
				textLeft.startAnimation(animation);
				return;
			}

			// The mirror of onSwipeRight: slide_in_from_left plays on textRight, which is hidden
			// at the start, and textLeft is shown at the end.
			public void onSwipeLeft() {
				Toast.makeText(ActivityE.this, "Left",
						Toast.LENGTH_SHORT).show();

				final Animation animation = AnimationUtils.loadAnimation(ActivityE.this,
						R.anim.slide_in_from_left);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						textRight.setVisibility(View.INVISIBLE);
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						textLeft.setVisibility(View.VISIBLE);
					}
				});
				textRight.startAnimation(animation);
				return;
			}

			// Vertical swipes are ignored.
			public void onSwipeUp() {
			}

			public void onSwipeDown() {
			}

		});
	}
}
