/*
 * Lets the user write a question with a title, a body and an optional picture, then posts it
 * through an AccountAsync call. A picture comes from the gallery or the camera via Helper_Picture.
 * onActivityResult reads or sets a file path held in the AppUtil singleton, and the static
 * templeImg view shows it as a thumbnail. That stored path is the state shared by the picker
 * results, the full-size preview overlay and the delete dialogs. Saving needs a non-empty title
 * and body; on success, app-wide update flags are set and a completion dialog closes the screen.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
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

public class Activity_Add_Questions extends Activity {

	private static String LOG_TAG = Activity_Add_Questions.class
			.getSimpleName();
	private int height;
	private ImageView formCamera, formLocal, btnDismiss, btnDelete;
	private RelativeLayout pop_show_relative;
	private ImageView ImgView;
	private Helper_Picture helper_Picture;
	public static final int REQUEST_CODE_CAMERA = 8;
	public static final int REQUEST_CODE_SELECT_VIDEO = 3;
	public static final int REQUEST_CODE_LOCAL = 9;
	private EditText edTextEContent, editTextTitle;
	private TextView txtSave;
	private Activity_Add_Questions parent;
	private TextView imgIcon_back;
	public RelativeLayout topBanner;
	/**
	 * Static so that the static setImageViewChoose and setImageView can reach the thumbnail. It
	 * points at the view of the most recently created instance.
	 */
	public static ImageView templeImg;
	public LinearLayout lnImage;
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_add_question);
		parent = this;
		initWiget();
		helper_Picture = new Helper_Picture(parent);

	}

	/**
	 * The edit text only supplies its window token; any view in this window would hide the same
	 * keyboard.
	 */
	public void hideKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// The context check stops an older instance that is destroyed late from clearing a newer
		// instance's thumbnail.
		if (templeImg != null && templeImg.getContext() == this) {
			templeImg = null;
		}
		super.onDestroy();
	}

	/**
	 * Every lookup searches the frag_add_question layout, so this must run after setContentView.
	 * It also wires all click and focus listeners.
	 */
	public void initWiget() {
		topBanner = (RelativeLayout) findViewById(R.id.topBanner);
		editTextTitle = (EditText) findViewById(R.id.edTitle);
		edTextEContent = (EditText) findViewById(R.id.edContent);
		txtSave = (TextView) findViewById(R.id.txtSave);
		templeImg = (ImageView) findViewById(R.id.templeImg);
		lnImage = (LinearLayout) findViewById(R.id.lnImage);

		formLocal = (ImageView) findViewById(R.id.formLocal);
		formCamera = (ImageView) findViewById(R.id.fromCamera);
		imgIcon_back = (TextView) findViewById(R.id.btChatBackPress);
		pop_show_relative = (RelativeLayout) findViewById(R.id.pop_show_relative);
		ImgView = (ImageView) findViewById(R.id.pop_view_pic);
		btnDismiss = (ImageView) findViewById(R.id.pop_dismiss);
		btnDelete = (ImageView) findViewById(R.id.pop_delete);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;

		txtSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("File path: ", AppUtil.getInstance().getPathFile());
				parent.hideKeypad(editTextTitle);
				sendData();
			}
		});

		imgIcon_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.finish();
			}
		});

		formLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper_Picture.selectPicFromLocal(REQUEST_CODE_LOCAL);
			}

		});

		formCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helper_Picture.selectPicFromCamera(REQUEST_CODE_CAMERA);
			}
		});

		imgIcon_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.hideKeypad(editTextTitle);
				if (!editTextTitle.getText().toString().trim().equals("")) {
					showPopupCancelMessage();
				}
				else{
					parent.onBackPressed();
				}
			}
		});

		edTextEContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the body reveals the picture row lnImage, and nothing here hides it
				// again. Losing focus hides the keyboard through the title's window token, which
				// belongs to the same window.
				if (hasFocus) {
					lnImage.setVisibility(View.VISIBLE);
				} else {
					parent.hideKeypad(editTextTitle);
				}
			}
		});

		// Must run after the lookups above, because showPopup attaches listeners to btnDismiss,
		// btnDelete and imgIcon_back. The one it sets on imgIcon_back replaces the handler
		// assigned earlier in this method.
		showPopup();

		templeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decodes the file at the path AppUtil holds right now. If decoding throws, the
				// trace is printed and the overlay stays hidden, because the visibility change is
				// skipped.
				try {
					ImgView.setImageBitmap(FileHelper
							.FileToBitmap(AppUtil.getInstance().getPathFile()));
					pop_show_relative.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * If the trimmed title or body is empty, this only builds the progress dialog and sends
	 * nothing; a title of three spaces, for example, trims to "". pd is replaced on every call.
	 */
	public void sendData() {
		
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCancelable(false);
		final String titleQ = editTextTitle.getText().toString().trim();
		final String contentQ = edTextEContent.getText().toString().trim();
		Log.i(LOG_TAG, titleQ + "--" + contentQ);
		if (!titleQ.equals("") && !contentQ.equals("")) {
			pd.show();
			// Parameters go out in this order: the function name, the session uid and token from
			// AppUtil, then the trimmed title and body.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function",
					"add_question"));
			nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
					.getInstance().getUid()));
			nameValuePairs.add(new BasicNameValuePair("token", AppUtil
					.getInstance().getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("title", titleQ));
			nameValuePairs.add(new BasicNameValuePair("question", contentQ));
			AppUtil.getInstance().setImgNameApi("image");

			AccountAsync ac = new AccountAsync(parent, new Delegate() {

				@Override
				public void onSuccess(String resul) {
					AppUtil.getInstance().setCheckUpdateListQuestions(true);
					AppUtil.getInstance().setCheckDataProfileUpdate(true);
					AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
					Log.i("resul", resul);
					if (resul != null && !resul.equals("")) {
						try {
							new JSONObject(resul);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					pd.dismiss();
					showPopupComplete();
				}

				@Override
				public void onFail(String resul) {
					Log.e("resul", resul);
					if (resul != null && !resul.equals("")) {
						try {
							new JSONObject(resul);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					pd.dismiss();
				}
			}, nameValuePairs);

			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
		}
	}

	/**
	 * Forces the thumbnail visible, then decodes the file. A decode failure prints the trace and
	 * leaves the previous bitmap showing.
	 */
	public static void setImageViewChoose(File file) {
		Log.i("file name :", file.getPath());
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

	/**
	 * Only the empty string hides the thumbnail; any other path leaves both visibility and bitmap
	 * unchanged.
	 */
	public static void setImageView(String path) {
		if (path.equals("")) {
			templeImg.setVisibility(View.GONE);
		}
	}

	public void showPopup() {
		btnDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pop_show_relative.setVisibility(View.GONE);
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(parent);
				final AlertDialog alertDialog = builder.create();
				LayoutInflater inflater = parent.getLayoutInflater();
				// show() comes before setContentView because AlertDialog installs its own layout
				// when first shown, which would replace content set earlier. findViewById then
				// searches the inflated dialog_del.
				alertDialog.show();
				alertDialog.setContentView(inflater.inflate(R.layout.dialog_del,
						null));
				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

							}
						});
				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming removes the picture: the shared path becomes "", the
								// thumbnail is hidden and the overlay closes.
								alertDialog.dismiss();
								AppUtil.getInstance().setPathFile("");
								setImageView("");
								pop_show_relative.setVisibility(View.GONE);
							}
						});

			}
		});
		// Every back press asks for confirmation with dialog_del, whatever the fields hold.
		// Confirming discards the picture path and hides the thumbnail before onBackPressed;
		// Cancel only closes the dialog.
		imgIcon_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(parent);
				final AlertDialog alertDialog = builder.create();
				LayoutInflater inflater = parent.getLayoutInflater();
				alertDialog.show();
				alertDialog.setContentView(inflater.inflate(R.layout.dialog_del,
						null));
				alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
				alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								AppUtil.getInstance().setPathFile("");
								setImageView("");
								parent.onBackPressed();
							}
						});

			}
		});
	}

	/**
	 * Delete discards the picture path and finishes the activity directly rather than through
	 * onBackPressed. Cancel only closes the dialog.
	 */
	public void showPopupCancelMessage() {
		Builder builder = new AlertDialog.Builder(parent);
		final AlertDialog alertDialog = builder.create();
		LayoutInflater inflater = parent.getLayoutInflater();
		alertDialog.show();
		alertDialog.setContentView(inflater.inflate(R.layout.dialog_del, null));
		alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						AppUtil.getInstance().setPathFile("");
						parent.finish();
					}
				});
		alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
	}

	public void showPopupComplete() {
		Builder builder = new AlertDialog.Builder(parent);
		final AlertDialog alertDialog = builder.create();
		LayoutInflater inflater = parent.getLayoutInflater();
		alertDialog.show();
		// Non-cancelable, so the back key and outside taps cannot close it. dlBtShow is the only
		// way out, and it finishes the activity.
		alertDialog.setCancelable(false);
		alertDialog.setContentView(inflater.inflate(R.layout.dialog_upload_complete, null));
		alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						parent.finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			// The thumbnail is only loaded when the camera returned a picture. It is loaded from
			// whatever path AppUtil holds at this point; a cancelled camera clears both.
			if (resultCode == RESULT_OK) {
				setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
			} else {
				AppUtil.getInstance().setPathFile("");
				setImageView("");
			}
			break;		
		case REQUEST_CODE_LOCAL:
			// A null Intent means nothing came back. If sendPic cannot resolve the Uri, it leaves
			// the old path in place, so the thumbnail below is reloaded from whatever AppUtil held
			// before, such as an earlier camera picture.
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPic(selectedImage);
				}
				setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
			}
			break;
		default:
			// Nothing to do here
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Turns a picked Uri into a file path stored in AppUtil. A content Uri is queried for the
	 * MediaStore DATA column; when the resolver returns no cursor, the Uri's own path is used if
	 * that file exists. Either failure shows the cant_find_pictures toast and leaves the stored
	 * path unchanged.
	 */
	private void sendPic(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String cantFindPicturesMessage = getResources().getString(
				R.string.cant_find_pictures);
		if (cursor != null) {
			// Android OS let us navigate through the query result
			String picturePath = null;
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// getColumnIndex returns -1 when the provider has no DATA column, and moveToFirst is
			// false for an empty result; in both cases picturePath stays null.
			if (cursor.moveToFirst() && columnIndex != -1) {
				picturePath = cursor.getString(columnIndex);
			}

			// When something bad happens dealing with Android OS
			// the cursor returns a NULL picturePath
			cursor.close();
			// The literal text "null" is treated as missing, the same as a real null.
			if (picturePath != null && !picturePath.equals("null")) {
				AppUtil.getInstance().setPathFile(picturePath);
			} else {
				Toast toast = Toast.makeText(this, cantFindPicturesMessage,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPicturesMessage,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				AppUtil.getInstance().setPathFile(file.getAbsolutePath());
			}
		}
	}

}
