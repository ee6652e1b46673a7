/*
 * Robolectric tests of the remote and the macro editor, built on DeviceListTest's static helpers
 * and its shared Tvs. OpenRemote finds one TV, puts a macro straight into App at index 3, and
 * opens the remote by tapping the TV in the launcher's list. The TV keeps each IRCCCode it
 * receives in Codes, in arrival order, and the checks compare these with the literal codes below.
 * Saving is checked by starting a new launcher, which reloads the macros from preferences.
 */
package com.ixtetia.tvremote;

import static com.ixtetia.tvremote.DeviceListTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ixtetia.tvremote.control.*;
import com.ixtetia.tvremote.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.TvStandIn;

/** The remote and the macro editor, opened from the launcher for a TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	/**
	 * The codes Commands holds for Power, VolumeUp and Mute, written out so the checks compare
	 * what the TV received with the table's values.
	 */
	static final String POWER = "AAAAAQAAAAEAAAAVAw==", VOLUME_UP = "AAAAAQAAAAEAAAASAw==", MUTE = "AAAAAQAAAAEAAAAUAw==";

	/** Finds the TV from the launcher, stores a macro of the given actions at index 3, and taps the TV. */
	static ActivityRemoteControl OpenRemote(String... actions) throws Exception {
		ActivityDeviceList launcher = Start(true, new TvStandIn(0, "Lounge"));
		WaitFor(() -> App.DeviceListAdapter.getCount() == 1);
		// Index 3 makes the New macro row's index 4, the largest index plus one.
		Macro macro = new Macro(3, "Evening");
		for (String action : actions) {
			// Each action goes in before the trailing empty entry; with "Mute" the list becomes
			// Mute, "".
			macro.addAction(macro.getActions().size() - 1, action);
		}
		// Kept in memory only; nothing is written to preferences here.
		App.updateMacro(macro);
		Next(launcher, ActivityHtmlView.class);
		shadowOf((ListView)launcher.findViewById(R.id.device_list)).performItemClick(0);
		return Open(launcher, ActivityRemoteControl.class);
	}

	/** Taps (or long-taps) a row of the remote's macro list and returns the editor it opens. */
	static ActivityMacroConfiguration OpenEditor(ActivityRemoteControl remote, int row, boolean longTap) {
		ListView macros = remote.findViewById(R.id.macro_list);
		if (longTap) {
			macros.getOnItemLongClickListener().onItemLongClick(macros, null, row, row);
		}
		else {
			shadowOf(macros).performItemClick(row);
		}
		return Open(remote, ActivityMacroConfiguration.class);
	}

	static View Row(ListView list, int position) {
		// Idling lets the list lay out its rows first. getChildAt counts laid-out children, which
		// match positions while every row fits on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	/**
	 * The array must be the one behind that row's spinner, since the index is looked up in it; a
	 * name that is not in the array gives -1.
	 */
	static void Choose(View row, String[] actions, String action) {
		((Spinner)row.findViewById(R.id.action_spinner)).setSelection(asList(actions).indexOf(action));
	}

	@After
	public void StopTvs() {
		// Reuses the launcher test's cleanup, which reads the static Tvs that OpenRemote set.
		new DeviceListTest().StopTvs();
	}

	@Test
	public void KeysAreSentInTheOrderTapped() throws Exception {
		ActivityRemoteControl remote = OpenRemote();
		assertEquals("Lounge", remote.getTitle());
		ViewGroup keys = remote.findViewById(R.id.key_grid);
		// By Commands order, children 0 and 2 are Power and VolumeUp. Each send runs on its own
		// thread, so the test waits after each tap.
		keys.getChildAt(0).performClick();
		WaitFor(() -> Tvs[0].Codes.size() == 1);
		keys.getChildAt(2).performClick();
		WaitFor(() -> Tvs[0].Codes.size() == 2);
		assertEquals(asList(POWER, VOLUME_UP), Tvs[0].Codes);

		// a name outside the table sends nothing, and a TV that is gone ends nothing
		IRCCController controller = new IRCCController(App.ServiceManager.GetActiveDevice());
		controller.SendCommand("Nope");
		assertEquals(2, Tvs[0].Codes.size());
		Tvs[0].Stop();
		// The post to the stopped TV fails inside SendCommand, which only logs it; the test passes
		// by not throwing.
		controller.SendCommand("Power");
	}

	@Test
	public void MacroListPlaysAndOpensTheEditor() throws Exception {
		ActivityRemoteControl remote = OpenRemote("Mute");
		shadowOf((ListView)remote.findViewById(R.id.macro_list)).performItemClick(0);
		WaitFor(() -> Tvs[0].Codes.equals(asList(MUTE)));
		assertEquals(3, OpenEditor(remote, 0, true).getIntent().getIntExtra(ActivityMacroConfiguration.INDEX_EXTRA, -1));
		// Row 1 is the New macro row, so it gets 3 + 1.
		assertEquals(4, OpenEditor(remote, 1, false).getIntent().getIntExtra(ActivityMacroConfiguration.INDEX_EXTRA, -1));
	}

	@Test
	public void EditorAddsChangesRemovesAndSaves() throws Exception {
		ActivityMacroConfiguration editor = OpenEditor(OpenRemote(), 1, false);
		ListView list = editor.findViewById(R.id.macro_action_list);
		for (String action : new String[] {"Power", "Mute"}) {
			View row = Row(list, list.getCount() - 1);
			row.findViewById(R.id.action_add).performClick();
			Choose(row, Macro.GetActionListWithEmpty(), action);
		}
		Choose(Row(list, 0), Macro.GetActionList(), "Home");
		Row(list, 1).findViewById(R.id.action_remove).performClick();
		((TextView)editor.findViewById(R.id.macro_title)).setText("Night");
		editor.findViewById(R.id.macro_save_btn).performClick();
		// Back leaves without saving
		((TextView)editor.findViewById(R.id.macro_title)).setText("Unsaved");
		editor.onBackPressed();
		assertTrue(editor.isFinishing());

		// A new launcher reloads the macros from preferences, so the checks read what the save
		// wrote rather than the list in memory.
		Start(true, Tvs);
		assertEquals("Night", App.getMacro(4).getTitle());
		// The trailing empty entry comes back from LoadMacros, not from the saved JSON.
		assertEquals(asList("Home", ""), App.getMacro(4).getActions());
	}

	@Test
	public void EditorPreviewsThenDiscards() throws Exception {
		ActivityMacroConfiguration editor = OpenEditor(OpenRemote("Power", "DELAY_1S", "Mute"), 0, true);
		editor.findViewById(R.id.macro_preview_btn).performClick();
		// Two codes, not three, because the empty add row at the end sends nothing.
		WaitFor(() -> Tvs[0].Codes.size() == 2);
		assertEquals(asList(POWER, MUTE), Tvs[0].Codes);
		assertTrue(Tvs[0].CodeTimes.get(1) - Tvs[0].CodeTimes.get(0) >= 1000);

		editor.findViewById(R.id.macro_discard_btn).performClick();
		assertTrue(editor.isFinishing());
		Start(true, Tvs);
		// Index 3 was only ever in memory, and discarding saved nothing, so the reload has no
		// macro 3.
		assertNull(App.getMacro(3));
	}
}
