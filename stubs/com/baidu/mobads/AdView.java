// Stand-in for the Baidu ad SDK's banner (an ad service is not rebuilt): a blank view that takes the
// app id, secret and listener and does nothing with them. It fetches no ad and calls no listener method.
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setAppSid(Context context, String sid) {
	}

	public static void setAppSec(Context context, String sec) {
	}

	public void setListener(AdViewListener listener) {
	}
}
