/*
 * Wraps the private SharedPreferences file named mRecharge with setters and getters for session,
 * member and server values, plus generic key access and removal. Every write opens its own Editor
 * and calls commit, so each setter is a separate synchronous write on the calling thread. The
 * named getters return an empty string when a key is absent, while getPin and getPref return null.
 * Callers therefore tell absence apart by which method they use, or by testing with
 * checkSharedPrefs.
 */
package com.torvavan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MySharedPreference {
    Context context;
    /**
     * Opened once in the constructor; instances built from any Context in the app share the same
     * mRecharge file, so a value set through one is visible through another.
     */
    SharedPreferences preferences;


    public MySharedPreference(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("mRecharge", Context.MODE_PRIVATE);

    }

    // set USER ID
    public void setMemberId(String id) {
        Editor editor = preferences.edit();
        editor.putString("memberId", id);
        // commit writes synchronously and returns whether it succeeded; the setters do not pass
        // that result back to the caller.
        editor.commit();
    }
    public void setUniqueToken(String uniqueToken) {
        Editor editor = preferences.edit();
        editor.putString("uniqueToken", uniqueToken);
        editor.commit();
    }
    public void setMobile(String mobile) {
        Editor editor = preferences.edit();
        editor.putString("mobile", mobile);
        editor.commit();
    }
    public void setImei(String imei) {
        Editor editor = preferences.edit();
        editor.putString("imei", imei);
        editor.commit();
    }
    public void setType(String type) {
        Editor editor = preferences.edit();
        editor.putString("type", type);
        editor.commit();
    }
    public void setLogoUrl(String logoUrl) {
        Editor editor = preferences.edit();
        editor.putString("logoUrl", logoUrl);
        editor.commit();
    }
    public void setServerUrl(String serverUrl) {
        Editor editor = preferences.edit();
        editor.putString("serverUrl", serverUrl);
        editor.commit();
    }
    public void setMemberType(String memberType) {
        Editor editor = preferences.edit();
        editor.putString("memberType", memberType);
        editor.commit();
    }
    public void setCompanyName(String companyName) {
        Editor editor = preferences.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }
    public void setMemberName(String memberName) {
        Editor editor = preferences.edit();
        editor.putString("memberName", memberName);
        editor.commit();
    }
    public void setNotice(String notice) {
        Editor editor = preferences.edit();
        editor.putString("notice", notice);
        editor.commit();
    }
    public void setBalance(String balance) {
        Editor editor = preferences.edit();
        editor.putString("balance", balance);
        editor.commit();
    }
    /**
     * Uses the same uniqueCode key that MainActivity tests with checkSharedPrefs to decide whether
     * to route the user.
     */
    public void setUniqueCode(String uniqueCode) {
        Editor editor = preferences.edit();
        editor.putString("uniqueCode", uniqueCode);
        editor.commit();
    }
    public void setFbToken(String FbToken) {
        Editor editor = preferences.edit();
        editor.putString("FbToken", FbToken);
        editor.commit();
    }
    public void setLockAmount(String LockAmount) {
        Editor editor = preferences.edit();
        editor.putString("LockAmount", LockAmount);
        editor.commit();
    }
    /**
     * Gives an empty string when unset, so a missing code and a saved empty code look the same
     * here; checkSharedPrefs tells them apart.
     */
    public String getuniqueCode() {
        return preferences.getString("uniqueCode","");
    }
    // get USER ID
    public String getMemberId() {
        return preferences.getString("memberId","");
    }
    public String getUniqueToken() {
        return preferences.getString("uniqueToken", "");
    }
    public String getMobile() {
        return preferences.getString("mobile", "");
    }
    public String getImei() {
        return preferences.getString("imei", "");
    }
    public String getType() {
        return preferences.getString("type", "");
    }
    public String getLogoUrl() {
        return preferences.getString("logoUrl", "");
    }
    public String getServerUrl() {
        return preferences.getString("serverUrl", "");
    }
    public String getMemberType() {
        return preferences.getString("memberType", "");
    }
    public String getMemberName() {
        return preferences.getString("memberName", "");
    }
    public String getCompanyName() {
        return preferences.getString("companyName", "");
    }
    public String getNotice() {
        return preferences.getString("notice", "");
    }
    public String getBalance() {
        return preferences.getString("balance", "");
    }
    public String getFbToken() {
        return preferences.getString("FbToken", "");
    }
    public String getLockAmount() {
        return preferences.getString("LockAmount", "");
    }


    /*
     * Save pin to shared preference
     */
    public static final String PIN = "pin";
    /**
     * Writes to the USER_PIN key, the same key getPin and clearParticular use and MainActivity's
     * routing checks for presence.
     */
    public void savePin(String _pin) {
        Editor editor = preferences.edit();
        editor.putString(USER_PIN, _pin);
        editor.commit();
    }
    public static final String USER_PIN = "user_pin";

    public static final String USER_CHOOSE = "user_choose";

    /**
     * Stored under USER_CHOOSE; it can be read back with getPref(USER_CHOOSE), which gives null
     * until a value is saved.
     */
    public void savechoose(String _ch) {
        Editor editor = preferences.edit();
        editor.putString(USER_CHOOSE, _ch);
        editor.commit();
    }

    /**
     * Returns null when no PIN is saved.
     */
    public String getPin() {
        return preferences.getString(USER_PIN, null);
    }

    /**
     * Unlike the named getters, returns null for a missing key; a key holding a non-string value
     * would make getString throw ClassCastException.
     */
    public String getPref(String key) {
        return preferences.getString(key, null);
    }

    public void putPref(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removes every key, including mobile and user_pin. With mobile gone, MainActivity's routing
     * sends the user to LoginActivity after permissions are granted.
     */
    public void clearSharedPrefs() {
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Tests presence only: a key saved with an empty string still counts as present.
     */
    public boolean checkSharedPrefs(String key) {
        return preferences.contains(key);
    }

    // This will clear only Pin
    public void clearParticular() {
        // With user_pin removed but mobile kept, MainActivity routes to PinActivity on the next
        // permission grant.
        Editor editor = preferences.edit();
        editor.remove(USER_PIN);
        editor.commit();
    }

    /**
     * Removing a key that is not stored changes nothing, though commit still runs.
     */
    public void deletePreference(String key){
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
