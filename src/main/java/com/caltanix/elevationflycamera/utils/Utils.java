/*
 * Holds process-wide static state: a fixed temp file name, three nullable bitmaps, a selected
 * image Uri and a boolean flag.
 */
package com.caltanix.elevationflycamera.utils;

import android.graphics.Bitmap;
import android.net.Uri;

public class Utils {

	public static final String TEMP_FILE_NAME = "temp.jpg";
	
	public static Bitmap bmp = null;
	public static Bitmap bit = null;
	
	public static Bitmap bmp1 = null;
	
	public static Uri selectedImageUri = null;
	
	public static boolean check = false;
}
