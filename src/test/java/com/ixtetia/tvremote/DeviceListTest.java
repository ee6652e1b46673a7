/*
 * Robolectric tests of the launcher and the screens it opens. Start aims the UPnP search at the
 * given TvStandIn objects on loopback through Reach, and sets the Wi-Fi state, before building
 * ActivityDeviceList. WaitFor then lets the search threads work while draining the main looper,
 * because found devices reach the list only through work posted there. Next and Open take intents
 * in the order the activity started them, so tests first take off the Usage page intent that a
 * first start leaves. StopTvs calls App.CleanUp and stops the TVs the last Reach recorded.
 */
package com.ixtetia.tvremote;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.*;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.*;
import android.webkit.WebView;
import android.widget.*;

import com.ixtetia.tvremote.view.*;

import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import tv.TvStandIn;

/** The launcher screen, started as the app starts, and the screens it opens; TV stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * Static and shared with RemoteControlTest through its static import. Every Reach replaces it,
	 * so StopTvs stops the TVs of the last search.
	 */
	static TvStandIn[] Tvs = {};

	/** Starts the launcher with Wi-Fi on or off; the search reaches the given TV stand-ins only. */
	static ActivityDeviceList Start(boolean wifi, TvStandIn... tvs) {
		// Set before the activity is built, since the first search goes out while the activity is
		// set up.
		Reach(tvs);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, wifi ? State.CONNECTED : State.DISCONNECTED));
		return Robolectric.buildActivity(ActivityDeviceList.class).setup().get();
	}

	static void Reach(TvStandIn... tvs) {
		Tvs = tvs;
		String targets = "127.0.0.1:9";
		for (TvStandIn tv : tvs) {
			targets += ",127.0.0.1:" + tv.GetPort();
		}
		System.setProperty("cling.ssdp.address", targets);
	}

	/** Runs the UI thread until the condition holds, for 10 s at most. */
	static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling the main looper runs the deviceAdded work posted from the search thread;
			// without it the adapter count never changes.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static Intent Next(Activity activity, Class<?> screen) {
		// Each call takes the next intent off the shadow's queue; when none is left it gives null,
		// and the test fails on it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity started last. */
	static <T extends Activity> T Open(Activity activity, Class<T> screen) {
		return Robolectric.buildActivity(screen, Next(activity, screen)).setup().get();
	}

	@After
	public void StopTvs() {
		// Stops the search of this test's launcher before its TVs go away.
		App.CleanUp();
		for (TvStandIn tv : Tvs) {
			tv.Stop();
		}
	}

	@Test
	public void WithoutWifiOnlyADialogThatClosesTheScreen() {
		ActivityDeviceList activity = Start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void UsagePageOpensOnTheFirstStartOnly() {
		ActivityDeviceList activity = Start(true);
		assertTrue(activity.findViewById(R.id.no_device_msg).isShown());
		assertEquals("file:///android_asset/Usage.htm", Next(activity, ActivityHtmlView.class).getStringExtra(ActivityHtmlView.HTML_FILE_EXTRA));
		// A second launcher in the same test finds the first-start flag already set and opens
		// nothing.
		assertNull(shadowOf(Start(true)).getNextStartedActivity());
		shadowOf(activity).clickMenuItem(R.id.menu_usage);
		assertEquals("Usage", Next(activity, ActivityHtmlView.class).getStringExtra(ActivityHtmlView.TITLE_EXTRA));
	}

	@Test
	public void HelpPageShowsWhatItIsGivenAndItsButtonClosesIt() {
		ActivityDeviceList activity = Start(true);
		Next(activity, ActivityHtmlView.class);
		activity.findViewById(R.id.help_btn).performClick();
		ActivityHtmlView page = Open(activity, ActivityHtmlView.class);
		assertEquals("Help", page.getTitle().toString());
		assertEquals("file:///android_asset/Help.htm", shadowOf((WebView)page.findViewById(R.id.web_view)).getLastLoadedUrl());
		Button button = page.findViewById(R.id.back_btn);
		assertEquals("Return", button.getText().toString());
		button.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void AboutShowsNameAndVersionAndShares() {
		ActivityDeviceList activity = Start(true);
		Next(activity, ActivityHtmlView.class);
		shadowOf(activity).clickMenuItem(R.id.menu_about_app);
		// The menu item opens the preferences screen; taking its intent off the queue leaves the
		// one from about_btn for Open below.
		Next(activity, ActivityAppPreference.class);
		activity.findViewById(R.id.about_btn).performClick();
		ActivityAppPreference about = Open(activity, ActivityAppPreference.class);
		PreferenceScreen root = about.getPreferenceScreen();
		Preference version = ((PreferenceCategory)root.getPreference(0)).getPreference(0);
		assertEquals("TV Remote", version.getTitle());
		assertEquals("V 1.0", version.getSummary());

		Preference share = root.getPreference(1);
		// The listener is called directly rather than through a click on the preference's view.
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixtetia.tvremote"));
	}

	@Test
	public void FindsTvsOnceEachAndOpensTheTappedOne() throws Exception {
		// Port 0 lets the system pick a free UDP port, which GetPort reports to Reach.
		ActivityDeviceList activity = Start(true, new TvStandIn(0, "Living room"), new TvStandIn(0, "Kitchen"));
		WaitFor(() -> App.DeviceListAdapter.getCount() == 2);
		assertFalse(activity.findViewById(R.id.no_device_msg).isShown());
		// A recorded pattern shows that the vibration tip ran.
		assertNotNull(shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Found "));
		ListView list = activity.findViewById(R.id.device_list);
		for (int i = 0; i < 2; i++) {
			assertEquals(App.ServiceManager.GetDeviceList().get(i).getFriendlyName(),
					((TextView)App.DeviceListAdapter.getView(i, null, list)).getText().toString());
		}

		// The first two TVs answer the new search as well. The count staying at 3 after the extra
		// wait and idle shows that they were not added twice.
		Reach(Tvs[0], Tvs[1], new TvStandIn(0, "Bedroom"));
		activity.findViewById(R.id.refresh_btn).performClick();
		WaitFor(() -> App.DeviceListAdapter.getCount() == 3);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, App.DeviceListAdapter.getCount());
		assertEquals("Bedroom", App.ServiceManager.GetDeviceList().get(2).getFriendlyName());

		Next(activity, ActivityHtmlView.class);
		// Row 1 is the second device found; it becomes active before the remote opens.
		shadowOf(list).performItemClick(1);
		assertSame(App.ServiceManager.GetDeviceList().get(1), App.ServiceManager.GetActiveDevice());
		Next(activity, ActivityRemoteControl.class);
	}

	@Test
	public void SecondBackTapWithinTwoSecondsExits() {
		ActivityDeviceList activity = Start(true);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// ServiceManager is null again, as CleanUp leaves it.
		assertNull(App.ServiceManager);
	}
}
