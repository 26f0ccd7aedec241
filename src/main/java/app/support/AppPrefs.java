/*
 * Keeps app settings in two static stores: an encrypted preference file for versions, passwords
 * and times, and the default shared preferences for plain flags. init must run before any other
 * method, because every accessor reads a static field that is null until then and would throw
 * NullPointerException. Getters fall back to fixed defaults when a key is unset.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import xyz.alvomex.wuster.App;

public class AppPrefs {
  public static EncryptedPreferences store;
  public static SharedPreferences prefs;
  /**
   * The encryption password is the MD5 hash of a constant, so the same store opens the same way on
   * every launch.
   */
  public static final String storeName = Md5Utils.md5("STORE_KEY_PLACEHOLDER");

  public static boolean checkVersionChanged() {
    String newV = App.getVersionName();
    // On first launch the stored value is null, so this reports a change and records the current
    // version name.
    if (!newV.equals(store.getString("current_v", null))) {
      store.edit().putString("current_v", newV).apply();
      return true;
    }
    return false;
  }

  public static String getEasPassword() {
    return store.getString("easPass", "");
  }

  public static String getLastEventTime() {
    String time = prefs.getString("lastEventTime", null);
    if (time == null) {
      // With no saved time it reports one week before now; 7*24*3600*1000 = 604,800,000 still fits
      // in an int.
      time = DateUtils.formatMillis(System.currentTimeMillis() - 7 * 24 * 3600 * 1000, DateUtils.dateTimeFormat);
    }
    return time;
  }

  public static String getNoticeTime() {
    return store.getString("noticeTime", DateUtils.nowDateTime());
  }

  public static long getTimeOffset() {
    return store.getLong("timeOffset", 0L);
  }

  public static void init(Context context) {
    store = new EncryptedPreferences.Builder(context).withEncryptionPassword(storeName).withPreferenceName("SP_WUSTER").build();
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static boolean isCommunityClosed() {
    return prefs.getBoolean("closeCommunity", false);
  }

  public static boolean isCommunityClosedDefault() {
    // Same key as isCommunityClosed; the two differ only in the result when the flag was never
    // written.
    return prefs.getBoolean("closeCommunity", true);
  }

  public static boolean isExperimentUserMissing() {
    String name = store.getString("experimentUserName", null);
    String pass = store.getString("experimentPass", null);
    return TextUtils.isEmpty(name) || TextUtils.isEmpty(pass);
  }

  public static boolean isScheduleUpdateNeeded(String time) {
    // An unset version defaults to the current time, so callers only see true for a time later
    // than now.
    String s = store.getString("scheduleVersion", DateUtils.formatNow(DateUtils.dateTimeFormat));
    // Stored strings shorter than five characters are treated as no usable timestamp, and no
    // update is requested.
    if (s.length() < 5) {
      return false;
    }
    long timeHaved = DateUtils.parseMillis(s, DateUtils.dateTimeFormat);
    long timeToUpdate = DateUtils.parseMillis(time, DateUtils.dateTimeFormat);
    return timeToUpdate > timeHaved;
  }

  public static void setEasPassword(String pass) {
    store.edit().putString("easPass", pass).apply();
  }

  public static void setLastEventTime(String time) {
    prefs.edit().putString("lastEventTime", time).apply();
  }

  public static void setNoticeTime(String time) {
    store.edit().putString("noticeTime", time).apply();
  }

  public static void setShouldShowLoginLead(boolean bool) {
    prefs.edit().putBoolean("shouldShowLoginLead", bool).apply();
  }

  public static boolean shouldShowLoginLead() {
    return prefs.getBoolean("shouldShowLoginLead", true);
  }

  /**
   * Always stores the new value, then reports whether it differed; the first call returns true
   * unless newVersion is 0, since the default is 0.
   */
  public static boolean updateCacheVersion(int newVersion) {
    int oldVersionCode = store.getInt("cacheVersion", 0);
    store.edit().putInt("cacheVersion", newVersion).apply();
    return oldVersionCode != newVersion;
  }
}
