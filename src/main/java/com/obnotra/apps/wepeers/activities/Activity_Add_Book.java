/*
 * Hosts the add-book screen. On first creation it places Frag_Infor_Add_Book in the frame
 * container and wires a toolbar whose back icon finishes the activity. Gallery and camera results
 * reach that fragment's image preview through AppUtil's shared path field: sendPic fills it from a
 * content URI or a file, and onActivityResult reads it and passes a File to the fragment. A crop
 * flow stores its output path in the same field and, on success, hands off to a profile fragment
 * found in the frameContain container.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.fragments.Frag_Edit_Profile;
import com.obnotra.apps.wepeers.fragments.Frag_Infor_Add_Book;
import com.obnotra.apps.wepeers.fragments.Frag_Profile_Me;
import com.liaofu.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class Activity_Add_Book extends ActionBarActivity {
    /**
     * Set to this in onCreate so anonymous listeners can refer to the activity.
     */
    public Activity_Add_Book parent;
    private FragmentManager mFragmenManager;
    private FragmentTransaction ft;
    /**
     * Log lines are tagged with the fragment's simple class name, not this activity's.
     */
    private static String LOG_TAG = Frag_Infor_Add_Book.class.getSimpleName();
    public ProgressDialog pd;
    public Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = this;

        setContentView(R.layout.a_activity_add_book);
        // initToolbar also assigns mFragmenManager, which onBackPressed reads, so it must run
        // before any back press can arrive.
        initToolbar();
        initWiget();
    }

    public void initToolbar() {
        mFragmenManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the frame's fragment itself, and this check
        // keeps a second form from being added on top of it.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            ft = mFragmenManager.beginTransaction();
            // Adding this first transaction to the back stack gives a count of 1 while the form is
            // shown, which is why onBackPressed finishes at a count of at most 1 instead of
            // popping to an empty frame.
            ft.addToBackStack(null);
            ft.replace(R.id.frame, new Frag_Infor_Add_Book()).commit();
        }
        // Set up the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("我想约见");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // go back
                finish();
            }
        });
    }

    public void initWiget() {
    }

    public void hideKeypad(EditText editText) {
        // Flags 0 closes the soft keyboard attached to the given field's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Finishes only when the back stack holds at most the first entry and the frame still
        // shows Frag_Infor_Add_Book; any other state pops one entry instead.
        if (mFragmenManager.getBackStackEntryCount() <= 1 && frag instanceof Frag_Infor_Add_Book) {
            finish();
        } else {
            // Pops one entry, for example from a count of 2 back to 1, which shows the previous
            // fragment.
            mFragmenManager.popBackStack();
        }
    }

    ///////////////////////////////////Crop image///////////////////////////////
    private void beginCrop(Uri source) {
        // The cache file name is fixed, so each crop overwrites the previous one. Its path is
        // stored in AppUtil right away, before the crop returns.
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frameContain);
        AppUtil.getInstance().setPathFile(destination.getPath());
    }


    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The output URI is read from the returned intent, and its path replaces the one
            // stored when the crop started.
            Uri uri = Crop.getOutput(result);
            AppUtil.getInstance().setPathFile(uri.getPath());

            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frameContain);
            // The fragment in frameContain decides the follow-up: Frag_Profile_Me only logs, while
            // Frag_Edit_Profile logs and then calls sendData.
            if (frag instanceof Frag_Profile_Me) {
                Log.i(LOG_TAG, "Change Profile cover image:" + AppUtil.getInstance().getPathFile());
            } else if (frag instanceof Frag_Edit_Profile) {
                Log.i(LOG_TAG, "Change Profile avatar image:" + AppUtil.getInstance().getPathFile());
                ((Frag_Edit_Profile) frag).sendData();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // The error carried in the result intent is shown. Any other result code, such as a
            // cancel, does nothing.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    ////////////////////////////////End Crop image////////////////////////////////

    ///////////////////////////Get Image/////////////////////////////////////////////////////
    private void sendPic(Uri selectedImage) {
        // A null projection returns all columns; the path is read from the media store DATA
        // column.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        String cantFindPictures = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing row and an absent column (index -1) both give null, which is handled as
            // not found.
            String picturePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AppUtil.getInstance().setPathFile(picturePath);
            }
        } else {
            // Without a cursor the URI's path is tried directly as a file path, as with a file
            // URI.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AppUtil.getInstance().setPathFile(file.getAbsolutePath());
            }
        }
    }


    ////////////////////////////////End Get Image////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases below cast this to Frag_Infor_Add_Book, so the frame is expected to hold that
        // fragment.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        switch (requestCode) {
            // Request code 10 is the gallery pick, which returns the image URI in the intent data.
            case 10:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // Clearing the path first shows whether sendPic found a file. If it found
                    // none, the earlier path is put back, for example "/a.jpg" stays after a
                    // failed pick.
                    String previousPath = AppUtil.getInstance().getPathFile();
                    AppUtil.getInstance().setPathFile(null);
                    if (selectedImage != null) {
                        sendPic(selectedImage);
                    }
                    String pickedPath = AppUtil.getInstance().getPathFile();
                    if (pickedPath != null) {
                        ((Frag_Infor_Add_Book) frag).setImageViewChoose(new File(pickedPath));
                    } else {
                        AppUtil.getInstance().setPathFile(previousPath);
                    }
                }
                break;
            // Camera results carry no URI, so the preview relies on the path stored before the
            // camera was launched; a cancelled camera clears that path.
            case 11:
                if (resultCode == RESULT_OK) {
                    ((Frag_Infor_Add_Book) frag).setImageViewChoose(new File(AppUtil.getInstance().getPathFile()));
                } else {
                    AppUtil.getInstance().setPathFile("");
                }
                break;
            default:
                break;
        }

        // Passing the result on lets the fragment activity forward results of requests that
        // fragments started.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
