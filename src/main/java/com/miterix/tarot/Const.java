/*
 * Shared constants: preference file and key names, dialog ids, activity result codes, a support
 * address, a log tag with a debug flag, a screen height and a vibration time.
 */
package com.miterix.tarot;

public class Const {
	final static public String SP_FILENAME = "PREF_DATA";
	final static public String SP_INPUT_YEAR = "INPUT_YEAR";
	final static public String SP_INPUT_MONTH = "INPUT_MONTH";
	final static public String SP_INPUT_DAY = "INPUT_DAY";
	final static public String SP_ENABLE_PRIVATE_MODE = "ENABLE_PRIVATE_MODE";
	final static public String SP_LOCALE_LANGUAGE = "SP_LOCALE_LANGUAGE";
	final static public String SP_LOCALE_COUNTRY = "SP_LOCALE_COUNTRY";

	final static public int SCREEN_HEIGHT_NORMAL = 480;
	
	final static public int DIALOG_ABOUT = 1;
	final static public int DIALOG_HELP = 2;
	final static public int DIALOG_MENU = 3;
	/**
	 * These are result codes passed through setResult; on AR_CLOSE_ALL the record and about
	 * screens finish and hand the same code to their own caller.
	 */
	final static public int AR_CHANGED_LANGUAGE = 8;	
	final static public int AR_CLOSE_ALL = 9;
	final static public String EMAIL_ADDRESS = "support@tarot.example";	
	
	public static final String TAG = "MyApp";	
    static public final boolean DEBUG = false;
    
	public final static int VIBRATE_TIME_MS = 50;
}
