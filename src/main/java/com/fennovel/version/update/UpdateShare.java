package com.fennovel.version.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the update module: the version code the user chose to ignore. UpdateManager offers
 * no update for that version unless the check is manual.
 */
public class UpdateShare {
    private static final String UPDATE_SHARED_FILE = "version_update_file";
    private static final String IGNORE_VERSION_CODE = "ignoreVersionCode";
    private static SharedPreferences share;
    private static UpdateShare mUpdateShare;

    private UpdateShare() {
    }

    public static UpdateShare getInstance(Context context) {
        if (share == null) {
            share = context.getSharedPreferences(UPDATE_SHARED_FILE, Context.MODE_PRIVATE);
        }
        if (mUpdateShare == null) {
            mUpdateShare = new UpdateShare();
        }
        return mUpdateShare;
    }

    /**
     * The ignored version code, 0 when none was stored.
     */
    public int getVersionCode() {
        return share.getInt(IGNORE_VERSION_CODE, 0);
    }
}
