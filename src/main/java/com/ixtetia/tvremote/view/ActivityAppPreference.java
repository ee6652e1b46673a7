/*
 * Builds the settings screen in code: onCreate installs the hierarchy from
 * createPreferenceHierarchy, which fills an info category with a name-and-version row and adds a
 * Share row at the top level. Tapping Share opens the system chooser for a plain-text send intent
 * that carries a store link built from App.PACKAGE_NAME.
 */
package com.ixtetia.tvremote.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixtetia.tvremote.App;
import com.ixtetia.tvremote.R;

/**
 * Settings screen built in code rather than from XML. It holds one info category showing the app
 * name and version, and a Share entry.
 */
public class ActivityAppPreference extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(createPreferenceHierarchy());
    }

    private PreferenceScreen createPreferenceHierarchy()
    {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory AppInfoPrefCat = new PreferenceCategory(this);
        AppInfoPrefCat.setTitle(getString(R.string.title_app_info));
        root.addPreference(AppInfoPrefCat);

        try {
            Preference AppVersion = new Preference(this);
            AppVersion.setTitle(getString(R.string.app_name));
            // The summary is "V " followed by the installed versionName, so a versionName of 1.2
            // shows as "V 1.2"; if the package lookup throws, this row is never added and the info
            // category stays empty.
            AppVersion.setSummary("V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            AppInfoPrefCat.addPreference(AppVersion);
        }
        catch (PackageManager.NameNotFoundException ex) {

        }

        Preference SharePref = new Preference(this);
        SharePref.setTitle(getString(R.string.title_share));
        // The listener is a field initialised when the activity is constructed, so it is already
        // non-null when onCreate builds this row.
        SharePref.setOnPreferenceClickListener(shareAppClickListener);
        root.addPreference(SharePref);

        return root;
    }

    private final Preference.OnPreferenceClickListener shareAppClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try
            {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject and body text are fixed strings; only the package name in the link
                // comes from App.
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sony TV Remote");

                String sAux = "Let me recommend you this awesome application:\n\n";
                sAux = sAux + "Sony TV Remote\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + App.PACKAGE_NAME + "\n\n";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                // The chooser lets the user pick the target app; any exception while building or
                // starting it is swallowed, so a failed share does nothing visible.
                startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
            catch (Exception ex)
            {

            }

            // Returning true marks the click as handled whether or not the share started.
            return true;
        }
    };
}
