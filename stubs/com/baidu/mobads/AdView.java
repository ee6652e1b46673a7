// Stand-in for the Baidu ad SDK's banner (an ad service is not rebuilt): a blank view that keeps the
// app id, secret and listener it is given. It fetches no ad and calls no listener method.
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public static String AppSid = null;
	public static String AppSec = null;
	public AdViewListener Listener = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setAppSid(Context context, String sid) {
		AppSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
		AppSec = sec;
	}

	public void setListener(AdViewListener listener) {
		Listener = listener;
	}
}
