/*
 * Presents the help menu of the expert activity and hides its bottom bar while shown. Back returns
 * through the activity, FAQ and About Us swap in their fragments, and Email opens a mail composer
 * through a chooser. When no app can handle the mail intent, or launching it fails, a dialog asks
 * the user to set up a mail client instead.
 */
package com.obnotra.apps.wepeers.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.liaofu.R;

import java.util.List;

public class Frag_Help extends Fragment {

    private static String LOG_TAG = Frag_Help.class.getSimpleName();
    private EditText edPass;
    public ExpertActivity parent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_help, container, false);
        parent = (ExpertActivity)getActivity();
        initWiget(view);
        return view;
    }

    /**
     * Hides the activity's bottom bar as soon as this screen's views are built.
     */
    public void initWiget(View v){
        parent.hidenAndShowBottomBar(false);
        edPass = (EditText)v.findViewById(R.id.edPass);
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        v.findViewById(R.id.eProArrEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAEmail();
            }
        });
        v.findViewById(R.id.eProArrFAQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.changeFrag(new Frag_FAQ(),false);
            }
        });
        v.findViewById(R.id.eProArrAboutUS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.changeFrag(new Frag_Aboutus(),false);
            }
        });
    }
    /**
     * Checks for a mail handler first; the catch covers the case where the handler check passes
     * but launching the chooser still fails. Both failure paths show the same dialog.
     */
    public void sendAEmail(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@app.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email Subject");
        if (isCallable(emailIntent)){
            try {
                startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
            }catch (ActivityNotFoundException e){
                showDialog("请先为手机配置邮箱客户端，\n再发送邮件至service@app.example");
            }
        }else {
            showDialog("请先为手机配置邮箱客户端，\n再发送邮件至service@app.example");
        }
    }
    /**
     * True when at least one activity resolves the intent with default-category matching; an empty
     * result list gives false.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = parent.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    /**
     * Same custom dialog as the forgot-password screen: the text goes into the layout's alert view
     * and OK dismisses it.
     */
    public void showDialog(String textDialog) {
        // custom dialog
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_verticel, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog dialog = alerBuilder.create();

        dialog.show();

        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textDialog);
        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
