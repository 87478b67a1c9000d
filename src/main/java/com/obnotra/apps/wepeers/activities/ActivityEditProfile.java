/*
 * Hosts the profile editing fragments in one frame and runs the steps that pick a picture and crop
 * it for them. A picture from the gallery, the camera or the 9162 picker has its file path stored
 * in the AppUtil singleton, and the Crop library is then started. The crop result writes the
 * cropped path back to AppUtil and, when Frag_Edit_Profile is showing, calls its sendData.
 * AppUtil's stored path is the state these steps share, so it must be set before each crop starts.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.Helper_Picture;
import com.obnotra.apps.wepeers.fragments.Frag_Edit_Profile;
import com.obnotra.apps.wepeers.fragments.Frag_Profile_Me;
import com.liaofu.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class ActivityEditProfile extends ActionBarActivity{
	private static String LOG_TAG = ActivityEditProfile.class
			.getSimpleName();
	private FragmentManager mFragmenManager;
	public ActivityEditProfile parent;
	public Toolbar toolbar;
	public TextView rightText,midText;
	public ProgressDialog pd;
	public PopupWindow popupWindow;
	/**
	 * sendPic sets this and onActivityResult reads it right after. It is reset to false before
	 * each gallery result so that an earlier success cannot start a crop.
	 */
	private boolean picResolved;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_edit_profile);
		
		parent=this;
		initWiget();
	}
	public void initWiget(){
		mFragmenManager = getSupportFragmentManager();
		midText=(TextView)findViewById(R.id.midText);
		// Only an empty frame gets the first fragment, so a fragment restored after recreation is
		// not stacked twice.
		if (mFragmenManager.findFragmentById(R.id.frame) == null) {
			changeFrag(new Frag_Edit_Profile());
		}
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.drawble_back);
		rightText =(TextView)findViewById(R.id.rightText);
	}
	
	public void changeFrag(Fragment frag) {
		FragmentTransaction ft = mFragmenManager.beginTransaction();

		// The first edit screen is shown without animation; other fragments slide. Both branches
		// push a back stack entry.
		if (frag instanceof Frag_Edit_Profile) {
			ft.addToBackStack(null);
			ft.replace(R.id.frame, frag).commit();
		} else {
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
					R.anim.pop_edit);
			ft.replace(R.id.frame, frag).commit();
		}
	}
	public void hideKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		Fragment frag = getSupportFragmentManager()
				.findFragmentById(R.id.frame);
		// Example: edit screen, then another fragment, gives two entries, and back pops to the
		// edit screen. On the edit screen itself the activity finishes even though one entry
		// remains.
		if (mFragmenManager.getBackStackEntryCount() > 0
				&& !(frag instanceof Frag_Edit_Profile)) {
			mFragmenManager.popBackStack();
		 } else {
			finish();
		}
			 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment frag;
		// Looked up once before the switch. Case 100 casts it to Frag_Edit_Profile, so that
		// fragment must be the one in the frame.
		frag = getSupportFragmentManager().findFragmentById(R.id.frame);
		switch (requestCode) {
		case 99://lấy ảnh từ gallery
			// The path is resolved through sendPic before cropping. If resolution fails, no crop
			// is started.
			if (data != null) {
				Uri selectedImage = data.getData(); 
				// Process the path of the selected picture
				picResolved = false;
				if (selectedImage != null) {
					sendPic(selectedImage);
				}
				if (!picResolved) {
					break;
				}

				// Source and destination both come from the stored path: the destination is a new
				// file with the same name, created through Helper_Picture.createFile, and the crop
				// is fixed to a 1:1 aspect.
				Crop.of(
						Uri.fromFile(new File(AppUtil.getInstance()
								.getPathFile())),
						Uri.fromFile(Helper_Picture.createFile(new File(
								AppUtil.getInstance().getPathFile()).getName(),
								this))).withAspect(1, 1).start(this);
			}
			break;
		case 88://chụp ảnh
			// This runs only for RESULT_OK and crops the path already stored in AppUtil.
			if (resultCode != RESULT_OK) {
				break;
			}
			Crop.of(
					Uri.fromFile(new File(AppUtil.getInstance()
							.getPathFile())),
					Uri.fromFile(Helper_Picture.createFile(
							new File(AppUtil.getInstance().getPathFile())
									.getName(), this))).withAspect(1, 1)
					.start(this);
			break;
		case 6709://Crop
			// The crop's own request code; the outcome is handled by handleCrop.
			handleCrop(resultCode, data);
			break;
		case 9162://PickImageFromGallery
			
			if (resultCode == RESULT_OK) {
								
					// The picked URI is cropped to a square into the cache file that beginCrop
					// chooses.
					beginCrop(data.getData());
			}
			break;
		case 100://Frag_Edit_Profile
			if(data!=null){
				data.getExtras();
				((Frag_Edit_Profile) frag).sendData();
			}
			break;
		default:
			break;
		}
		// super runs for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only RESULT_OK and Crop.RESULT_ERROR are handled; any other result code, such as a cancel,
	 * does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			AppUtil.getInstance().setPathFile(uri.getPath());
			Fragment frag;
			frag = getSupportFragmentManager().findFragmentById(R.id.frame);
			// For Frag_Profile_Me the new path is only logged; only Frag_Edit_Profile is told
			// through sendData.
			if(frag instanceof Frag_Profile_Me){
				Log.i(LOG_TAG,"Change Profile cover image:"+AppUtil.getInstance().getPathFile());
			}else if(frag instanceof Frag_Edit_Profile){
				Log.i(LOG_TAG,"Change Profile avatar image:"+AppUtil.getInstance().getPathFile());
				((Frag_Edit_Profile) frag).sendData();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void beginCrop(Uri source) {
		// The output name is fixed, so each crop overwrites the previous cropped file in the cache
		// directory.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));

		Crop.of(source, destination).asSquare().start(this);
		getSupportFragmentManager().findFragmentById(R.id.frame);
		// The path is stored as soon as the crop starts, and handleCrop later replaces it with the
		// path that Crop.getOutput reports.
		AppUtil.getInstance().setPathFile(destination.getPath());
	}
	private void sendPic(Uri selectedImage) {

		
		// Queries the content URI with no projection and reads the MediaStore DATA column from the
		// first row.
		Cursor cursor = this.getContentResolver().query(selectedImage, null,
				null, null, null);
		String cantFindMessage = getResources()
				.getString(R.string.cant_find_pictures);
		if (cursor != null) {
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the column is absent, so picturePath stays null
				// and the not-found toast is shown.
				if (columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
			}
			cursor.close();
			
			// The literal text "null" is treated the same as a missing path.
			if (picturePath != null && !picturePath.equals("null")) {
	
				AppUtil.getInstance().setPathFile(picturePath);
				picResolved = true;
			} else {
				Toast customToast = Toast.makeText(this,
						cantFindMessage, Toast.LENGTH_SHORT);
				customToast.setGravity(Gravity.CENTER, 0, 0);
				customToast.show();
			}
		} else {
			// Without a cursor, the URI's path is used directly as a file path, and it is accepted
			// only if that file exists.
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				AppUtil.getInstance().setPathFile(file.getAbsolutePath());
				picResolved = true;
			} else {
				Toast customToast = Toast.makeText(this,
						cantFindMessage, Toast.LENGTH_SHORT);
				customToast.setGravity(Gravity.CENTER, 0, 0);
				customToast.show();
			}
		}
	}
}
