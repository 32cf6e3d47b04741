/*
 * Static wrappers over android.util.Log behind the LOG_ENABLE switch. The switch is a constant
 * true, so every call logs; setting it to false silences all five levels.
 */
package com.veltato.pet.owner.push;

import android.util.Log;

public class Logger {
    
    private final static boolean LOG_ENABLE = true;
    
    public static void i(String logtag, String message) {
        if (LOG_ENABLE) {
            Log.i(logtag, message);
        }
    }
    
    public static void v(String logtag, String message) {
        if (LOG_ENABLE) {
            Log.v(logtag, message);
        }
    }
    
    public static void d(String logtag, String message) {
        if (LOG_ENABLE) {
            Log.d(logtag, message);
        }
    }
    
    public static void w(String logtag, String message) {
        if (LOG_ENABLE) {
            Log.w(logtag, message);
        }
    }
    
    public static void e(String logtag, String message) {
        if (LOG_ENABLE) {
            Log.e(logtag, message);
        }
    }
}
