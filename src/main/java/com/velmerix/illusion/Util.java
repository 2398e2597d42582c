package com.velmerix.illusion;

public class Util {

	/**
	 * Picks the string for Global.language: English, traditional or simplified Chinese.
	 */
	public static String selLang(String eng, String chn, String sch) {
		if ( Global.language == Global.CHN )
			return chn;
		else if ( Global.language == Global.SCH )
			return sch;
		// Any language other than CHN or SCH, ENG included, gives English.
		return eng;
	}
}
