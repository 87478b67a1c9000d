/*
 * Lets the user write a comment, optionally attach one image from the gallery or camera, and post
 * it. The chosen file path is kept in AppUtil's shared path field, which onActivityResult reads to
 * fill the static templeImg preview. Tapping the preview opens an in-layout overlay where the
 * image can be viewed or deleted. sendData posts the comment through an AccountAsync task pushed
 * on AppUtil's stack, then flags the question list for refresh and closes. templeImg is static so
 * the static image helpers can reach it, and onDestroy releases it only when it still belongs to
 * this instance.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.utils.CommonUtils;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.FileHelper;
import com.obnotra.apps.wepeers.common.Helper_Picture;
import com.liaofu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Add_Comment extends Activity {
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19; 
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	/**
	 * Assigned in initWiget and read by the static helpers setImageViewChoose and setImageView, so
	 * these work only while an instance has set it.
	 */
	public static ImageView templeImg; 
	private Activity_Add_Comment parent;
	private Helper_Picture helper_Picture;
	private  EditText edTextEContent;
	private  EditText editTextTitle;
	private TextView txtSave;
	private ImageView formLocal;
	private ImageView formCamera;
	private TextView imgIcon_back;
	private static String LOG_TAG = Activity_Add_Comment.class.getSimpleName();
	/**
	 * Screen height in pixels, used as the PopupWindow height in showPopup(View).
	 */
	private int height;
	private RelativeLayout pop_show_relative;
	private ImageView ImgView;
	private ImageView btnDismiss ;
	private ImageView btnDelete;
	public LinearLayout lnImage;

	public ProgressDialog pd;
	private RelativeLayout topBanner;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frag_add_comment);
		parent = this;
		initWiget();
	}

	@Override
	protected void onDestroy() {
		// The context check keeps this instance from clearing a view that a newer instance already
		// stored, for example when the new onCreate runs before the old onDestroy.
		if (templeImg != null && templeImg.getContext() == this) {
			templeImg = null;
		}
		super.onDestroy();
	}

	public void initWiget(){
		helper_Picture = new Helper_Picture(parent);
		editTextTitle = (EditText) findViewById(R.id.edTitle);
		edTextEContent = (EditText) findViewById(R.id.edContent);
		txtSave = (TextView) findViewById(R.id.txtSave);
		templeImg = (ImageView) findViewById(R.id.templeImg);
		lnImage = (LinearLayout) findViewById(R.id.lnImage);
		formLocal = (ImageView) findViewById(R.id.formLocal);
		formCamera = (ImageView) findViewById(R.id.fromCamera);
		imgIcon_back = (TextView) findViewById(R.id.btChatBackPress);
		topBanner = (RelativeLayout)findViewById(R.id.topBanner);

		pop_show_relative = (RelativeLayout)findViewById(R.id.pop_show_relative);
		ImgView = (ImageView) findViewById(R.id.pop_view_pic);
		btnDismiss = (ImageView) findViewById(R.id.pop_dismiss);
		btnDelete = (ImageView) findViewById(R.id.pop_delete);
		// Only wires the overlay's dismiss and delete buttons; the overlay becomes visible when
		// the preview is tapped.
		showPopup();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		txtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideKeypad(edTextEContent);
				sendData();
			}
		});

		// Focus is then requested on the content field, and that later request is the one that
		// holds.
		editTextTitle.requestFocus();
		// The hint shows AppUtil's reply-to value instead of fixed text.
		editTextTitle.setHint(AppUtil.getInstance().getReplyTo());
		formLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These Helper_Picture request codes must match the cases in onActivityResult, or
				// the result will not reach the preview.
				helper_Picture.selectPicFromLocal(Helper_Picture.REQUEST_CODE_ADD_COMMENT_LOCAL);
			}
		});
		formCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper_Picture.selectPicFromCamera(Helper_Picture.REQUEST_CODE_ADD_COMMENT_CAMERA);
			}
		});

		edTextEContent.requestFocus();
		edTextEContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					parent.hideKeypad(edTextEContent);
				}
			}
		});

		/*
		 * Show the chosen image in the preview
		 */
		templeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Decodes from the shared path on each tap, so the overlay shows the current
					// choice. If decoding throws, setVisibility is skipped and the overlay stays
					// hidden.
					ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil.getInstance().getPathFile()));
					pop_show_relative.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		imgIcon_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.hideKeypad(edTextEContent);
				if (edTextEContent.getText().toString().trim().equals("")) {
					parent.onBackPressed();
				} else {
					parent.onBackPressed();
				}
			}
		});
	}

	public void showPopup() {
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_show_relative.setVisibility(View.GONE);
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before its content view is set, and its buttons can be
				// looked up only after the dialog_del layout is in place.
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final AlertDialog alertDialog = builder.create();
				final LayoutInflater inflater = parent.getLayoutInflater();
				alertDialog.show();
				alertDialog.setContentView(inflater.inflate(R.layout.dialog_del, null));
				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Deleting clears the shared path to "" and hides the preview, leaving the
						// same state as a cancelled camera.
						AppUtil.getInstance().setPathFile("");
						setImageView("");
						pop_show_relative.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	///////////////////////////Get Image from Gallery or Camera////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 10 needs a returned URI; case 11 reloads the path stored before the camera started,
		// or clears it when the camera was cancelled.
		switch (requestCode) {
			case Helper_Picture.REQUEST_CODE_ADD_COMMENT_LOCAL:

				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPic(selectedImage);
					}
					// The path is not cleared before sendPic. If sendPic finds nothing, the
					// earlier path, possibly "", is loaded again, and a decode failure is caught
					// inside setImageViewChoose.
					setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
				}
				break;
			case Helper_Picture.REQUEST_CODE_ADD_COMMENT_CAMERA:
				if (resultCode == RESULT_OK) {
					setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
				} else {
					// A cancelled or failed capture drops the stored camera path and hides the
					// preview.
					AppUtil.getInstance().setPathFile("");
					setImageView("");
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	*	Hide keyboard
	*/
	private void hideKeypad(EditText edTextEContent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edTextEContent.getWindowToken(), 0);
	}

	/*
	 *	Select photo from local
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image content picker is used; from 19 on, the media store images
		// URI is picked from. Both results arrive under the same request code.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		parent.startActivityForResult(intent, Helper_Picture.REQUEST_CODE_ADD_COMMENT_LOCAL);
	}

	/*
	 *	Select photo from camera
	 */
	public void selectPicFromCamera() {
		// Without external storage a toast is shown and no capture starts.
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(parent, st, Toast.LENGTH_SHORT).show();
			return;
		}

		// The name becomes the prefix for createTempFile, which adds random digits and ".jpg". For
		// example "ann1700.jpg" becomes a file like "ann1700.jpg123.jpg".
		File cameraFile = createFile(DemoApplication.getInstance().getUserName()
  				+ System.currentTimeMillis() + ".jpg");
		if (cameraFile == null) {
			return;
		}
  		// Makes sure the directory exists even if createFile's mkdirs did not create it.
  		cameraFile.getParentFile().mkdirs();
		parent.startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile)),
				Helper_Picture.REQUEST_CODE_ADD_COMMENT_CAMERA);

		// Remember where the camera writes the photo
		AppUtil.getInstance().setPathFile(cameraFile.getPath());
	}


	public void sendData() {
		// A new non-cancelable dialog is made on each call, so the user waits until the request
		// finishes.
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCancelable(false);
		String titleQ = editTextTitle.getText().toString().trim();
		String contentQ = edTextEContent.getText().toString().trim();
		// Content that is blank after trimming does nothing: no dialog and no request.
		if (!contentQ.equals("")) {
			pd.show();
			// Sends the function name, the user id and token, the question and comment ids kept in
			// AppUtil, and the trimmed comment text.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function", "add_comment"));
			nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
			nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("question_id", AppUtil.getInstance().getQuestionId()));
			nameValuePairs.add(new BasicNameValuePair("comment_id", AppUtil.getInstance().getIdCommentForAddComment()));
			nameValuePairs.add(new BasicNameValuePair("comment", contentQ));
			AppUtil.getInstance().setImgNameApi("image");

			AccountAsync ac = new AccountAsync(parent, new Delegate() {
				@Override
				public void onSuccess(String resul) {
					pd.dismiss();
					// The success body is only logged. Any success, even an empty one, sets the
					// refresh flag and closes the screen.
					if (resul != null && !resul.equals("")) {

						try {

							JSONObject jsonOb = new JSONObject(resul);
							Log.v(LOG_TAG, jsonOb.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					AppUtil.getInstance().setCheckUpdateListQuestions(true);
					parent.finish();
				}

				@Override
				public void onFail(String resul) {
					pd.dismiss();
					// The server's "msg" field is shown and the screen stays open. An unparsable
					// body is only printed.
					if (resul != null && !resul.equals("")) {

						try {
							JSONObject jsonOb = new JSONObject(resul);
							Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, nameValuePairs);
			// The task is pushed onto the stack AppUtil keeps for this activity, and then
			// startCallApi is called.
			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
		}
	}

	public File createFile(String nameFile) {
		File dir = null, image = null;
		
		boolean chk = true;
		try {
			// Targets a "wepeers" folder under the external storage root; File handles the extra
			// slashes.
			dir = new File( Environment.getExternalStorageDirectory(), "/wepeers/");
			Log.e("Save file in: ", "unable to write on the sd card getExternalStorageDirectory");
		} catch (Exception e) {
			try {
				// If building the directory throws, chk turns false, creation is skipped and null
				// is returned.
				chk = false;
				Toast.makeText(parent,"unable to write on the sd card 1",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Exception e2) {
				Toast.makeText(parent,"unable to write on the sd card ",Toast.LENGTH_SHORT).show();
				e2.printStackTrace();
				return image;
			}
		}
		try {
			if (chk) {
				try {
					dir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// createTempFile needs a prefix of at least three characters. It throws when the
				// directory cannot be written, and that case is caught below and returns null.
				image = File.createTempFile(
						nameFile,  /* prefix */
						".jpg",         /* suffix */
						dir      /* directory */
				);
				String mCurrentPhotoPath = image.getPath();
			}
		} catch (Exception e) {
			Toast.makeText(parent,"unable to write on the sd card ",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return image;
		}
		return image;
	}

	/**
	 * Reveals the preview if it is hidden, then decodes the file into it. A decode failure is
	 * caught, so the preview can stay visible with its old image.
	 */
	public static void setImageViewChoose(File file) {
		Log.i("file name :", file.getPath());

		if (Activity_Add_Comment.templeImg.getVisibility() == View.GONE ||
				Activity_Add_Comment.templeImg.getVisibility() == View.INVISIBLE) {
			Activity_Add_Comment.templeImg.setVisibility(View.VISIBLE);
		}
		try {
			templeImg.setImageBitmap(FileHelper.FileToBitmap(file.getPath()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the empty string hides the preview; any other path leaves it as it is.
	 */
	public static void setImageView(String path) {
		if (path.equals("")) {
			templeImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a separate PopupWindow, full width and screen height, with its own view and buttons.
	 * Its delete button clears the path and hides the preview the same way the in-layout overlay
	 * does.
	 */
	public void showPopup(View bt) {
		LayoutInflater layoutInflater
				= (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,height);
		ImageView ImgView = (ImageView) popupView.findViewById(R.id.pop_view_pic);
		ImageView btnDismiss = (ImageView) popupView.findViewById(R.id.pop_dismiss);
		ImageView btnDelete = (ImageView) popupView.findViewById(R.id.pop_delete);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final AlertDialog alertDialog = builder.create();
				final LayoutInflater inflater = parent.getLayoutInflater();
				alertDialog.show();
				alertDialog.setContentView(inflater.inflate(R.layout.dialog_del, null));
				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						AppUtil.getInstance().setPathFile("");
						setImageView("");
						popupWindow.dismiss();
					}
				});
			}
		});
		try {
			ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil.getInstance().getPathFile()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The anchor view supplies the window token, so it must already be attached when this
		// runs.
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, 0);
	}

	/**
	 * Asks before discarding. The delete button clears the shared path and finishes; cancel only
	 * closes the dialog.
	 */
	public void showPopupCancelMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_del, null));
		alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AppUtil.getInstance().setPathFile("");
				parent.finish();
			}
		});

		alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * A one-button dialog whose button closes both the dialog and the activity.
	 */
	public void showPopupComplete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		final AlertDialog alertDialog = builder.create();
		final LayoutInflater inflater = parent.getLayoutInflater();
		alertDialog.show();
		alertDialog.setContentView(inflater.inflate(R.layout.dialog_upload_complete, null));
		alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				parent.finish();
			}
		});
	}
	
    ///////////////////////////Get Image/////////////////////////////////////////////////////
  	private void sendPic(Uri selectedImage) {
  		// Resolves the picked URI to a file path as Activity_Add_Book's sendPic does, trying the
  		// media store DATA column first and falling back to the URI's own path when there is no
  		// cursor.
  		Cursor cursor = getContentResolver().query(selectedImage, null,
  				null, null, null);
  		String cantFindPictures = getResources().getString(
  				R.string.cant_find_pictures);
  		if (cursor != null) {
  			String picturePath = null;
  			if (cursor.moveToFirst()) {
  				int columnIndex = cursor
  						.getColumnIndex(MediaStore.Images.Media.DATA);
  				// Checking for -1 avoids calling getString with a missing column; picturePath then
  				// stays null and counts as not found.
  				if (columnIndex != -1) {
  					picturePath = cursor.getString(columnIndex);
  				}
  			}
  			cursor.close();
  			if (picturePath == null || picturePath.equals("null")) {
  				Toast toast = Toast.makeText(this, cantFindPictures,
  						Toast.LENGTH_SHORT);
  				toast.setGravity(Gravity.CENTER, 0, 0);
  				toast.show();
  			} else {
  				AppUtil.getInstance().setPathFile(picturePath);
  			}
  		}  else { 
   			File file = new File(selectedImage.getPath());
  			
  			if (!file.exists()) {
  				Toast toast = Toast.makeText(this, cantFindPictures,
  						Toast.LENGTH_SHORT);
  				toast.setGravity(Gravity.CENTER, 0, 0);
  				toast.show();
  			} else {
  				AppUtil.getInstance().setPathFile(file.getAbsolutePath());
  			}
  		}
  	}
  	////////////////////////////////End Get Image//////////////////////////////////////////////////// 
}
