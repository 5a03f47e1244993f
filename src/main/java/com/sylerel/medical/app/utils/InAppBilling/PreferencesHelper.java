/*
 * Holds ad and feature gating state in static fields, and keeps the ad-disable flag and two
 * since-install counters in a private SharedPreferences file. Cycle and per-start counters exist
 * only in memory and restart with the process. loadSettings restores the persisted values. The
 * increment methods bump the counters and write the since-install counter. The check methods
 * compare the counters with thresholds taken from the application's AdsConfigManager. The field
 * initializer at class load reads that repository, so the application holder must be ready before
 * this class is first touched.
 */
package com.sylerel.medical.app.utils.InAppBilling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.data.models.StaticData;

import app.dictionary.search.AdsConfigManager;

public class PreferencesHelper
{
	private static final String TAG = "PreferencesHelper";

	private static final String KEY_DISABLED_ADS = "disabledADS";
	private static final String SETTINGS = "com.jalnevo.dictionaries.dictionary16.settings";

	private static Integer s_scannerActiveCountFromInstall = 0;
	/**
	 * Starts equal to the start-ads threshold, so the cycle test in isScannerActive is false until
	 * turnOnScannerActive sets it to 0.
	 */
	private static Integer s_scannerActiveCountCycle = MyApplication.AppContextHolder.getInstance().getRepository().scannerActiveCountToStartAds;
	private static final String KEY_COUNT_FROM_START = "scannerCountFromStart";

	private static boolean s_historyDeleteActive = false;

	private static boolean s_disabledADS = false;

	private static Integer s_fullscreenAdsCountFromInstall = 0;
	private static Integer s_fullscreenAdsCountFromStartApp = 0;
	/**
	 * The large negative start keeps the cycle count below any ordinary threshold for many
	 * increments until resetCountFullscreenAds sets it to 0.
	 */
	private static Integer s_fullscreenAdsCountCycle = -10000;
	private static final String KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL = "fullscreenAdsCountFromInstall";



	public static void incFullscreenAdsCycleCount(@NonNull Context context)
	{
		s_fullscreenAdsCountCycle += 1;
		s_fullscreenAdsCountFromStartApp += 1;
		// Only the since-install count is persisted; the cycle and per-start counts are lost when
		// the process ends.
		s_fullscreenAdsCountFromInstall += 1;

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		//save
		prefEditor.putInt(KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL, s_fullscreenAdsCountFromInstall);

		prefEditor.apply();
	}

	public static boolean isAdsDisabled(@NonNull Context context)
	{
		// True when the static ad switch is off or the ad-disable flag was loaded or saved as
		// true; the context argument is not used.
		return !StaticData.needAdsShow || s_disabledADS;
	}

	static public boolean isHistoryDeleteActive(@NonNull Context context)
	{
		return s_historyDeleteActive || isAdsDisabled(context);
	}

	static public boolean isNeedFullscreenAdsShow(@NonNull Context context) {
		Context app_context = MyApplication.appContext;
		AdsConfigManager adsConfigManager = MyApplication.AppContextHolder.getInstance().getRepository();

		if (isAdsDisabled(context))
		{
			return true;
		}
		else
		{
			// Example: install threshold 5 and install count 7 pass this test; with a start-app
			// threshold of 2, a start-app count of 1, a cycle threshold of 3 and a cycle count of
			// -9999, the result is false.
			if (s_fullscreenAdsCountFromInstall < adsConfigManager.fullscreenAdsCountFromInstall)
			{
				return false;
			}
			else if (s_fullscreenAdsCountFromStartApp < adsConfigManager.fullscreenAdsCountFromStartApp)
			{
				if (s_fullscreenAdsCountCycle < adsConfigManager.fullscreenAdsCycleCount)
				{
					return false;
				}
			}

			return true;
		}
	}

	static public boolean isScannerActive(@NonNull Context context)
	{
		Context app_context = MyApplication.appContext;
		AdsConfigManager adsConfigManager = MyApplication.AppContextHolder.getInstance().getRepository();

		// Any one of the three conditions is enough; for example, a since-install count of 2
		// against a threshold of 4 keeps the result true.
		if (isAdsDisabled(context) || s_scannerActiveCountFromInstall < adsConfigManager.scannerActiveCountFromInstall || s_scannerActiveCountCycle < adsConfigManager.scannerActiveCountToStartAds)
		{
			return true;
		}
		else
			return false;
	}

	static public void loadSettings(@NonNull Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);

		// On an empty file, the counters keep their in-memory values and only the flag is forced
		// to false.
		if(settings.getAll().size() == 0)
		{
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.clear();

			prefEditor.apply();
			s_disabledADS = false;
		}
		else
		{
			s_disabledADS = settings.getBoolean(KEY_DISABLED_ADS, false);

			s_scannerActiveCountFromInstall = settings.getInt(KEY_COUNT_FROM_START, 0);
			s_fullscreenAdsCountFromInstall = settings.getInt(KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL, 0);
		}
	}

	public static void resetCountFullscreenAds()
	{
		s_fullscreenAdsCountCycle = 0;
		// After a reset, the start-app count sits far below its threshold, so
		// isNeedFullscreenAdsShow then depends on the cycle count alone.
		s_fullscreenAdsCountFromStartApp = -10000;
	}

	public static void savePurchase(@NonNull Context context, @NonNull Purchase purchase, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();

		// DISABLE_ADS is the only constant, so default is never reached; apply still runs but
		// commits an empty edit.
		switch (purchase)
		{
			case DISABLE_ADS:
			{
				prefEditor.putBoolean(KEY_DISABLED_ADS, value);
				s_disabledADS = value;
			} break;

			default:
				break;
		};

		prefEditor.apply();
	}

	/**
	 * Writes only the ad-disable flag; the counters are saved by their own increment methods.
	 */
	static public void saveSettings(@NonNull Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();

		//save
		prefEditor.putBoolean(KEY_DISABLED_ADS, s_disabledADS);

		prefEditor.apply();
	}

	public static void scannerActiveCountInc(@NonNull Context context)
	{
		s_scannerActiveCountCycle += 1;
		s_scannerActiveCountFromInstall += 1;

		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		//save
		prefEditor.putInt(KEY_COUNT_FROM_START, s_scannerActiveCountFromInstall);

		prefEditor.apply();
	}

	static public void turnOnMoreFunctionActive()
	{
		s_historyDeleteActive = true;
	}

	static public void turnOnScannerActive()
	{
		// A cycle count of 0 is below any positive start-ads threshold, so isScannerActive returns
		// true until enough increments reach it.
		s_scannerActiveCountCycle = 0;
	}

	public enum Purchase
	{
		DISABLE_ADS;
	};
}
