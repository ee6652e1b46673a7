/*
 * Shows a local HTML page in a WebView with one button that closes the screen. Callers pass the
 * title, page URL and button label as extras under the three public keys; an empty title or label
 * keeps the layout's own default.
 */
package com.ixtetia.tvremote.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ixtetia.tvremote.R;

public class ActivityHtmlView extends Activity {
	public static final String TITLE_EXTRA = "title";
	public static final String HTML_FILE_EXTRA = "html_file";
	public static final String BTN_TEXT_EXTRA = "btn_text";

	private WebView WebView = null;
	private Button BackBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// All three extras must be supplied, since a missing key comes back null and the equals
		// checks below would throw.
		String title = this.getIntent().getExtras().getString(TITLE_EXTRA);
		String html_file = this.getIntent().getExtras().getString(HTML_FILE_EXTRA);
		String btn_text = this.getIntent().getExtras().getString(BTN_TEXT_EXTRA);

		if (!title.equals("")) {
			setTitle(title);
		}

		WebView = (WebView)findViewById(R.id.web_view);
		// SINGLE_COLUMN reflows the page content to the screen width.
		WebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		WebView.loadUrl(html_file);

		BackBtn = (Button)findViewById(R.id.back_btn);
		if (!btn_text.equals("")) {
			BackBtn.setText(btn_text);
		}
		BackBtn.setOnClickListener(BackBtnClickListener);
	}

    final View.OnClickListener BackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ActivityHtmlView.this.finish();
        }
	};
}
