/*
 * Wraps a non-cancelable ProgressDialog for the given Activity. showHUD sets the message,
 * "Loading" by default, and shows the dialog, and only dismissHUD closes it.
 */
package com.obnotra.apps.wepeers.common;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressHUD {
	private ProgressDialog mProgressDialog;
	
	public ProgressHUD(Activity activity){
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setProgressStyle(3);		
		mProgressDialog.setCancelable(false);
	}
	public void showHUD(){
		mProgressDialog.setMessage("Loading");
		mProgressDialog.show();
	}
	public void showHUD(String message){
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	public void dismissHUD(){
		mProgressDialog.dismiss();
	}
}
