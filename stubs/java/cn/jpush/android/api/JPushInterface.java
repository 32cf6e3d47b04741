// Stand-in for the JPush SDK's JPushInterface: no push connection exists here, so the push
// state (started/stopped, debug flag, alias) is kept in memory and nothing is broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static boolean sStopped = true;
    private static boolean sDebug;
    private static String sAlias;

    public static void init(Context context) {
        sStopped = false;
        log("init");
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void stopPush(Context context) {
        sStopped = true;
        log("stopPush");
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        log("setAlias seq=" + sequence + " alias=" + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        sAlias = null;
        log("deleteAlias seq=" + sequence);
    }

    /** The alias last set and not deleted since, or null. */
    public static String getAlias(Context context) {
        return sAlias;
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
