/*
 * Starts image pickers and the camera for an owning Activity, each tagged with a request code from
 * the constants here, and creates JPEG temp files in a wepeers folder on external storage. Camera
 * capture writes to a file made by createFile and stores that path in the AppUtil singleton. A
 * static URL-to-thumbnail download is also included.
 */
package com.obnotra.apps.wepeers.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.utils.CommonUtils;
import com.liaofu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Helper_Picture {

	/**
	 * Request codes passed to startActivityForResult; the result comes back to the parent Activity
	 * with the same code.
	 */
	public static final int REQUEST_CODE_SELECT_VIDEO = 3;
	
	public static final int REQUEST_CODE_PROFILE_AVATAR_CAMERA = 88;
	public static final int REQUEST_CODE_PROFILE_COVER_CAMERA = 888;
	
	public static final int REQUEST_CODE_PROFILE_AVATAR_LOCAL = 99;
	public static final int REQUEST_CODE_PROFILE_COVER_LOCAL = 999;
		
	
	private Activity parent;
	
	public Helper_Picture(Activity parent) {
		this.parent = parent;
	}
	
	public void selectPicFromLocal(int key) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		parent.startActivityForResult(intent, key);
	}
	

	public void selectPicFromCamera(int key) {
		// Without an SD card a localized toast is shown and no intent is sent.
		if (!CommonUtils.isExitsSdcard()) {
			String st = parent.getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(parent, st, Toast.LENGTH_SHORT).show();
			return;
		}
				
		try {
			// The prefix is the chat user name plus the current milliseconds. Any exception before
			// startActivityForResult stops the camera launch and is only printed.
			String nameFile = DemoApplication.getInstance().getUserName() + System.currentTimeMillis();
			File file = createFile(nameFile);
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			parent.startActivityForResult(getImageByCamera, key);
			// The path is saved right after the intent is sent; the capture result arrives later,
			// after this method returns.
			AppUtil.getInstance().setPathFile(file.getPath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns nameFile followed by a generated number and .jpg inside wepeers; on failure a toast
	 * is shown and null is returned.
	 */
	public File createFile(String nameFile) {
		File image = null;
		File storageDir = null;
		boolean chk = true;
		try {
		storageDir= new File(Environment.getExternalStorageDirectory(),
                "/wepeers/");
		Log.e("Save file in: ",
				"unable to write on the sd card "+ "" +"getExternalStorageDirectory");

        } catch (Exception e) {
			
			chk = false;
			Toast.makeText(parent, "unable to write on the sd card " + 1,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
        }
		try {
			if (chk) {
				// Create a name for the saved image
				try {
					storageDir.mkdirs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				image = File.createTempFile(
						nameFile, /* prefix */
							".jpg", /* suffix */
							storageDir /* directory */
					);
				image.getPath();
			}
		} catch (Exception e) {
			Toast.makeText(parent, "unable to write on the sd card " + "",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return image;
	}

	public static final int CROP_PROM_CAMERA = 100;
	public static final int REQUEST_CODE_ADD_QUESTION_LOCAL = 9;
	public static final int REQUEST_CODE_ADD_QUESTION_CAMERA = 8;
	public static final int REQUEST_CODE_ADD_COMMENT_LOCAL = 10;
	public static final int REQUEST_CODE_ADD_COMMENT_CAMERA = 11;
	
	public static File createFile(String nameFile, Activity context) {
		
		// The prefix is the text after the last dot, or the whole name if there is none.
		// createTempFile needs at least three characters, so a.gz gives prefix gz, throws, and
		// null is returned after a toast. A null name throws NullPointerException to the caller.
		String ext = nameFile.substring(nameFile.lastIndexOf(".") + 1);
		
		File image = null;
		File storageDir = null;
		boolean chk = true;
		try {
		storageDir= new File(Environment.getExternalStorageDirectory(),
                "/wepeers/");
		Log.e("Save file in: ",
				"unable to write on the sd card "+ "" +"getExternalStorageDirectory");

        } catch (Exception e) {
			
			chk = false;
			Toast.makeText(context, "unable to write on the sd card " + 1,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
        }
		try {
			if (chk) {
				// Create a name for the saved image
				try {
					storageDir.mkdirs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				image = File.createTempFile(
						ext, /* prefix */
							".jpg", /* suffix */
							storageDir /* directory */
					);
				image.getPath();
			}
		} catch (Exception e) {
			Toast.makeText(context, "unable to write on the sd card " + "",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Performs the same download as DateHelper.getBitmapFromURL, with 100 by 100 unfiltered
	 * scaling and null on a decode failure or IOException. One finally block closes the stream and
	 * then disconnects.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			System.out.printf("src", src);
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			System.out.printf("Bitmap", "returned");
			if (myBitmap == null) {
				return null;
			}
			return Bitmap.createScaledBitmap(myBitmap, 100, 100, false);

		} catch (IOException e) {
			e.printStackTrace();
			System.out.printf("Exception", e.getMessage());
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
}
