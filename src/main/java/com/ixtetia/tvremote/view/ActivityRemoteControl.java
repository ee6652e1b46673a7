/*
 * Builds the remote for the device that ServiceManager holds as active. It has one button per
 * Commands key in table order, and a macro list that onResume rebuilds from App.getMacros with a
 * trailing New macro row. List positions therefore equal positions in App's macro list, and both
 * click handlers depend on that. Keys and macros go through Play on a new thread, because
 * IRCCController blocks on the network.
 */
package com.ixtetia.tvremote.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;

import com.ixtetia.tvremote.App;
import com.ixtetia.tvremote.R;
import com.ixtetia.tvremote.ServiceManager;
import com.ixtetia.tvremote.control.IRCCController;
import com.ixtetia.tvremote.control.Macro;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 * Remote control for the active device: a button per key, then the stored macros and a last
 * "New macro" row. A tap plays a macro, a long tap edits it.
 */
public class ActivityRemoteControl extends Activity {
	private ListView MacroListView = null;
	private IRCCController Controller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);

		// The active device must be set before this screen starts; a null one fails on
		// getFriendlyName.
		Device CurrentDevice = App.ServiceManager.GetActiveDevice();
		setTitle(CurrentDevice.getFriendlyName());
		// Without the IRCC service Controller stays null and nothing is sent.
		if (ServiceManager.ContainIRCCService(CurrentDevice)) {
			Controller = new IRCCController(CurrentDevice);
		}

		GridLayout KeyGrid = (GridLayout)findViewById(R.id.key_grid);
		for (final String Key : IRCCController.Commands.keySet()) {
			Button KeyBtn = new Button(this);
			KeyBtn.setText(Key);
			KeyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Play(Key, null);
				}
			});
			KeyGrid.addView(KeyBtn);
		}

		MacroListView = (ListView)findViewById(R.id.macro_list);
		MacroListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Macro> Macros = App.getMacros();
				// Any row past the macros is the New macro row.
				if (position < Macros.size()) {
					Play(null, Macros.get(position));
					return;
				}
				// "New macro" gets an index that no macro has
				int NewIndex = 0;
				for (Macro macro : Macros) {
					// Stored indices 3 and 7 give 8; with no macros NewIndex stays 0.
					NewIndex = Math.max(NewIndex, macro.getIndex() + 1);
				}
				EditMacro(NewIndex);
			}
		});
		MacroListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < App.getMacros().size()) {
					EditMacro(App.getMacros().get(position).getIndex());
				}
				// Returning true on the New macro row as well marks the long tap as handled, so no
				// plain click follows and no editor opens.
				return true;
			}
		});
	}

	// Read again on each return, so a save or a discard in the editor shows.
	@Override
	protected void onResume() {
		super.onResume();
		List<String> Titles = new ArrayList<String>();
		for (Macro macro : App.getMacros()) {
			Titles.add(macro.getTitle());
		}
		Titles.add(getString(R.string.text_new_macro));
		MacroListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Titles));
	}

	private void EditMacro(int index) {
		// The editor gets only the index; the macro object itself stays in App.
		startActivity(new Intent(this, ActivityMacroConfiguration.class).putExtra(ActivityMacroConfiguration.INDEX_EXTRA, index));
	}

	// Sends the key, or plays the macro, on its own thread, as the macro preview does.
	private void Play(final String Key, final Macro macro) {
		new Thread() {
			@Override
			public void run() {
				// A macro takes precedence when both a key and a macro are given.
				if (Controller != null && macro != null) {
					Controller.PlayMacro(macro);
				}
				else if (Controller != null) {
					Controller.SendCommand(Key);
				}
			}
		}.start();
	}
}
