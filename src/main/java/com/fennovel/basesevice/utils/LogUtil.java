/*
 * Static logging helpers over android.util.Log that print only after setDebug(true), except log(),
 * which always writes at error level. Empty tags fall back to "TAG", and null messages print as
 * "null". sub() writes long messages in 2000-character pieces.
 */
package com.fennovel.basesevice.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    private static final String TAG ="TAG";

    /**
     * Starts false, so all level methods stay silent until setDebug(true) is called.
     */
    private static boolean isDebug;

    private static int subSize=2000;

    public LogUtil(){
        // Creating an instance switches debug logging off again for the whole class.
        isDebug=false;
    }

    public static void setDebug(boolean isDebug){
        LogUtil.isDebug=isDebug;
    }

    public static void log(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }

    public static void v(String tag,String msg){
        if(isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            Log.v(tag, msg == null ? "null" : msg);
        }
    }

    public static void v(String msg){
        v(TAG,msg==null?"null":msg);
    }


    public static void d(String tag, String msg) {
        if (isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            // Like the other levels, this overload logs a null msg as "null".
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg==null?"null":msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            Log.i(tag, msg == null ? "null" : msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg == null ? "null" : msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            Log.w(tag, msg == null ? "null" : msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg == null ? "null" : msg);
    }



    public static void e(String tag, String msg) {
        if (isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            Log.e(tag, msg == null ? "null" : msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg == null ? "null" : msg);
    }

    public static void sub(String tag,String msg){
        if (isDebug){
            if(isStrEmpty(tag)){
                tag=TAG;
            }
            MyLog(tag,msg == null ? "null" : msg);
        }
    }

    private static boolean isStrEmpty(String msg){
        return TextUtils.isEmpty(msg);

    }
    private static void MyLog(String tag, String msg) {
        if (msg == null) return;
        final String KEY = "输出日志";
        // The tag gets the fixed KEY prefix plus "_", so sub() output can be filtered apart from
        // the level methods.
        String Tag = KEY + "_" + tag;
        subLog(Tag, msg);
    }

    private static void subLog(String tag, String msg) {
        // Example: a 4500-character message goes out as tag_0 and tag_2000 with 2000 characters
        // each, then tag_4000 with the last 500.
        if (msg.length() > subSize) {
            for (int i = 0; i < msg.length(); i += subSize) {
                if (i + subSize < msg.length())
                    Log.e(tag + "_" + i, msg.substring(i, subSize + i));
                else
                    Log.e(tag + "_" + i, msg.substring(i, msg.length()));
            }
        } else
            Log.e(tag, msg);
    }


}
