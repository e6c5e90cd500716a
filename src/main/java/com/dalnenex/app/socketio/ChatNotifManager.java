/*
 * Turns an incoming chat message, given as JSON, into an Android status-bar notification that
 * opens WebviewActivity on the matching chat when tapped. publishNotication is the only public
 * entry point: it reads the payload, then hands group messages to createChatNotification and
 * direct messages to createChatNotificationUser. Both builders follow the same steps: skip the
 * user's own messages, build the tap PendingIntent, show the text with a running "+ N more
 * messages" count kept in PrefManager, ensure a high-importance channel on Android 8 and later,
 * bump the count, attach the shared delete intent and post. Group messages share one fixed
 * notification id, while direct messages use an id that PrefManager returns for the sender.
 */
package com.dalnenex.app.socketio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.PrefManager;

import org.json.JSONObject;

public class ChatNotifManager {

    /**
     * Set once by the constructor. Logging and the delete intent use it, while the two builders
     * use their context parameter, which publishNotication fills from this same field.
     */
    Context mContext;
    private Functions f = new Functions();

    public ChatNotifManager(Context context) {
        mContext = context;
    }

    /**
     * Posts or replaces the single group-chat notification. Nothing is shown when the sender
     * equals Globals.username ignoring case, so the user's own group posts stay silent, or when
     * the group-notification preference is off. chatId goes into the tap intent under "user".
     */
    private void createChatNotification(Context context, String title, String message, String chatId, String userId) {
        f.logE(mContext, "CHAT USER", chatId);
        if (!userId.equalsIgnoreCase(Globals.username)) {
            if (new PrefManager(context).getShowGroupNotifications()) {
                Intent intent;
                PendingIntent pendingIntent;

                intent = new Intent(context, WebviewActivity.class);

                intent.putExtra("user", chatId);
                intent.putExtra("notification", true);
                intent.putExtra("notificationType", "type_open_chat_dev");
                // CLEAR_TOP together with SINGLE_TOP reuses a WebviewActivity already at the top
                // of the task, which then receives this intent through onNewIntent instead of a
                // new instance being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // From API 31 a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE,
                // otherwise creating it throws. Intents that differ only in extras count as equal,
                // so the request code is the notification's id: each chat notification keeps its
                // own PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    pendingIntent = PendingIntent.getActivity(context, 999999998, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                else
                    pendingIntent = PendingIntent.getActivity(context, 999999998, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The count is read before building and raised only afterwards, so the text shows
                // messages already counted. With a stored 2 and the text "bob: hi", the
                // notification reads "bob: hi + 2 more messages" and 3 is saved for the next
                // message.
                int groupNotifCount = new PrefManager(context).getGroupNotificationCount();
                String myChannelsId = null;
                // The builder starts without a channel id. setChannelId below supplies it before
                // build, and Android 8 and later need that id for the notification to appear.
                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, myChannelsId);
                mNotifyBuilder.setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                if (groupNotifCount > 0) {
                    mNotifyBuilder.setContentText(message + " + " + groupNotifCount + " more messages");
                } else {
                    mNotifyBuilder.setContentText(message);
                }

                // name serves as the channel id, both for the NotificationChannel and for
                // setChannelId. The label users see for the channel is the app name, and
                // description is shown under it in system settings.
                String name = "GROUP_CHAT_CHANNEL";
                String description = "Messages in Destiny Group Chat";
                int importance;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(name, context.getString(R.string.app_name), importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    // Values are milliseconds that alternate between waiting and vibrating,
                    // starting with a wait.
                    long[] pattern = new long[]{100, 200, 300, 400, 500, 400,
                            300, 200, 400};
                    mChannel.setVibrationPattern(pattern);
                    // Creating a channel whose id already exists keeps the importance, lights and
                    // vibration it was first created with. Edits to these settings therefore reach
                    // only fresh installs or cleared app data, and repeating the call with
                    // unchanged values does nothing.
                    mNotificationManager.createNotificationChannel(mChannel);
                } else {
                    // Before Android 8 there are no channels, so priority, vibration and lights go
                    // on the builder itself. The setLights call keeps the LED yellow for 500 ms on
                    // and 5000 ms off.
                    importance = Notification.PRIORITY_HIGH;                        // Android 7.1 and lower
                    mNotifyBuilder.setContentTitle(title)
                            .setPriority(importance)
                            .setVibrate(new long[]{100, 250})
                            .setLights(Color.YELLOW, 500, 5000);
                }

                mNotifyBuilder.setChannelId(name);
                PrefManager pm = new PrefManager(context);
                pm.setGroupNotificationCount(groupNotifCount + 1);

                mNotifyBuilder.setDeleteIntent(getDeleteIntent());

                // With a fixed id, each new group message replaces the previous group notification
                // instead of stacking. The id matches the PendingIntent request code above.
                mNotificationManager.notify(999999998, mNotifyBuilder.build());
            }
        }
    }

    /**
     * A missing key or a wrong type throws a JSONException. The catch prints it and shows no
     * notification.
     */
    public void publishNotication(JSONObject dataObject) {

        f.logE(mContext, "PUBLISH", "0");
        try {
            String message = dataObject.getString("message");
            boolean isGroupChat;
            // isGroupChat may arrive as a JSON boolean or as a number: 0 gives false, and any
            // other number, such as 1, gives true. A string such as "1" also passes through
            // getInt, but "true" as a string fails both branches and ends in the catch.
            if (dataObject.get("isGroupChat") instanceof Boolean) {
                isGroupChat = dataObject.getBoolean("isGroupChat");
            } else {
                isGroupChat = !(dataObject.getInt("isGroupChat") == 0);
            }
            String chatId = dataObject.getString("chatId");
            String username = dataObject.getString("sender");

            if (isGroupChat) {
                // Group notifications use Globals.cid as the title and prefix the text with the
                // sender, for example "alice: hello". Direct ones use the sender as the title and
                // the raw text as the body.
                createChatNotification(mContext, Globals.cid, username + ": " + message, chatId, username);
            } else {
                createChatNotificationUser(mContext, username, message, username);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts or replaces the notification for one direct-chat sender. It is skipped for the user's
     * own messages and when PrefManager's stored current chat user equals the sender, ignoring
     * case. Called from publishNotication, title and username carry the same value.
     */
    private void createChatNotificationUser(Context context, String title, String message, String username) {
        f.logE(mContext, "CHAT USER:", username + " " + new PrefManager(mContext).getCurrentChatUser());
        if (!username.equalsIgnoreCase(Globals.username) && !new PrefManager(mContext).getCurrentChatUser().equalsIgnoreCase(username)) {
            f.logE(mContext, "CHAT NOTIFICATION:", username + " ");
            Intent intent;
            PendingIntent pendingIntent;

            intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("user", username);
            intent.putExtra("notification", true);
            intent.putExtra("notificationType", "type_open_chat_dev");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The sender's notification id as request code, so each sender's tap opens that chat
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(context, new PrefManager(context).getUserNotifID(username), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(context, new PrefManager(context).getUserNotifID(username), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the same read, show, then increment order as the group path, but keyed by
            // username, so the counts for two senders grow independently.
            int userNotifCount = new PrefManager(context).getUserNotifCount(username);
            String myChannelsId = null;
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, myChannelsId);
            mNotifyBuilder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_notif_icon)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
            if (userNotifCount > 0) {
                mNotifyBuilder.setContentText(message + " + " + userNotifCount + " more messages");
            } else {
                mNotifyBuilder.setContentText(message);
            }

            // This channel id is separate from the group one, so users can silence direct and
            // group messages independently in system settings.
            String name = "USER_CHAT_CHANNEL";
            String description = "Messages in Destiny User Chat";
            int importance;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(name, context.getString(R.string.app_name), importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                long[] pattern = new long[]{100, 200, 300, 400, 500, 400,
                        300, 200, 400};
                mChannel.setVibrationPattern(pattern);
                mNotificationManager.createNotificationChannel(mChannel);
            } else {
                importance = Notification.PRIORITY_HIGH;                        // Android 7.1 and lower
                mNotifyBuilder.setContentTitle(title)
                        .setPriority(importance)
                        .setVibrate(new long[]{100, 250})
                        .setLights(Color.YELLOW, 500, 5000);
            }

            mNotifyBuilder.setChannelId(name);
            PrefManager pm = new PrefManager(context);
            pm.setUserNotifCount(username, userNotifCount + 1);

            mNotifyBuilder.setDeleteIntent(getDeleteIntent());

            // Uses the same id as the request code above. A new message from the same sender
            // replaces that sender's notification, and senders with different ids keep separate
            // notifications.
            mNotificationManager.notify(new PrefManager(context).getUserNotifID(username), mNotifyBuilder.build());
        }
    }

    /**
     * Broadcast with action "notification_cancelled", sent to NotificationBroadcastReceiver when
     * the user dismisses a notification. Every chat notification shares this one PendingIntent,
     * so a later notification keeps the earlier ones' delete intent alive.
     */
    private PendingIntent getDeleteIntent() {
        // The intent names NotificationBroadcastReceiver explicitly and carries no extras, so the
        // receiver cannot tell which notification was dismissed.
        Intent intent = new Intent(mContext, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else
            return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
