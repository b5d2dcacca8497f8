/*
 * Wraps one private SharedPreferences file, named by prefsName, behind a single shared instance,
 * so the rest of the app reads and writes game and settings values through fixed key strings. init
 * must be called with a Context before any other method, because every getter and setter goes
 * through the preferences field it fills. Typed setters delegate to putInt, putLong, putString and
 * putBoolean, each of which opens an editor, writes one key and finishes it through applyEditor.
 * Typed getters delegate to the generic get methods with a per-key default, which is returned
 * while that key has never been written.
 */
package org.garvivo.android.doglinestamp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Suppresses lint's CommitPrefEdits check, which cannot follow editors into applyEditor where they
 * are finished, and NewApi, since apply is only reached behind the SDK check in useApply.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {
    // Built eagerly when the class loads, so getInstance never returns null; the synchronized
    // getter only returns this field.
    private static AppPreferences instance = new AppPreferences();

    private static String prefsName = "PREF_GARVIVO";

    // apply exists from API 9 (GINGERBREAD) onward; it updates memory at once and writes to disk
    // in the background, while commit writes synchronously on the calling thread.
    private static boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    // Null until init runs, so any getter or setter called earlier throws NullPointerException.
    private SharedPreferences preferences;

    private void applyEditor(SharedPreferences.Editor edit) {
        if (useApply) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    protected AppPreferences() {}

    public static synchronized AppPreferences getInstance() {
        return instance;
    }

    // MODE_PRIVATE keeps the file readable only by this app; calling init again just fetches the
    // file with the same name.
    public void init(Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // Returns true until setFirstClockButtonClick(false) has been stored, so a fresh install sees
    // the first-click case.
    public boolean isFirstClockButtonClick() {
        return getBoolean("pref_is_first_click_clock_btn", true);
    }

    // The generic getters return defValue when the key is absent; SharedPreferences throws
    // ClassCastException if the key holds a value of another type, so each key must always be
    // written with the same put method.
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBonusStamp(String value) {
        putString("pref_4bouns_stamp", value);
    }

    public void setClockType(int value) {
        putInt("pref_key_clock_type", value);
    }

    public void setContinuouslyLose(int continuouslyCount) {
        putInt("pref_continuously_lose", continuouslyCount);
    }

    public void setGachaNotificationEnabled(boolean value) {
        putBoolean("pref_enable_gacha_notification", value);
    }

    public void setSoundEnabled(boolean value) {
        putBoolean("pref_enable_sound", value);
    }

    // Builds one key per type and position, joined by underscores: type 2, pos 7 gives
    // pref_stamp_enable_2_7, and the separator keeps type 1, pos 12 (1_12) apart from type 11, pos
    // 2 (11_2); isStampEnabled reads the same key.
    public void setStampEnabled(int type, int pos, boolean enabled) {
        putBoolean("pref_stamp_enable_" + type + "_" + pos, enabled);
    }

    public void setGameGachaStar(int value) {
        putInt("pref_game_gacha_star", value);
    }

    public void setHeaderPosition(int headerPosition) {
        putInt("pref_header_position", headerPosition);
    }

    public void setInstallReferrer(String installReferrerUrl) {
        putString("pref_install_referrer", installReferrerUrl);
    }

    public void setFirstClockButtonClick(boolean value) {
        putBoolean("pref_is_first_click_clock_btn", value);
    }

    public void setFirstGacha(boolean value) {
        putBoolean("pref_is_first_gacha", value);
    }

    public void setFirstPermissionRequest(boolean value) {
        putBoolean("pref_is_first_request_permission", value);
    }

    public void setLastChristmasYear(int value) {
        putInt("pref_key_last_christmas_year", value);
    }

    public void setLastCompleteRate(int value) {
        putInt("pref_key_last_complete_rate", value);
    }

    public void setLastLaunchTime(long value) {
        putLong("pref_last_launch_time", value);
    }

    public void setLastNewYearEveYear(int value) {
        putInt("pref_key_last_newyeareve_year", value);
    }

    public void setLastNewYearYear(int value) {
        putInt("pref_key_last_newyear_year", value);
    }

    public void setLastRewardVideoTime(long value) {
        putLong("pref_last_reward_videwo_time", value);
    }

    public void setLastSettingTapTime(long value) {
        putLong("pref_get_last_setting_tap_time", value);
    }

    public void setLocalPushStartTime(long value) {
        putLong("pref_key_local_push_start_time", value);
    }

    public void setLocalPushStatus(int value) {
        putInt("pref_local_push_status", value);
    }

    public void setNewCreator(int type, boolean value) {
        // One key per type, e.g. type 3 gives pref_new_creator_3; isNewCreator reads it with
        // default false.
        String key = "pref_new_creator_" + type;
        putBoolean(key, value);
    }

    public String getBonusStamp() {
        return getString("pref_4bouns_stamp", "");
    }

    public int getClockType() {
        return getInt("pref_key_clock_type", 0);
    }

    public int getContinuouslyLose() {
        return getInt("pref_continuously_lose", 0);
    }

    public boolean isGachaNotificationEnabled() {
        // デフォルトは OFF
        return getBoolean("pref_enable_gacha_notification", false);
    }

    // Each put opens its own editor and finishes it, so consecutive puts are separate writes
    // rather than one batch.
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public boolean isSoundEnabled() {
        return getBoolean("pref_enable_sound", true);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        applyEditor(editor);
    }

    // The caller supplies the default, so an unwritten key can read as enabled or disabled
    // depending on the stamp.
    public boolean isStampEnabled(int type, int pos, boolean defaultValue) {
        return getBoolean("pref_stamp_enable_" + type + "_" + pos, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    public int getGameGachaStar() {
        return getInt("pref_game_gacha_star", 5);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    public int getHeaderPosition() {
        return getInt("pref_header_position", 1);
    }

    public String getInstallReferrer() {
        return getString("pref_install_referrer", "organic");
    }

    public int getLastChristmasYear() {
        return getInt("pref_key_last_christmas_year", 0);
    }

    // Defaults to -1, not 0, so a stored rate of 0 can be told apart from no rate ever stored.
    public int getLastCompleteRate() {
        return getInt("pref_key_last_complete_rate", -1);
    }

    public long getLastLaunchTime() {
        return getLong("pref_last_launch_time", 0);
    }

    public int getLastNewYearEveYear() {
        return getInt("pref_key_last_newyeareve_year", 0);
    }

    public int getLastNewYearYear() {
        return getInt("pref_key_last_newyear_year", 0);
    }

    public long getLastRewardVideoTime() {
        return getLong("pref_last_reward_videwo_time", 0);
    }

    public long getLastSettingTapTime() {
        return getLong("pref_get_last_setting_tap_time", 0);
    }
    public long getLocalPushStartTime() {
        return getLong("pref_key_local_push_start_time", 0);
    }

    public int getLocalPushStatus() {
        return getInt("pref_local_push_status", 0);
    }

    public boolean isNewCreator(int type) {
        String key = "pref_new_creator_" + type;
        return getBoolean(key, false);
    }

    public boolean isFirstGacha() {
        return getBoolean("pref_is_first_gacha", true);
    }

    public boolean isFirstPermissionRequest() {
        return getBoolean("pref_is_first_request_permission", true);
    }

    // Keyed like the stamp enable flags, e.g. type 2, pos 7 gives pref_stamp_get_time_2_7; returns
    // 0 when no time is stored.
    public long getStampGetTime(int type, int pos) {
        return getLong("pref_stamp_get_time_" + type + "_" + pos, 0);
    }

    public long getRecoverTimeForStar() {
        return getLong("pref_recover_time_for_star", 0);
    }

    public void setRecoverTimeForStar(long value) {
        putLong("pref_recover_time_for_star", value);
    }
    public boolean isTappedReviewInSetting() {
        return getBoolean("pref_tapped_review_in_setting", false);
    }

    public void setTappedReviewInSetting(boolean value) {
        putBoolean("pref_tapped_review_in_setting", value);
    }
}
