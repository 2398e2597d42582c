/*
 * Handles the promotion dialog's buttons: the positive button opens Global.link in a viewing
 * activity, while any other button only lets the dialog close.
 */
package com.velmerix.illusion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public class HalloweenDialogListener implements
	DialogInterface.OnClickListener {
			
	private static final String TAG = "HalloweenDialogListener";
	private View promptView;
	private Context context;
	int defaultLang;

	public HalloweenDialogListener(View view, Context ctx, int lang) {
		promptView = view;
		context = ctx;
		defaultLang = lang;
	}

	@Override
	public void onClick(DialogInterface dialog, int buttonId) {
		// The same instance is set as both the positive and the negative listener, so this check
		// is what tells them apart.
		if (buttonId == DialogInterface.BUTTON_POSITIVE) {
			Log.v(TAG, "download app");
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(Global.link));
			context.startActivity(intent);
		}
	}

}
