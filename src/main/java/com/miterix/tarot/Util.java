/*
 * Gives activities one static helper that shows a string resource as a brief Android toast on the
 * given context.
 */
package com.miterix.tarot;

import android.content.Context;
import android.widget.Toast;

public class Util {
	/** Shows the string resId as a short toast. */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
