/*
 * Lets the user write a text comment on a record, optionally pick or shoot a picture, and submit
 * the comment through an AccountAsync call. The chosen picture's file path is kept in AppUtil's
 * shared path: gallery and camera results store it there, the thumbnail and preview read it, and
 * the delete actions reset it to an empty string. The thumbnail ImageView is held in a static
 * field so the static helpers setImageViewChoose and setImageView can show or hide it; they need
 * initWiget to have run first. A successful submit raises AppUtil's check-update flag and closes
 * the activity, while a failed one shows the server's message and leaves the screen open.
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

public class Activity_Add_Comment_Record extends Activity {

    /**
     * Tag for the Log.v output of the parsed server reply in sendData.
     */
    private static String LOG_TAG = Activity_Add_Comment_Record.class
            .getSimpleName();
    private RelativeLayout pop_show_relative;
    private RelativeLayout topBanner;
    private ImageView ImgView;
    private ImageView btnDismiss;
    private ImageView btnDelete;
    private EditText edTextEContent;
    private TextView txtSave;
    /**
     * Static so the static image helpers can reach it; onDestroy clears it only when it still
     * belongs to the instance being destroyed.
     */
    public static ImageView templeImg;
    public LinearLayout lnImage;
    private ImageView formLocal;
    private ImageView formCamera;
    private TextView imgIcon_back;
    /**
     * Screen height in pixels, read in initWiget and used as the height of the PopupWindow built
     * by showPopup(View).
     */
    private int height;
    /**
     * Always this activity; used as the Context for dialogs, toasts, helpers and the async call.
     */
    private Activity_Add_Comment_Record parent;
    public ProgressDialog pd;
    /**
     * Record id taken from the "id_record" intent extra and sent as record_id; it is null if the
     * extra is missing.
     */
    private String idMedicalRecord;
    private Helper_Picture helper_Picture;

    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_add_record_comment);
        parent = this;
        // Must be read before initWiget, because sendData later sends this value.
        idMedicalRecord = getIntent().getStringExtra("id_record");
        initWiget();
    }

    @Override
    protected void onDestroy() {
        // The context check keeps a newer instance's thumbnail from being cleared when an older
        // instance is destroyed after it.
        if (templeImg != null && templeImg.getContext() == this) {
            templeImg = null;
        }
        super.onDestroy();
    }

    /**
     * Finds every view, wires the listeners, and records the display height. It must run before
     * any static image helper or showPopup(View) is used, because those read templeImg and height.
     */
    public void initWiget() {
        helper_Picture = new Helper_Picture(parent);
        edTextEContent = (EditText) findViewById(R.id.edContent);
        txtSave = (TextView) findViewById(R.id.txtSave);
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
        // Wires the dismiss and delete buttons of the inline preview overlay; it does not use
        // height, so it can run before the metrics are read.
        showPopup();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(edTextEContent);
                sendData();
            }
        });
        formLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery and camera picks go through Helper_Picture with the add-comment request
                // codes, so the results come back to onActivityResult below.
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
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    parent.hideKeypad(edTextEContent);
                }
            }
        });

        templeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The preview reads whatever path AppUtil holds. If loading fails, the
                    // exception skips the next line, so the overlay stays hidden.
                    ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil.getInstance().getPathFile()));
                    pop_show_relative.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgIcon_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                parent.hideKeypad(edTextEContent);
                String getContentQ = edTextEContent.getText().toString().trim();
                if (getContentQ.equals("")) {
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

                // The dialog is shown before its content is set, and findViewById only finds the
                // buttons once setContentView has run, so the listeners are attached last.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
                final AlertDialog alertDialog = dialogBuilder.create();
                LayoutInflater inflater = parent.getLayoutInflater();

                alertDialog.show();
                alertDialog.setContentView(inflater.inflate(R.layout.dialog_del, null));

                alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();

                                // Clearing the shared path and hiding the thumbnail together makes
                                // later preview taps find no picture.
                                AppUtil.getInstance().setPathFile("");
                                setImageView("");
                                pop_show_relative.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results don't check resultCode. A null intent does nothing, while a non-null
        // intent with no Uri still reloads the thumbnail from the stored path.
        switch (requestCode) {
            case Helper_Picture.REQUEST_CODE_ADD_COMMENT_LOCAL: // gallery
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // sendPic stores the resolved file path in AppUtil before the next line
                        // reads it back; if it can't resolve one, the earlier stored path is used.
                        sendPic(selectedImage);
                    }
                    File MAIN_FILE = new File(AppUtil.getInstance().getPathFile());

                    setImageViewChoose(MAIN_FILE);
                }
                break;
            case Helper_Picture.REQUEST_CODE_ADD_COMMENT_CAMERA: // capture
                // selectPicFromCamera stored the output path before launching the camera, so
                // RESULT_OK means that file should now hold the photo. Any other result clears the
                // path and hides the thumbnail.
                if (resultCode == RESULT_OK) {
                    final File MAIN_FILE1 = new File(AppUtil.getInstance().getPathFile());
                    setImageViewChoose(MAIN_FILE1);
                } else {
                    AppUtil.getInstance().setPathFile("");
                    setImageView("");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideKeypad(EditText input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it works while the EditText is attached to this
        // window; flag 0 hides the keyboard in every case.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * select file
     */
    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        parent.startActivityForResult(intent, Helper_Picture.REQUEST_CODE_ADD_COMMENT_LOCAL);
    }

    /**
     * take a picture
     */
    public void selectPicFromCamera() {
        // Without external storage a toast is shown and nothing is launched, so the stored path is
        // left as it was.
        if (!CommonUtils.isExitsSdcard()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(parent, st, Toast.LENGTH_SHORT).show();
            return;
        }

        // The user name and current millis make a prefix such as "u11700000000000.jpg".
        // createTempFile then adds random digits and a second ".jpg" suffix.
        String cameraPath = DemoApplication.getInstance().getUserName()
                + System.currentTimeMillis() + ".jpg";
        File cameraFile = createFile(cameraPath);
        if (cameraFile == null) {
            return;
        }

        cameraFile.getParentFile().mkdirs();
        parent.startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                Helper_Picture.REQUEST_CODE_ADD_COMMENT_CAMERA);

        // The path is stored right after launch, but the camera's result comes back later through
        // onActivityResult, which then reads this path.
        AppUtil.getInstance().setPathFile(cameraFile.getPath());
    }


    /**
     * Call Api Send Data
     */
    public void sendData() {
        // A new dialog is made on every tap, but it is shown only when there is text to send.
        pd = new ProgressDialog(parent);
        pd.setMessage("\u8f7d\u5165");
        pd.setCancelable(false);
        String contentQ = edTextEContent.getText().toString().trim();

        // Trimmed text decides this, so input made only of spaces counts as empty and nothing is
        // sent.
        if (contentQ.equals("")) {
            Toast.makeText(parent,
                    "Content is null!", Toast.LENGTH_SHORT).show();

        } else {
            pd.show();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "add_record_comment"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                    .getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("record_id", idMedicalRecord));
            nameValuePairs.add(new BasicNameValuePair("record_comment", contentQ));
            // An empty record_comment_id is sent along with the other fields on every call.
            nameValuePairs.add(new BasicNameValuePair("record_comment_id", ""));

            // Stores "image" in AppUtil's shared state before the call is built.
            AppUtil.getInstance().setImgNameApi("image");

            AccountAsync ac = new AccountAsync(parent, new Delegate() {

                @Override
                public void onSuccess(String resul) {
                    pd.dismiss();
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
            // The task is pushed onto the activity's AppUtil stack before startCallApi is called
            // for this activity.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }

    /**
     * Create a file
     */
    public File createFile(String nameFile) {

        File imageFile = null;

        try {
            File storageDir = null;
            boolean canSaveExternal = true;
            try {
                storageDir = new File(
                        Environment.getExternalStorageDirectory(), "/wepeers/");
                Log.e("Save file in: ",
                        "unable to write on the sd card getExternalStorageDirectory");
            } catch (Exception e) {
                canSaveExternal = false;
                Toast.makeText(parent,
                        "unable to write on the sd card 1", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
            // mkdirs failures are only printed; if the folder still doesn't exist, createTempFile
            // throws and the outer catch returns null.
            if (canSaveExternal) {
                try {
                    storageDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageFile = File.createTempFile(nameFile, ".jpg", storageDir);
                imageFile.getPath();
            }
        } catch (Exception e) {
            Toast.makeText(parent, "unable to write on the sd card ",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return imageFile;
    }


    // setImage
    public static void setImageViewChoose(File file) {
        Log.i("file name :", file.getPath());
        if (templeImg.getVisibility() == View.GONE || templeImg.getVisibility() == View.INVISIBLE) {
            templeImg.setVisibility(View.VISIBLE);
        }
        try {

            templeImg.setImageBitmap(FileHelper.FileToBitmap(file.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the empty string hides the thumbnail; any other value leaves it as it is.
     */
    public static void setImageView(String result) {
        if (result.equals("")) {
            templeImg.setVisibility(View.GONE);
        }
    }

    /**
     * show popup
     */
    public void showPopup(View bt) {
        LayoutInflater layoutInflater = (LayoutInflater) parent
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT, height);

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

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
                final AlertDialog alertDialog = dialogBuilder.create();
                LayoutInflater inflater = parent.getLayoutInflater();

                alertDialog.show();
                alertDialog.setContentView(inflater.inflate(R.layout.dialog_del, null));

                alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // Resetting the path and hiding the thumbnail before closing the
                                // popup keeps both previews in step.
                                AppUtil.getInstance().setPathFile("");
                                setImageView("");
                                popupWindow.dismiss();
                            }
                        });
            }
        });
        try {

            // If the file can't be loaded, the popup still opens with an empty picture.
            ImgView.setImageBitmap(FileHelper.FileToBitmap(AppUtil
                    .getInstance().getPathFile()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, 0);
    }

    /**
     * Show popup Oke, cancel
     */
    public void showPopupCancelMessage() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.setContentView(parent.getLayoutInflater().inflate(
                R.layout.dialog_del, null));
        // will delete

        alertDialog.findViewById(R.id.dlBtDel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        AppUtil.getInstance().setPathFile("");
                        parent.finish();

                    }
                });

        alertDialog.findViewById(R.id.dlBtCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });

    }


    /**
     * pop up complete
     */
    public void showPopupComplete() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = parent.getLayoutInflater();

        alertDialog.show();
        alertDialog.setContentView(inflater.inflate(
                R.layout.dialog_upload_complete, null));
        alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        parent.finish();
                    }
                });
    }

    /**
     * send picture
     */
    private void sendPic(Uri selectedImage) {
        // String to find the file path name
        String img_path = "";
        Cursor cursor = getContentResolver().query(selectedImage, null, null,
                null, null);
        String st = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // A cursor with no rows or no DATA column gives null, so the toast branch below
            // handles both cases.
            img_path = cursor.moveToFirst() && column_index >= 0
                    ? cursor.getString(column_index) : null;
            cursor.close();

            // The literal "null" string is treated the same as a missing path.
            if (img_path == null || img_path.equals("null")) {
                Toast toast = Toast
                        .makeText(this, st, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Store the chosen file path
            AppUtil.getInstance().setPathFile(img_path);

        } else {
            // A null cursor is handled as a plain file Uri; if that file doesn't exist, the path
            // already stored is kept.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, st,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Store the chosen file path
            AppUtil.getInstance().setPathFile(file.getAbsolutePath());
        }
    }
}
