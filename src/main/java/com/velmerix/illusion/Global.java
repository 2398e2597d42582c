/*
 * Holds process-wide static state and constants shared by the activities and the promotion dialog:
 * language codes, the store link, the ad-count thresholds and the picture list with the current
 * selection.
 */
package com.velmerix.illusion;

public class Global {

	public static final String LANGUAGE = "language";
	public static int language = 0;
	public static final int ENG = 0;
	public static final int CHN = 1;
	public static final int SCH = 2;
	/**
	 * Written by HalloweenDialog.show and read later, when the dialog's picture or OK button is
	 * tapped.
	 */
	public static String link = "";
	
	public static final String HALLOWEEN = "halloween1";
	public static final int AD_1 = 1;
	public static final int AD_2 = 5;
	public static final int AD_3 = 10;
	public static final int AD_4 = 15;
	public static final int AD_5 = 20;
	/**
	 * Counts at which PictureSelector shows HalloweenDialog; each value must match a branch in
	 * HalloweenDialog.show, because any other count makes it return without showing anything.
	 */
	public static final int[] AD = { AD_1, AD_2, AD_3, AD_4, AD_5};
	
	public static final int[] aPicResId = {
		R.drawable.illusion1,	R.drawable.illusion2,	R.drawable.illusion3,	R.drawable.illusion4,	R.drawable.illusion5,	
		R.drawable.illusion6,	R.drawable.illusion7,	R.drawable.illusion8,	R.drawable.illusion9,	R.drawable.illusion10,	
		R.drawable.illusion11,	R.drawable.illusion12,	R.drawable.illusion13,	R.drawable.illusion14,	R.drawable.illusion15,	
		R.drawable.illusion16,	R.drawable.illusion17,	R.drawable.illusion18,	R.drawable.illusion19,	R.drawable.illusion20,	
		R.drawable.illusion21,	R.drawable.illusion22,	R.drawable.illusion23,	R.drawable.illusion24,	
		};
	/**
	 * Index into aPicResId shared by both activities; it must stay between 0 and length - 1.
	 */
	public static int picSelected = 0;
}
