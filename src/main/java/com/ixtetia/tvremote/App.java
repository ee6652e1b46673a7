/*
 * Keeps process-wide static state that Init fills from the launcher activity: its
 * SharedPreferences, the app's version name, the stored macros and the ServiceManager whose device
 * list is the very list behind DeviceListAdapter. Init has to run first, because Preferences
 * starts null and the flag and macro methods use it. Macros live in one in-memory list that
 * callers change through updateMacro, removeMacro or the list from getMacros. SaveMacros writes
 * that list as JSON under "macros", and LoadMacros, run by Init, reads it back.
 */
package com.ixtetia.tvremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtetia.tvremote.control.Macro;
import com.ixtetia.tvremote.view.ActivityDeviceList;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state set up by the launcher: the TV search and its list, the stored macros and the
 * per-version flags.
 */
public class App {
	public static final String PACKAGE_NAME = "com.ixtetia.tvremote";

	public static ServiceManager ServiceManager = null;
	public static ArrayAdapter<Device> DeviceListAdapter = null;

	private static SharedPreferences Preferences = null;
	private static String AppVersion = "";
	private static final List<Macro> Macros = new ArrayList<Macro>();

	public static void Init(ActivityDeviceList activity) {
		Preferences = activity.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		try {
			// If the package is not found, AppVersion keeps its initial value, so the per-version
			// flags no longer reset when the version changes.
			AppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ex) {
		}
		// Needs Preferences from the first step; it clears the list before reading, so a second
		// Init does not duplicate macros.
		LoadMacros();

		// The constructor already sends the search. deviceAdded posts work to the UI thread that
		// calls DeviceListAdapter, so the adapter must be assigned before the UI thread runs that
		// work.
		ServiceManager = new ServiceManager(activity);
		// a row's position is the TV's index in the search's list
		DeviceListAdapter = new ArrayAdapter<Device>(activity, android.R.layout.simple_list_item_1, ServiceManager.GetDeviceList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView)super.getView(position, convertView, parent);
				row.setText(getItem(position).getFriendlyName());
				return row;
			}
		};
	}

	public static void CleanUp() {
		if (ServiceManager != null) {
			ServiceManager.Shutdown();
			ServiceManager = null;
		}
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// a flag of the running app version only, unset again in a new version
	public static boolean GetCfgAppVer(String key) {
		// A flag never set reads false. For key "k" in version 1.0 the stored key is "k_1.0", so
		// the same call in another version reads a different entry.
		return Preferences.getBoolean(key + "_" + AppVersion, false);
	}

	public static void SetCfgAppVer(String key, boolean value) {
		Preferences.edit().putBoolean(key + "_" + AppVersion, value).apply();
	}

	public static List<Macro> getMacros() {
		return Macros;
	}

	public static Macro getMacro(int index) {
		for (Macro macro : Macros) {
			if (macro.getIndex() == index) {
				return macro;
			}
		}
		return null;
	}

	// replaces the macro with the same index, or adds it
	public static void updateMacro(Macro macro) {
		Macro stored = getMacro(macro.getIndex());
		if (stored != null) {
			// set keeps the replaced macro's place, which is also its row on the remote; a new
			// macro goes at the end.
			Macros.set(Macros.indexOf(stored), macro);
		}
		else {
			Macros.add(macro);
		}
	}

	public static void removeMacro(Macro macro) {
		// With no macro of that index this becomes remove(null), which leaves the list unchanged
		// unless a null was stored.
		Macros.remove(getMacro(macro.getIndex()));
	}

	public static void SaveMacros() {
		JSONArray json = new JSONArray();
		try {
			for (Macro macro : Macros) {
				// Every macro needs its trailing entry, because with an empty list subList(0, -1)
				// throws. Actions Power, Mute, "" are written as ["Power","Mute"].
				List<String> actions = macro.getActions();
				// the last, empty action is the editor's add row
				json.put(new JSONObject().put("index", macro.getIndex()).put("title", macro.getTitle())
						.put("actions", new JSONArray(actions.subList(0, actions.size() - 1))));
			}
		}
		catch (JSONException ex) {
		}
		Preferences.edit().putString("macros", json.toString()).apply();
	}

	private static void LoadMacros() {
		Macros.clear();
		try {
			JSONArray json = new JSONArray(Preferences.getString("macros", "[]"));
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				Macro macro = new Macro(item.getInt("index"), item.getString("title"));
				JSONArray actions = item.getJSONArray("actions");
				for (int j = 0; j < actions.length(); j++) {
					// A new Macro already holds the empty entry, and each insert at j lands before
					// it, so ["Power","Mute"] loads back as Power, Mute, "".
					macro.addAction(j, actions.getString(j));
				}
				Macros.add(macro);
			}
		}
		catch (JSONException ex) {
		}
	}
}
