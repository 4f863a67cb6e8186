package jp.talridex.apl.pictbook.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ConfigManager;

/**
 * 設定・ヘルプ画面: the hint toast setting, kept in the app's settings, the help pages and the
 * app's version.
 */
public class PrefActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be bound to the app's settings before they are added.
		ConfigManager.setPreferencesTarget(this);
		addPreferencesFromResource(R.xml.activity_preference);

		try {
			findPreference(ConfigManager.CONFIG_APL_VERSION).setSummary(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogManager.e(getClass().getSimpleName(), "no package info");
		}
	}
}
