/*
 * Shows short toasts and must be called on a thread with a Looper.
 */
package com.evbevio.ui;

import android.content.Context;
import android.widget.Toast;

public class DialogFactory {
	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
