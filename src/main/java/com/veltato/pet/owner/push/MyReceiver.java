/*
 * Handles JPush broadcasts according to their action. Registration, notification arrival,
 * rich-push and unknown actions are only logged. Custom messages are parsed by Gson into
 * NotifiPushModel and posted as a local notification that opens MainActivity with the model.
 * Opened notifications are routed to a screen chosen by the model's type, and connection changes
 * set or delete the push alias. printBundle formats the extras for the log line that precedes all
 * handling.
 */
package com.veltato.pet.owner.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fennovel.basesevice.utils.LogUtil;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.bean.NotifiPushModel;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity;
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 **/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    /**
     * Extra keys on the intent built in notifys; they mark a tap and carry the parsed model for
     * MainActivity.
     */
    public static final String JPUSH_CLICK = "msg_click";
    public static final String JPUSH_MODEL = "msg_model";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a null bundle or unparsable extra, is logged here and the
        // broadcast ends.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before the action checks, so a null bundle throws here and no
            // action is handled.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG,
                         "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);//        推送里显示消息
                
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                Intent i = new Intent();
                // The new intent keeps every push extra so the target screen can read them.
                i.putExtras(bundle);
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                // Gson returns null for a null or empty extra; the type check below then throws
                // and is caught, so no screen opens.
                NotifiPushModel message = new Gson().fromJson(extra, NotifiPushModel.class);
                // warning goes to the message centre and repair to the repair list. Both system
                // types go to the message centre with type 3. Anything else, including install and
                // quarantine, goes to MainActivity.
                if (message.type.equals(NotifiPushModel.WARNING)) {
                    i.setClass(context, MyMsgActivity.class);//消息中心
                } else if (message.type.equals(NotifiPushModel.NECKLET_REPAIR)) {
                    i.setClass(context, DeviceRepairListActivity.class);//维修列表
                } else if (message.type.equals(NotifiPushModel.SYSTEM_UPDATE_NOTIFICATION) || message.type.equals(
                    NotifiPushModel.SYSTEM_ELSE)) {//系统通知--系统升级通知
                    i.putExtra("type", 3);//打开系统推送页面
                    i.setClass(context, MyMsgActivity.class);//消息中心
                } else {
                    i.setClass(context, MainActivity.class);//自定义打开的Activity
                }
                // NEW_TASK is needed to start an activity from a receiver Context. CLEAR_TOP
                // reuses an existing instance of the target by removing the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                // Each reconnect calls PushUtil.setAlias again, and a disconnect deletes the alias
                // through JPushInterface.
                if (connected) {
                    // 设置别名
                    PushUtil.setAlias();
                } else {
                    JPushInterface.deleteAlias(MainApplication.Companion.get(),0);
                }
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Logger.e(TAG, "[MyReceiver] onReceive failed: " + e);
        }
        
    }
    
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
    
    // 将自定义消息显示为通知
    private void processCustomMessage(Context context, Bundle bundle) {
        String msg = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        LogUtil.i("lun", "push msg=" + msg);
        LogUtil.i("lun", "push extras=" + extras);
        NotifiPushModel gsonMessage;
        try {
            gsonMessage = new Gson().fromJson(extras, NotifiPushModel.class);
            notifys(context, gsonMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Posts a notification whose tap opens MainActivity with JPUSH_CLICK set to true and the model
     * stored under JPUSH_MODEL.
     */
    private void notifys(Context context, NotifiPushModel message) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, MainActivity.class);
        mainIntent.putExtra(JPUSH_CLICK, true);
        mainIntent.putExtra(JPUSH_MODEL, message);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each notification keeps its own
        // PendingIntent and model.
        int notifyId = (int) System.currentTimeMillis();
        // Casting the millisecond time to int keeps its low 32 bits, so the id may be negative.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, mainIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        
        String content = "";
        // Only the types alert and msg get a title. Any other type, including the routing types
        // above, posts a notification with empty text.
        if (message.type.equals("alert")) {
            content = "收到一条报警信息";
        } else if (message.type.equals("msg")) {
            content = "收到一条信息";
        }
        
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setTicker(content)
                .setContentTitle(content)
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
        
                .build();
        // Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL adds the default
        // sound, vibration and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        mNM.notify(notifyId, notification);
    }
    
}
