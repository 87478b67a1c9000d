/*
 * Lets the user write a text record, optionally attach one picture from the gallery or the camera,
 * and post the text to the server. The chosen picture's path lives in the AppUtil singleton
 * (getPathFile/setPathFile), and a small preview is shown in the static templeImg. Tapping that
 * preview opens an overlay in the layout where the picture can be viewed or deleted. For the
 * camera, the target path is stored before the camera starts, and onActivityResult then shows that
 * file or clears it. sendData queues an AccountAsync request and, on success, flags the question
 * list for refresh and closes the activity.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

public class Activity_Add_Record extends Activity {

	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;

	/**
	 * Static so that the static setImageViewChoose and setImageView can reach the preview; it
	 * stays null until initWiget has run, and those two methods throw if called before that.
	 */
	public static ImageView templeImg;
	public LinearLayout lnImage;
	public ProgressDialog pd;
	private EditText edTextEContent;
	/**
	 * Always this activity; the anonymous listeners below use it as their Context.
	 */
	private Activity_Add_Record parent;
	private TextView txtSave;
	private ImageView formLocal, formCamera;
	private Helper_Picture helper_Picture;
	private TextView imgIcon_back;
	private static String LOG_TAG = Activity_Add_Record.class.getSimpleName();

	private RelativeLayout topBanner, pop_show_relative;
	private ImageView ImgView, btnDismiss, btnDelete;
	/**
	 * Screen height in pixels, measured in initWiget and used as the height of the PopupWindow
	 * built by showPopup(View).
	 */
	private int height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_add_record);

		parent = this;

		// setup View
		initWiget();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still belongs to this instance, so a newer
		// instance's preview is not wiped.
		if (templeImg != null && templeImg.getContext() == this) {
			templeImg = null;
		}
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, since every field here comes from findViewById on that
	 * layout.
	 */
	public void initWiget()
	{
		this.helper_Picture = new Helper_Picture(parent);
		this.edTextEContent = (EditText) findViewById(R.id.edContent);
		this.txtSave = (TextView) findViewById(R.id.txtSave);

		templeImg = (ImageView) findViewById(R.id.templeImg);
		lnImage = (LinearLayout) findViewById(R.id.lnImage);

		formLocal = (ImageView) findViewById(R.id.formLocal);
		formCamera = (ImageView) findViewById(R.id.fromCamera);
		imgIcon_back = (TextView) findViewById(R.id.btChatBackPress);
		topBanner = (RelativeLayout) findViewById(R.id.topBanner);

		pop_show_relative = (RelativeLayout) findViewById(R.id.pop_show_relative);
		ImgView = (ImageView) findViewById(R.id.pop_view_pic);
		btnDismiss = (ImageView) findViewById(R.id.pop_dismiss);
		btnDelete = (ImageView) findViewById(R.id.pop_delete);
		// Wires the overlay buttons, so it has to come after btnDismiss and btnDelete are
		// assigned.
		showPopup();

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;

		// Click button submit
		txtSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				parent.hideKeypad(edTextEContent);
				// check and send the record
				sendData();
			}
		});

		formLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 10 is the same value that onActivityResult handles as the gallery case, as 11
				// below matches the camera case.
				helper_Picture.selectPicFromLocal(10);
			}
		});

		formCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				helper_Picture.selectPicFromCamera(11);
			}
		});

		edTextEContent.requestFocus();
		edTextEContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					parent.hideKeypad(edTextEContent);
				}
			}
		});

		// show Popup
		templeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The path is read again on every tap, so the overlay shows whatever path was
					// stored last. If decoding throws, the exception is printed and the overlay
					// stays hidden, because setVisibility comes after the decode.
					ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil
							.getInstance().getPathFile()));
					pop_show_relative.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// Action: Click back icon
		imgIcon_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.hideKeypad(edTextEContent);

				if (!edTextEContent.getText().toString().trim().equals("")) {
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
				// show() is called before setContentView so the custom dialog_del layout is
				// installed after the dialog has built its own content; the two buttons are then
				// looked up in that layout.
				final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(parent);
				final android.app.AlertDialog alertDialog = alert.create();
				final LayoutInflater inflaterPopup = parent.getLayoutInflater();

				alertDialog.show();
				alertDialog.setContentView(inflaterPopup.inflate(R.layout.dialog_del, null));

				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Clearing the stored path and hiding the preview together keeps the two
						// in step, so a later send or preview does not refer to the deleted
						// picture.
						AppUtil.getInstance().setPathFile("");
						Activity_Add_Record.setImageView("");
						pop_show_relative.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes 10 and 11 are handled; any other code falls straight through to super.
		switch (requestCode) {
			case 10: // 选择图片
				// resultCode is not checked here; a missing Intent leaves everything unchanged. If
				// sendPic cannot resolve a path, it returns without storing one, and the preview
				// below then decodes whatever path was stored before.
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPic(selectedImage);
					}
					setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
				}
				break;
			case 11: // 捕获图片
				// On success the camera branch shows the file whose path selectPicFromCamera
				// stored before launching the camera. Otherwise that path is cleared.
				if (resultCode == RESULT_OK) {
					setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
				} else {
					AppUtil.getInstance().setPathFile("");
					setImageView("");
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// hide keyboard
	private void hideKeypad(EditText edTextEContent) {
		// The soft keyboard is hidden through the edit field's window token, so it works whichever
		// view currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edTextEContent.getWindowToken(), 0);
	}

	// Pick Local
	public void selectPicFromLocal()
	{
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		parent.startActivityForResult(intent, 10);
	}

	public void selectPicFromCamera() {
		// Without external storage there is nowhere to write the photo, so a toast is shown and
		// the camera is not started.
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(parent, st, Toast.LENGTH_SHORT).show();
			return;
		}

		// The name is used as the prefix for File.createTempFile, which inserts random digits
		// before its own ".jpg" suffix. For example, user "u1" at millis 1000 gives a prefix of
		// "u1" + "1000" + ".jpg", that is "u11000.jpg", and a file such as "u11000.jpg48213.jpg".
		File cameraFile = createFile(DemoApplication.getInstance()
				.getUserName() + System.currentTimeMillis() + ".jpg");
		if (cameraFile == null) {
			return;
		}
		cameraFile.getParentFile().mkdirs();
		parent.startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				11);
		// Setting the path right after startActivityForResult is enough, because the result is
		// delivered later on the main thread, after this method has returned.
		AppUtil.getInstance().setPathFile(cameraFile.getPath());
	}

	// send data on service, api
	public void sendData()
	{
		// A new dialog is created on every call but is shown only when there is text to send.
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCancelable(false);

		// get text
		String contentQ = edTextEContent.getText().toString().trim();

		// check text
		if(contentQ.equals("")) {
			// Text that is empty after trimming is rejected here and no request is made.
			Toast.makeText(parent, "Content is null!", Toast.LENGTH_SHORT).show();

		} else {
			// show Progress
			pd.show();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function", "add_record"));
			nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
					.getInstance().getUid()));
			nameValuePairs.add(new BasicNameValuePair("token", AppUtil
					.getInstance().getAccessToken()));
			// The same trimmed text goes in as both title and record.
			nameValuePairs.add(new BasicNameValuePair("title", contentQ));
			nameValuePairs.add(new BasicNameValuePair("record", contentQ));

			AppUtil.getInstance().setImgNameApi("image");
			AccountAsync ac = new AccountAsync(parent, new Delegate() {
				@Override
				public void onSuccess(String resul) {
					// The response is parsed only to log it, and a JSONException is just printed.
					// Either way the list is flagged and the activity finishes.
					pd.dismiss();// dismiss progress dialog
					if (resul != null && !resul.equals("")) {
						JSONObject jsonOb;
						try {
							jsonOb = new JSONObject(resul);
							Log.v(LOG_TAG, jsonOb.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// flag the question list for refresh
					AppUtil.getInstance().setCheckUpdateListQuestions(true);
					parent.finish();
				}

				@Override
				public void onFail(String resul) {
					// On failure the activity stays open so the user can try again. A body without
					// a "msg" field throws a JSONException, which is printed, and no toast is
					// shown.
					pd.dismiss();// dismiss progress dialog
					if (resul != null && !resul.equals("")) {
						JSONObject jsonOb;
						try {
							jsonOb = new JSONObject(resul);
							String msg = jsonOb.getString("msg");

							Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, nameValuePairs);

			// The request is pushed onto the app's stack before startCallApi is called, in that
			// order.
			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
		}
	}

	/**
	 * Returns a new temp file in a "wepeers" folder under the external storage root, or null after
	 * a toast when the folder or the file cannot be made; selectPicFromCamera stops on null. chk
	 * becomes false only if building the directory File itself throws.
	 */
	public File createFile(String nameFile) {
		File storageDir = null;
		boolean chk = true;
		File image = null;
		try {
			storageDir = new File(Environment.getExternalStorageDirectory(), "/wepeers/");
			Log.e("Save file in: ",	"unable to write on the sd card getExternalStorageDirectory");
		} catch (Exception ex1) {
			try {
				chk = false;
				Toast.makeText(parent, "unable to write on the sd card 1", Toast.LENGTH_SHORT).show();
				ex1.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(parent, "unable to write on the sd card ", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return image;
			}
		}

		try {
			if (chk) {
				try {
					storageDir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
				image = File.createTempFile(nameFile, ".jpg", storageDir);
				String mCurrentPhotoPath = image.getPath();
			}

		} catch (Exception e) {
			Toast.makeText(parent, "unable to write on the sd card ",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return image;
		}
		return image;
	}

	//show image
	public static void setImageViewChoose(File file) {
		// Throws a NullPointerException if templeImg is null or file is null.
		Log.i("file name :", file.getPath());

		// Add Img
		if (templeImg.getVisibility() == View.GONE
				|| templeImg.getVisibility() == View.INVISIBLE) {
			templeImg.setVisibility(View.VISIBLE);
		}
		try {
			templeImg.setImageBitmap(FileHelper.FileToBitmap(file.getPath()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setImageView(String strnamefile) {
		// Only the empty string hides the preview; any other value does nothing, and null throws a
		// NullPointerException on equals.
		if (strnamefile.equals("")) {
			templeImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a separate full-width PopupWindow at screen height, centred in bt's window, with the
	 * same view and delete actions as the in-layout overlay. Its local views shadow the fields of
	 * the same name.
	 */
	public void showPopup(View bt) {
		LayoutInflater layoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup, null);
		final PopupWindow popupWindow = new PopupWindow(
				popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				height);

		final ImageView ImgView = (ImageView) popupView.findViewById(R.id.pop_view_pic);
		ImageView btnDismiss = (ImageView) popupView.findViewById(R.id.pop_dismiss);
		ImageView btnDelete = (ImageView) popupView.findViewById(R.id.pop_delete);

		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		btnDelete.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(parent);
				final android.app.AlertDialog alertDialog = alert.create();
				final LayoutInflater inflaterPopup = parent.getLayoutInflater();

				alertDialog.show();
				alertDialog.setContentView(inflaterPopup.inflate(R.layout.dialog_del, null));

				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				// Same delete flow as the overlay in showPopup(), except that it dismisses this
				// PopupWindow instead of hiding pop_show_relative.
				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						AppUtil.getInstance().setPathFile("");
						Activity_Add_Record.setImageView("");
						popupWindow.dismiss();
					}
				});
			}
		});

		try {
			ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil.getInstance().getPathFile()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reuses the delete dialog layout as a discard prompt: confirming clears the stored path and
	 * closes the activity, and cancel only closes the dialog.
	 */
	public void showPopupCancelMessage() {
		final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(parent);
		final android.app.AlertDialog alertDialog = alert.create();
		final LayoutInflater inflaterPopup = parent.getLayoutInflater();

		alertDialog.show();
		alertDialog.setContentView(inflaterPopup.inflate(R.layout.dialog_del, null));

		alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AppUtil.getInstance().setPathFile("");
				parent.finish();
			}
		});

		alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Its single button closes both the dialog and the activity.
	 */
	public void showPopupComplete() {
		final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(parent);
		final android.app.AlertDialog alertDialog = alert.create();
		final LayoutInflater inflaterPopup = parent.getLayoutInflater();

		alertDialog.show();
		alertDialog.setContentView(inflaterPopup.inflate(R.layout.dialog_upload_complete, null));

		alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				parent.finish();
			}
		});
	}
	
	/**
	 * Store the path of a picture picked from local storage
	 * 
	 * @param selectedImage
	 */
	private void sendPic(Uri selectedImage) {
		// All columns are requested, but only "_data" from the first row is read; a missing column
		// or an empty cursor gives null.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String st8 = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.moveToFirst() && columnIndex >= 0
					? cursor.getString(columnIndex) : null;
			cursor.close();
			cursor = null;

			// The literal string "null" is treated the same as a missing path, and the toast is
			// centred on screen.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// 保存图片路径
			AppUtil.getInstance().setPathFile(picturePath);
		} else {
			// When the resolver gives no cursor, the URI's path is taken as a plain file path, and
			// it is kept only if that file exists.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			// 保存图片路径
			AppUtil.getInstance().setPathFile(file.getAbsolutePath());
		}

	}

}
