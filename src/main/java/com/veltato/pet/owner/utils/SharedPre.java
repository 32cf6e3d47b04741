/*
 * Wraps one private SharedPreferences file with typed getters and setters for login, user and
 * fence-guide values. getInstance must run before any other call, because it opens the file and
 * creates the single shared instance. Missing keys read as "", false or 0.
 */
package com.veltato.pet.owner.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {
    /**
     * Static and opened from the first context passed in; later contexts are ignored.
     */
    private static SharedPreferences share;
    private static SharedPre mSharedPre;
    /**
     * Preferences file name; renaming it would make previously saved values unreachable.
     */
    public static final String PET_SHERED_FILE = "pet_shared_file";
    public static final String TOKEN = "token";
    public static final String USER_ACCOUNT = "account";
    public static final String USED_BEFORE = "USED_BEFORE";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PSWD = "password";
    public static final String FENCE_NUM = "fenceNum";
    public static final String USER_ID = "userid";
    public static final String FENCE_LIST_GUIDE = "fenceListGuide";
    public static final String FENCE_EDIT_GUIDE = "fenceEditGuide";
    public static final String AGREE_PRIVACY = "AGREE_PRIVACY";
    private SharedPre() {
    }

    /**
     * Lazily creates both the preferences handle and the singleton. Every instance method reads
     * the static share field.
     */
    public static SharedPre getInstance(Context context) {
        if (share == null) {
            share = context.getSharedPreferences(PET_SHERED_FILE, Context.MODE_PRIVATE);
        }
        if (mSharedPre == null) {
            mSharedPre = new SharedPre();
        }
        return mSharedPre;
    }

    /**
     * Returns null if getInstance has not yet been called.
     */
    public static SharedPreferences getSP() {
        return share;
    }

    public void saveAccount(String account) {
        // commit writes synchronously before returning, so the value is on disk once this call
        // ends.
        share.edit().putString(USER_ACCOUNT, account).commit();
    }

    public void saveString(String key, String value) {
        share.edit().putString(key, value).commit();
    }

    /**
     * A missing key and a key stored as "" both return "".
     */
    public String getString(String key) {
        return share.getString(key, "");
    }

    public void saveBoolean(String key, boolean value) {
        share.edit().putBoolean(key, value).commit();
    }

    public Boolean getBoolean(String key) {
        return share.getBoolean(key, false);
    }

    public String getAccount() {
        return share.getString(USER_ACCOUNT, "");
    }

    public void saveToken(String token) {
        share.edit().putString(TOKEN, token).commit();
    }

    public String getToken() {
        return share.getString(TOKEN, "");
    }

    /** The password is never kept on the device (the token keeps the login); saving clears any old copy. */
    public void saveUserPswd(String pwd) {
        share.edit().remove(USER_PSWD).commit();
    }

    /**
     * After saveUserPswd this returns "", because that call removes the key.
     */
    public String getUserPswd() {
        return share.getString(USER_PSWD, "");
    }

    public void saveFenceNum(int fenceNum) {
        // apply writes asynchronously, unlike the commit calls used for the account fields.
        share.edit().putInt(FENCE_NUM, fenceNum).apply();
    }

    public int getFenceNum() {
        return share.getInt(FENCE_NUM, 0);
    }

    /**
     * A null uid throws NullPointerException when it is unboxed for putLong.
     */
    public void saveUserId(Long uid) {
        share.edit().putLong(USER_ID, uid).commit();
    }

    public Long getUserId() {
        // Returns 0 when no user id has been saved.
        return share.getLong(USER_ID, 0);
    }

    public void saveFenceListGuide(boolean isShow) {
        share.edit().putBoolean(FENCE_LIST_GUIDE, isShow).apply();
    }

    public boolean getFenceListGuide() {
        return share.getBoolean(FENCE_LIST_GUIDE, false);
    }

    public void saveFenceEditGuide(boolean isShow) {
        share.edit().putBoolean(FENCE_EDIT_GUIDE, isShow).apply();
    }

    public boolean getFenceEditGuide() {
        return share.getBoolean(FENCE_EDIT_GUIDE, false);
    }
}
