/*
 * Main screen that lists discovered devices and leads to the remote, help and settings screens.
 * onCreate first requires Wi-Fi outside the emulator; without it a blocking dialog's only button
 * closes the activity, and otherwise it initialises App, binds the list to App.DeviceListAdapter,
 * sets up the ad view and opens the usage page on first run. Picking a row makes that device
 * active in App.ServiceManager and opens the remote control screen. Public helpers toggle the
 * empty-state text, post toasts and vibrate; the toast and vibrate helpers go through
 * runOnUiThread so they can be called from any thread.
 */
package com.ixtetia.tvremote.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.ixtetia.tvremote.App;
import com.ixtetia.tvremote.R;

import java.util.Date;

import org.json.JSONObject;

public class ActivityDeviceList extends Activity {
	/**
	 * Assigned only in the Wi-Fi branch of onCreate, so it stays null when the Wi-Fi dialog is
	 * shown.
	 */
	private ListView DeviceListView;

	private Button RefreshBtn = null;
	private Button HelpBtn = null;
	private Button AboutBtn = null;

	private TextView NoDeviceTextMessage = null;

	/**
	 * Starts at the epoch, so the first back tap always shows the hint.
	 */
	private Date LastBackTapTime = new Date(0);

	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		RefreshBtn = (Button)findViewById(R.id.refresh_btn);
		RefreshBtn.setOnClickListener(RefreshBtnClickListener);

		HelpBtn = (Button)findViewById(R.id.help_btn);
		HelpBtn.setOnClickListener(HelpBtnClickListener);

		AboutBtn = (Button)findViewById(R.id.about_btn);
		AboutBtn.setOnClickListener(AboutBtnClickListener);

		NoDeviceTextMessage = (TextView)findViewById(R.id.no_device_msg);
		NoDeviceTextMessage.setVisibility(View.GONE);

		ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		//emulator check
		if (!"sdk".equals(Build.MODEL) && !mWifi.isConnected()) {
			// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
			// out; App.Init and all list setup below are skipped in this branch.
			AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(this);
			DialogBuilder.setTitle(getString(R.string.text_wifi_need_on))
					.setMessage(getString(R.string.msg_wifi_switch_on))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ActivityDeviceList.this.finish();
						}
					}).show();
		}
		else {
			// Must run before App.DeviceListAdapter and App.ServiceManager are used below and by
			// the click listeners.
			App.Init(this);
			// The empty-state message shows until HideNoDeviceTextMessage hides it.
			ShowNoDeviceTextMessage();

			DeviceListView = (ListView)findViewById(R.id.device_list);
			DeviceListView.setAdapter(App.DeviceListAdapter);
			DeviceListView.setOnItemClickListener(ItemClickListener);

			// Ad credentials are set before the ad view is looked up, choosing one pair for
			// debuggable builds and another otherwise.
			if (App.isDebuggable(this)) {
				AdView.setAppSid(this, "debug");
				AdView.setAppSec(this, "debug");
			}
			else {
				AdView.setAppSid(this, "YOUR_BAIDU_APP_ID");
				AdView.setAppSec(this, "YOUR_BAIDU_APP_ID");
			}

			adView = (AdView)findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			// Every callback is empty, so ad events have no effect on this screen.
			adView.setListener(new AdViewListener() {
				@Override
				public void onVideoStart() {

				}

				@Override
				public void onAdSwitch() {

				}

				@Override
				public void onAdShow(JSONObject info) {

				}

				@Override
				public void onAdReady(AdView readyAdView) {

				}

				@Override
				public void onAdFailed(String reason) {

				}

				@Override
				public void onAdClick(JSONObject info) {

				}

				@Override
				public void onVideoClickReplay() {

				}

				@Override
				public void onVideoClickClose() {

				}

				@Override
				public void onVideoClickAd() {

				}

				@Override
				public void onVideoFinish() {

				}

				@Override
				public void onVideoError() {

				}
			});

			// The usage page opens only while the usage_tip flag is false; the flag is set right
			// after the page is started, not when it is closed, so it shows once even if dismissed
			// at once.
			if (!App.GetCfgAppVer("usage_tip")) {
				Intent htmlViewIntent = new Intent(this, ActivityHtmlView.class);
				htmlViewIntent.putExtra(ActivityHtmlView.TITLE_EXTRA, getString(R.string.title_usage));
				htmlViewIntent.putExtra(ActivityHtmlView.HTML_FILE_EXTRA, "file:///android_asset/Usage.htm");
				htmlViewIntent.putExtra(ActivityHtmlView.BTN_TEXT_EXTRA, getString(R.string.btn_text_ok));
				startActivityForResult(htmlViewIntent, 0);

				App.SetCfgAppVer("usage_tip", true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about_app, menu);
		return true;
	}

	/**
	 * Only delegates; results from the help and usage pages, all started with request code 0, are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent ReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, ReturnedIntent);
	}

	final AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View selectedItemView, int position, long id)
		{
			// The tapped position indexes ServiceManager.GetDeviceList directly, so the adapter's
			// rows must be in the same order as that list.
			App.ServiceManager.SetActiveDevice(App.ServiceManager.GetDeviceList().get(position));
			// The remote screen opens only if the service manager actually holds an active device
			// after the call.
			if (App.ServiceManager.GetActiveDevice() != null) {
				Intent RemoteControlIntent = new Intent(selectedItemView.getContext(), ActivityRemoteControl.class);
				startActivity(RemoteControlIntent);
			}
		}
	};

	final View.OnClickListener RefreshBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Search runs only when App.ServiceManager exists; otherwise the tap does nothing.
			if (App.ServiceManager != null)
			{
				App.ServiceManager.Search();
			}
		}
	};

	final View.OnClickListener HelpBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same page viewer as the usage page, but with the help file and a return-style button
			// label.
			Intent htmlViewIntent = new Intent(ActivityDeviceList.this, ActivityHtmlView.class);
			htmlViewIntent.putExtra(ActivityHtmlView.TITLE_EXTRA, getString(R.string.title_help));
			htmlViewIntent.putExtra(ActivityHtmlView.HTML_FILE_EXTRA, "file:///android_asset/Help.htm");
			htmlViewIntent.putExtra(ActivityHtmlView.BTN_TEXT_EXTRA, getString(R.string.btn_text_return));
			startActivityForResult(htmlViewIntent, 0);
		}
	};

	final View.OnClickListener AboutBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent AboutActivityIntent = new Intent(ActivityDeviceList.this, ActivityAppPreference.class);
			startActivity(AboutActivityIntent);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items:
		switch (item.getItemId()) {
			// Reopens the same usage page shown on first run, with the same title, file and button
			// text.
			case R.id.menu_usage:
			{
				Intent htmlViewIntent = new Intent(this, ActivityHtmlView.class);
				htmlViewIntent.putExtra(ActivityHtmlView.TITLE_EXTRA, getString(R.string.title_usage));
				htmlViewIntent.putExtra(ActivityHtmlView.HTML_FILE_EXTRA, "file:///android_asset/Usage.htm");
				htmlViewIntent.putExtra(ActivityHtmlView.BTN_TEXT_EXTRA, getString(R.string.btn_text_ok));
				startActivityForResult(htmlViewIntent, 0);
			}
			break;
			// Opens the same settings screen as the About button.
			case R.id.menu_about_app:
			{
				Intent AboutActivityIntent = new Intent(this, ActivityAppPreference.class);
				startActivity(AboutActivityIntent);
			}
			break;
			default:
				// Unknown items go to the superclass; the two handled items fall through to return
				// true.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Changes the view directly rather than via runOnUiThread, so this and ShowNoDeviceTextMessage
	 * must be called on the UI thread.
	 */
	public void HideNoDeviceTextMessage() {
		NoDeviceTextMessage.setVisibility(View.GONE);
	}

	public void ShowNoDeviceTextMessage() {
		NoDeviceTextMessage.setVisibility(View.VISIBLE);
	}

	public void ShowMessage(final String Message) {
		// Defaults to the short toast duration.
		ShowMessage(Message, Toast.LENGTH_SHORT);
	}

	public void ShowMessage(final String Message, final int Duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivityDeviceList.this, Message, Duration).show();
			}
		});
	}

	public void VibrateTip() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Vibrator vibrator = (Vibrator)getSystemService (VIBRATOR_SERVICE);
				// Pattern of 0 ms wait, 10 ms on, 20 ms off, 30 ms on; -1 plays it once without
				// repeating.
				vibrator.vibrate(new long[]{0,10,20,30},-1);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Date CurrentDatetime = new Date();

		// a second back tap within 2 seconds exits the app
		if ((CurrentDatetime.getTime() - LastBackTapTime.getTime()) > 2000L) {
			ShowMessage(getString(R.string.msg_tap_exit));
			// The time is recorded only on a hint tap: taps at 0 s and 1.5 s exit, while taps at 0
			// s and 2.5 s show the hint again and restart the two-second window.
			LastBackTapTime = CurrentDatetime;
		}
		else {
			// App.CleanUp runs before finish so shared App state is released when the user exits
			// this way.
			App.CleanUp();
			finish();
		}
	}
}
