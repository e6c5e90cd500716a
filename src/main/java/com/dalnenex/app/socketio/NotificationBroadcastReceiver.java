package com.dalnenex.app.socketio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.utility.PrefManager;

/**
 * The chat notifications' delete intent: a dismissed chat notification starts its "+ N more
 * messages" count again. The intent names no chat, so every chat counter is reset.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Functions().logE(context, "NotificationBroadcastReceiver", intent.getAction());
        PrefManager pm = new PrefManager(context);
        pm.setGroupNotificationCount(0);
        pm.clearUserNotifCounts();
    }
}
