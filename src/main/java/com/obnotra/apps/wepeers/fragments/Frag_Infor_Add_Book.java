/*
 * Builds the booking form for the service currently chosen in AppUtil. The user enters a question
 * and background, picks a patient age and gender, and may attach a picture. onCreateView stores
 * the hosting Activity_Add_Book as parent before initWiget runs, because the picture helper,
 * keypad calls and dialogs all go through it. Age and gender are chosen in in-layout panels
 * (lnPopUp, lnGender) that are shown and hidden by visibility, and the choices are written into
 * TextViews. On submit, sendData reads every field back from those views and queues an
 * AccountAsync request; on success a dialog opens Meeting_Activity and finishes the host.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.Activity_Add_Book;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.FileHelper;
import com.obnotra.apps.wepeers.common.Helper_Picture;
import com.liaofu.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Frag_Infor_Add_Book extends Fragment {

    private static String LOG_TAG = Frag_Infor_Add_Book.class.getSimpleName();

    private View                vi;

    private int height;

    private TextView patient_age;
    private TextView patient_gender;
    private PopupWindow popupWindow;
    private LinearLayout lnPopUp;
    private LinearLayout lnGender;
    /*
       Action bar
    */
    private Button dialogBtAddBook;
    private TextView countLetter;
    /*
        Add book question
     */
    private EditText addBookQuestion;

    // number letter of background
    private TextView countLetterBackGround;
    private EditText addBoolBackground;


    /**
     * Host activity, assigned in onCreateView. Every listener, dialog and the picture helper use
     * it, so initWiget must not run before it is set.
     */
    public Activity_Add_Book parent;

    //handle picture
    private ImageView fromCamera;
    private ImageView formLocal;
    /**
     * Created anew on each submission in sendData; both request callbacks dismiss it, whichever
     * way the request ends.
     */
    public ProgressDialog pd;

    /**
     * Picture preview. setImageViewChoose shows and fills it, and setImageView hides it when given
     * an empty path.
     */
    public ImageView templeImg;

    public Helper_Picture helper_Picture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_infor_add_book,container,false);
        vi = view;

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        parent = (Activity_Add_Book) getActivity();

        initWiget(view);

        return view;
    }

    public void initWiget(View v){

        DisplayMetrics displaymetrics = new DisplayMetrics();
        height = displaymetrics.heightPixels;

        dialogBtAddBook     = (Button) v.findViewById(R.id.dialogBtAddBook);

        helper_Picture      = new Helper_Picture(parent);
        /*
        Add book question
     */
        addBookQuestion     = (EditText) v.findViewById(R.id.addBookQuestion);
        countLetter         = (TextView) v.findViewById(R.id.countLetter);

        //handle picture
        formLocal           = (ImageView) v.findViewById(R.id.formLocal);
        fromCamera          = (ImageView) v.findViewById(R.id.fromCamera);

        templeImg           = (ImageView) v.findViewById(R.id.templeImg);

        /*
            Pop up age of patient
         */
        patient_age         = (TextView) v.findViewById(R.id.patient_age);
        patient_gender      = (TextView) v.findViewById(R.id.patient_gender);
        lnPopUp             = (LinearLayout) v.findViewById(R.id.lnPopUp);
        // initShowAge runs before showPopupCancelOrder, and both set a click listener on
        // alphaView. The later one replaces the earlier, so tapping the dim area hides both the
        // age and the gender panels.
        initShowAge(v);


        // number letter of background
        countLetterBackGround = (TextView) v.findViewById(R.id.countLetterBackGround);
        addBoolBackground     = (EditText) v.findViewById(R.id.addBoolBackground);
        lnGender              = (LinearLayout) v.findViewById(R.id.lnGender);

        // show pop up chosse age
        v.findViewById(R.id.eProArrFieldTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard of the question field so it does not cover the age panel.
                parent.hideKeypad(addBookQuestion);
                lnPopUp.setVisibility(View.VISIBLE);
            }
        });

        // Wires the gender panel's rows and close button, and the shared alphaView listener.
        showPopupCancelOrder(v);

        //Show pop up chosse gender
        v.findViewById(R.id.eProArrMajorTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnGender.setVisibility(View.VISIBLE);
            }
        });

        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the camera source to the helper with code 11; the local source below uses
                // code 10.
                helper_Picture.selectPicFromCamera(11);
            }
        });

        formLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                helper_Picture.selectPicFromLocal(10);
            }
        });

        dialogBtAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.hideKeypad(addBookQuestion);
                // Trimming means a field holding only spaces counts as empty and opens the
                // missing-info dialog instead of sending.
                String strAddBookQuestion       = addBookQuestion.getText().toString().trim();
                String strAddBoolBackground     = addBoolBackground.getText().toString().trim();
                if(strAddBookQuestion == null || strAddBookQuestion.equals("") ||
                        strAddBoolBackground == null || strAddBoolBackground.equals("")){

                    showAlertMissingInfor();


                }else{

                    // Age and gender are not checked here. sendData sends whatever text those
                    // views hold, even if the user never opened their panels.
                    sendData();

                }


            }
        });

        TextView titleService   = (TextView) v.findViewById(R.id.titleService);
        TextView desService      = (TextView) v.findViewById(R.id.desService);
        TextView jobFee          = (TextView) v.findViewById(R.id.jobFee);
        titleService.setText(AppUtil.getInstance().getServiceChoiced().getServiceTitle());
        desService.setText(AppUtil.getInstance().getServiceChoiced().getServiceDes());
        // Fee of the chosen service followed by a fixed per-session suffix; for example, a fee of
        // 200 shows "200元/次 (1小时左)".
        jobFee.setText(AppUtil.getInstance().getServiceChoiced().getServiceFee() + "元/次 (1小时左)");
        addBookQuestion.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on key down, before the key's character is applied, so the count uses the
                // length before this keystroke; with 12 characters typed the label shows "288字".
                if(event.getAction() == KeyEvent.ACTION_DOWN){

                    countLetter.setText( (300 - addBookQuestion.length() ) + "字");
                }
                // Returning false lets the EditText still handle the key normally.
                return false;
            }
        });

        addBoolBackground.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same counter, with the same 300 limit, for the background text.
                if(event.getAction() == KeyEvent.ACTION_DOWN){

                    countLetterBackGround.setText( (300 - addBoolBackground.length() ) + "字");
                }
                return false;
            }
        });
    }

    public void initShowAge(View v){
        // Age picker limited to 10–80 and starting at 25; the panel's confirm button reads its
        // value.
        final NumberPicker numberPickerMinus = (NumberPicker) v.findViewById(R.id.npicker_minutes);
        setDividerColor(numberPickerMinus, Color.BLUE);
        setNumberPickerTextSize(numberPickerMinus, 18);
        numberPickerMinus.setSaveFromParentEnabled(false);
        numberPickerMinus.setSaveEnabled(true);
        numberPickerMinus.setMinValue(10);
        numberPickerMinus.setMaxValue(80);
        numberPickerMinus.setSaveFromParentEnabled(false);
        numberPickerMinus.setSaveEnabled(true);
        numberPickerMinus.setValue(25);

        v.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnPopUp.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.dialogTextCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnPopUp.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.dialogTextComfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.findViewById(R.id.npicker_seconds);
                // Copies the picker value as text, so 25 becomes "25". Only this button updates
                // patient_age.
                patient_age.setText(""+numberPickerMinus.getValue());
                lnPopUp.setVisibility(View.GONE);
            }
        });
    }

    public void showPopupCancelOrder(View v){

        // Check icons for the two gender rows. Each row marks its own icon checked and the other
        // unchecked, so after either row is tapped exactly one shows as checked.
        final ImageView alipayCheck    = (ImageView) v.findViewById(R.id.dialogCancelReasion1);
        final ImageView wechatCheck    = (ImageView) v.findViewById(R.id.dialogCancelReasion2);

        v.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnPopUp.setVisibility(View.GONE);
                lnGender.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.dialogAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the panel; the gender text was already set when a row was tapped.
                lnGender.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This literal text is the gender value that sendData later sends.
                patient_gender.setText("男");
                alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                wechatCheck.setImageResource(R.drawable.uncheck);

            }
        });
        v.findViewById(R.id.lnWechatPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patient_gender.setText("女");
                wechatCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                alipayCheck.setImageResource(R.drawable.uncheck);
            }
        });
    }

    /**
     * Replaces NumberPicker's private mSelectionDivider drawable through reflection. It scans the
     * declared fields, stops at the first match and does nothing if no field has that name; errors
     * are printed and ignored.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Applies the same size to the picker's private mSelectorWheelPaint and to its inner EditText
     * child, then invalidates so the wheel redraws. Returns true at the first EditText child where
     * this works. A reflection error is logged and the loop continues, and false means no child
     * succeeded.
     */
    public static boolean setNumberPickerTextSize(NumberPicker numberPicker, int size) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTextSize(size);
                    ((EditText) child).setTextSize(size);
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    Log.e(LOG_TAG, "error " + e);
                } catch (IllegalAccessException e) {
                    Log.e(LOG_TAG, "error " + e);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG, "error " + e);
                }
            }
        }
        return false;
    }

    /**
     * Dialog shown after a successful booking. Its dlBtShow button sets the update flag, starts
     * Meeting_Activity and finishes the host, so Back does not return to this form.
     */
    public void showAlert(){

        AlertDialog.Builder builder   = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = parent.getLayoutInflater();
        // show() comes before setContentView, and findViewById finds dlBtShow only once the custom
        // layout is in place, so these steps must stay in this order.
        alertDialog.show();
        alertDialog.setContentView(inflater.inflate(R.layout.dialog_add_complete, null));
        alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // show history
                AppUtil.getInstance().setCheckDataUpadte(true);
                parent.startActivity(new Intent(parent,Meeting_Activity.class));
                parent.finish();
            }
        });
    }

    /**
     * Same dialog pattern as showAlert, using a layout whose button only dismisses it.
     */
    public void showAlertMissingInfor(){

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = parent.getLayoutInflater();
        alertDialog.show();
        alertDialog.setContentView(inflater.inflate(R.layout.dialog_add_missing_infor, null));
        alertDialog.findViewById(R.id.dlBtShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /***********************************
     * Send data by api book expert
     ***********************************/

    private void sendData() {

        // Touching outside closes only the dialog. The queued request is not cancelled, and its
        // callbacks still call dismiss.
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(true);
        pd.show();

        // Expert id from the stored profile. If it is null or empty nothing is sent and the
        // progress dialog closes at once.
        String uid = AppUtil.getInstance().getIdExpertProfile();
        if(uid != null && !uid.equals("")){
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Stores the image field name in shared AppUtil state before the request is queued.
            AppUtil.getInstance().setImgNameApi("patient_image");

                nameValuePairs.add(new BasicNameValuePair("function", "make_expert_appointment"));
                nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
                nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
                nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
                nameValuePairs.add(new BasicNameValuePair("service_id", AppUtil.getInstance().getServiceChoiced().getServiceId()));
                nameValuePairs.add(new BasicNameValuePair("question", addBookQuestion.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("background", addBoolBackground.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("patient_age", patient_age.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("patient_gender", patient_gender.getText().toString()));


            // onSuccess sets the update flag and swaps the progress dialog for the completion
            // dialog. onFail expects a JSON body with a msg field; a body that is not JSON or
            // lacks msg throws, the exception is only printed, and the user sees no message.
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {

                    AppUtil.getInstance().setCheckDataUpadte(true);
                    pd.dismiss();
                    showAlert();
                    Log.i(LOG_TAG, resul);
                }

                @Override
                public void onFail(String resul) {

                    pd.dismiss();

                    try {

                        JSONObject jsonObject = new JSONObject(resul);
                        Toast.makeText(parent, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, resul);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, nameValuePairs);
            // The request is not run here. It is pushed onto AppUtil's stack for parent, and then
            // startCallApi is invoked.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        } else {
            pd.dismiss();
        }
    }

    /**************************************
     *  chooe picture to add
     **************************************/
    public void setImageViewChoose(File file){

        // file must be non-null, since getPath is called on it first.
        Log.i("file name :", file.getPath());
        // Makes the preview visible whether it was GONE or INVISIBLE.
        if(templeImg.getVisibility() == View.GONE || templeImg.getVisibility() == View.INVISIBLE){
            templeImg.setVisibility(View.VISIBLE);

        }
        // If decoding throws, the exception is printed and setImageBitmap is skipped, so the
        // previous image stays.
        try{
            templeImg.setImageBitmap(FileHelper.FileToBitmap(file.getPath()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void setImageView(String path){
        // Only an empty path has an effect; any other path leaves the view as it is, and a null
        // path throws NullPointerException.
        if(path.equals("")){
            templeImg.setVisibility(View.GONE);
        }
    }

}
