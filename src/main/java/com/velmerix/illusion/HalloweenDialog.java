/*
 * Builds and shows a promotion dialog whose title and picture depend on the count passed in. That
 * count must equal one of the Global.AD thresholds, or the method returns without showing
 * anything. The chosen store link is stored in Global.link, so the picture's click handler and
 * HalloweenDialogListener both open the same page. The context and the created dialog are kept in
 * static fields so the anonymous picture handler can start the activity and then dismiss the
 * dialog.
 */
package com.velmerix.illusion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class HalloweenDialog {
	
	public static Context m_ctx;

	private static final String TAG = "HalloweenDialog";
	public static AlertDialog ad = null;

	public static void show(Context ctx, int count) {
		m_ctx = ctx;
		
		int defaultLang = Global.ENG;
		
		LayoutInflater li = LayoutInflater.from(ctx);
		
		String OKbuttonText;
		String CancelbuttonText;
		OKbuttonText = "OK";
		CancelbuttonText = "Cancel";
		
		View view = li.inflate(R.layout.halloween, null);
		
		String title;
		ImageView imgPicture = (ImageView) view.findViewById(R.id.imgPicture);
		// Example: count 10 matches AD_3 and selects the third promotion, while a count of 7
		// matches none and reaches the early return.
		if ( count == Global.AD_1 ) {
			title = "Try our Festival Card";
			imgPicture.setImageResource(R.drawable.festival);
			Global.link = "market://details?id=com.example.festivalphotoframe";
		} else if ( count == Global.AD_2 ) {
			title = "Try our GIF Birthday Frame";
			imgPicture.setImageResource(R.drawable.birthdayframe_ad);
			Global.link = "market://details?id=com.example.birthdayframe";
		} else if ( count == Global.AD_3 ) {
			title = "Try our Happy Birthday Card";
			imgPicture.setImageResource(R.drawable.birthday);
			Global.link = "market://details?id=com.example.happybirthday6";
		} else if ( count == Global.AD_4 ) {
			title = "Try our Photo GIF Sticker";
			imgPicture.setImageResource(R.drawable.photoframe_ad);
			Global.link = "market://details?id=com.example.photoframe";
		} else if ( count == Global.AD_5 ) {
			title = "Try our Good Night Card";
			imgPicture.setImageResource(R.drawable.goodnight_ad);
			Global.link = "market://details?id=com.example.goodnight2014";
		} else 
			return;
		
		imgPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "download app");
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(Global.link));
		        m_ctx.startActivity(intent);
		        // Uses the static ad, which holds the dialog created by the most recent call to
		        // show.
		        ad.dismiss();
			}
		});	
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setView(view);
		HalloweenDialogListener pl = new HalloweenDialogListener(
				view, ctx, defaultLang);
		builder.setPositiveButton(OKbuttonText, pl);
		builder.setNegativeButton(CancelbuttonText, pl);
		
		ad = builder.create();
		ad.show();
		
	}
}
