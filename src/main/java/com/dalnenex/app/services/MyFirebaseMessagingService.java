/*
 * Receives Firebase Cloud Messaging tokens and data messages, and turns each data message into
 * either an in-app broadcast or a system notification. onNewToken saves the token through
 * PrefManager. onMessageReceived first sets the shared soundUri and audioAttributes fields, then,
 * only for a logged-in user, picks a handler by the case-insensitive value of data.command and
 * passes it fields read from the payload. Most handlers first call isApplicationSentToForeground:
 * when it returns true they post a broadcast limited to this package onto the main thread, and
 * otherwise all but the call-disconnect handler build a notification whose tap opens
 * WebviewActivity with the payload and a notificationType extra, create its channel on Android 8
 * and later, post it and wake the screen for five seconds. The inbox handler always notifies, the
 * force-logout handler only broadcasts, and the static previousID, kept between messages,
 * suppresses a repeated dispatch.
 */
package com.dalnenex.app.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.PrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/**
 * As a FirebaseMessagingService subclass, its two overrides are the entry points Firebase calls:
 * onNewToken leads to sendRegistrationToServer, and every other private method is called from
 * onMessageReceived.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Reassigned at the start of every onMessageReceived and read only by the dispatch handler,
     * which uses it for the builder sound below Android 8 and the channel sound from Android 8 on.
     */
    private Uri soundUri;
    /**
     * Last dispatch recordId that was passed on to the dispatch handler. Being static, it lasts
     * across messages for the life of the process and starts again at "NA" in a new process.
     * Because the comparison ignores case, a first recordId of "na" would be treated as a repeat
     * and dropped.
     */
    static String previousID = "NA";
    /**
     * Built on every message from API 21 on and left null below that; the dispatch handler reads
     * it only inside its Android 8+ branch, where the assignment in onMessageReceived has already
     * run.
     */
    private AudioAttributes audioAttributes;
    /**
     * Shared logging helper; every log line in this class goes through it with mContext as the
     * first argument.
     */
    private static Functions f = new Functions();
    /**
     * Holds the service object itself, captured when the instance is constructed; it is passed
     * only to the logging helper, while preferences and system services use
     * getApplicationContext() or the context parameter.
     */
    private Context mContext = this;

    /**
     * Firebase calls this whenever it issues a new registration token for this install, so the
     * value kept in PrefManager follows the most recent token.
     */
    @Override
    public void onNewToken(String s) {

        // Only a fixed text is logged, never the token value itself.
        f.logE(mContext, TAG, "Refreshed token");
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String fcmID) {
        // Stores the token locally.
        PrefManager prefManager = new PrefManager(getApplicationContext());
        prefManager.setFCMId(fcmID);
    }

    /**
     * Runs once per incoming message. Processing is gated in order: the user must be logged in,
     * the data map must be non-empty and it must contain data.command; failing any of these drops
     * the message without a trace beyond the logs. An unrecognised command matches no branch and
     * is ignored. Every exception thrown in the chain, including a NullPointerException from a
     * payload field that is missing and then dereferenced, ends in the outer catch, so one bad
     * message does not affect the handling of later ones.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The whole data map is logged before any filtering, so messages for logged-out users are
        // still visible in the log.
        f.logE(mContext, "onMessageReceived", "HERE-" + remoteMessage.getData().toString());
        // Builds an android.resource URI from the package name and a raw resource id. It is set
        // here, before any handler runs, because the dispatch handler reads this field rather than
        // building its own.
        soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/" + R.raw.notification);
        // AudioAttributes exists only from API 21, so older devices keep the field null; the only
        // reader runs on API 26 and later, where this branch has always run first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
        }
        try {
            f.logE(mContext, TAG, "1");
            PrefManager prefManager = new PrefManager(getApplicationContext());
            // Every command is handled inside this check, so a logged-out user receives nothing,
            // not even FORCE_LOGOUT.
            if (prefManager.isLoggedIn()) {
                f.logE(mContext, TAG, "2");
                // A message whose data block is empty stops here.
                if (remoteMessage.getData().size() > 0) {

                    f.logE(mContext, "MyFirebaseMsgService", "data.command = " + remoteMessage.getData().get("data.command"));
                    // Each branch below reads data.command again and compares it ignoring case, so
                    // "dispatch" and "DISPATCH" both match; the first matching branch runs and the
                    // rest are skipped.
                    if (remoteMessage.getData().containsKey("data.command")) {

                        if (remoteMessage.getData().get("data.command").equalsIgnoreCase("DISPATCH")) {

                            // A dispatch payload contributes only recordId, which becomes both the
                            // notification text and the broadcast extra.
                            String recordId = remoteMessage.getData().get("data.recordId");
                            // Only the immediately previous id is compared, ignoring case: the
                            // same recordId twice in a row is dropped, but the sequence A, B, A
                            // shows all three. A payload without data.recordId leaves recordId
                            // null, and this call then throws into the outer catch, so the message
                            // is dropped.
                            if (!recordId.equalsIgnoreCase(previousID)) {
                                generateNotifcationDispatch(getApplicationContext(), recordId);
                                // previousID is updated only after the handler returns normally,
                                // so if building the notification throws, the next copy of the
                                // same recordId is not taken for a repeat and gets another try.
                                previousID = recordId;
                            }
                            f.logD(mContext, TAG, "Message data payload: " + remoteMessage.getData());
                            f.logE(mContext, "recordId", recordId);
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("NEW_INBOX_MESSAGE")) {

                            // Message and id are passed on without null checks: a missing
                            // data.message gives a notification with no text, and a missing
                            // data.messageId puts a null extra on the tap intent.
                            Map<String, String> params = remoteMessage.getData();

                            String message = params.get("data.message");
                            String messageID = params.get("data.messageId");

                            // This handler does not consult isApplicationSentToForeground, so an
                            // inbox message always produces a system notification, even while the
                            // app is open.
                            generateNotifcationInbox(getApplicationContext(), message, messageID);
                            f.logD(mContext, TAG, "Message data payload INBOX : " + remoteMessage.getData());
                            f.logE(mContext, "Message", message);

                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("NEW_MESSAGE")) {

                            Map<String, String> params = remoteMessage.getData();

                            String message = params.get("data.message");
                            String mtitle = params.get("data.title");
                            // NEW_MESSAGE goes to the annotation handler, which uses data.title as
                            // the notification title and data.message as its text.
                            generateNotifcationAnnotation(getApplicationContext(), message, mtitle);
                            f.logD(mContext, TAG, "Message data payload ANNOTATION : " + remoteMessage.getData());

                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("NEW_PASSDOWN")) {

                            Map<String, String> params = remoteMessage.getData();

                            String recordId = params.get("data.recordId");
                            // Apart from data.recordId, these three keys are read without the
                            // data. prefix, so the payload must carry priority, status and notes
                            // under those bare names; a missing one is passed on as null.
                            String priority = params.get("priority");
                            String status = params.get("status");
                            String notes = params.get("notes");

                            generateNotifcationPassdown(getApplicationContext(), recordId, priority, status, notes);
                            f.logD(mContext, TAG, "Message data payload Passdown : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("NEW_ROUTE")) {

                            Map<String, String> params = remoteMessage.getData();

                            // The coordinates stay strings here and are forwarded as string extras
                            // with no parsing or range check.
                            String lat = params.get("data.lat");
                            String lon = params.get("data.lon");

                            generateNotifcationRoute(getApplicationContext(), lat, lon);
                            f.logD(mContext, TAG, "Message data payload Route : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("SEARCH_COMPLETED")) {

                            // The link is passed on as received; a missing data.link gives a null
                            // extra.
                            String link = remoteMessage.getData().get("data.link");

                            generateNotifcationSearch(getApplicationContext(), link);
                            f.logD(mContext, TAG, "Message data payload Search : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("OFFICERVIDEOCALL")) {

                            Map<String, String> params = remoteMessage.getData();

                            String roomname = params.get("data.roomname");
                            String callerOfficerId = params.get("data.callerOfficerId");
                            String callerUserId = params.get("data.callerUserId");
                            String roomsid = params.get("data.roomsid");

                            // A call whose data.callerUserId equals Globals.username, ignoring
                            // case, is skipped, so a caller does not get their own call. A payload
                            // without data.callerUserId throws here and lands in the outer catch,
                            // while a null Globals.username never matches, so every call then goes
                            // through.
                            if (!callerUserId.equalsIgnoreCase(Globals.username)) {
                                generateNotifcationVideoCall(getApplicationContext(), roomname, callerOfficerId, callerUserId, roomsid);
                            }
                            f.logD(mContext, TAG, "Message data payload Video Call : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("STATUSREQUEST")) {

                            Map<String, String> params = remoteMessage.getData();

                            String lat = params.get("data.lat");
                            String lon = params.get("data.lon");
                            String officerId = params.get("data.officerId");
                            String status = params.get("data.status");

                            // Same self-filter as the video call, keyed on data.officerId: a
                            // request whose officerId equals Globals.username, ignoring case, is
                            // not shown.
                            if (!officerId.equalsIgnoreCase(Globals.username)) {
                                generateNotifcationStatusRequest(getApplicationContext(), lat, lon, officerId, status);
                            }
                            f.logD(mContext, TAG, "Message data payload Status Request : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("DISCONNECTVIDEOCALL")) {

                            Map<String, String> params = remoteMessage.getData();

                            String userId = params.get("data.userId");
                            String roomname = params.get("data.roomname");
                            String officerId = params.get("data.officerId");
                            String roomSid = params.get("data.roomsid");

                            // The test is the reverse of the two above: a disconnect is acted on
                            // only when data.officerId equals Globals.username, ignoring case, so
                            // a null username drops every disconnect.
                            if (officerId.equalsIgnoreCase(Globals.username)) {
                                generateNotifcationCallDisconnect(getApplicationContext(), userId, roomname, officerId, roomSid);
                            }
                            f.logD(mContext, TAG, "Message data payload DICONNECT Request : " + remoteMessage.getData());
                        } else if (remoteMessage.getData().get("data.command").equalsIgnoreCase("FORCE_LOGOUT")) {

                            // FORCE_LOGOUT carries no fields and always becomes a broadcast, never
                            // a notification, whatever state the app is in.
                            sendForceLogoutBroadcast();
                            f.logD(mContext, TAG, "Message data payload FORCE_LOGOUT Request : " + remoteMessage.getData());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure only prints a stack trace; the message is not retried or stored.
            e.printStackTrace();
        }
    }

    /**
     * The broadcast is limited to this app's package. Posting it to the main looper means it is
     * sent after onMessageReceived has returned, which is why the posted block has its own catch:
     * the outer catch no longer covers it.
     */
    private void sendForceLogoutBroadcast() {

        f.logE(mContext, "Force Logout Notif", "CALLED");
        new Handler(getMainLooper()).post(() -> {
            try {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("FORCE_LOGOUT");
                broadcastIntent.setPackage(getApplicationContext().getPackageName());
                getApplicationContext().sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends a DISCONNECTVIDEOCALL broadcast with the four call fields only while
     * isApplicationSentToForeground is true; otherwise the disconnect is dropped and no
     * notification is shown.
     */
    private void generateNotifcationCallDisconnect(Context context, String userId, String roomname, String officerId, String roomsid) {
        f.logE(mContext, "Call Disconnect Notif", "CALLED");
        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("DISCONNECTVIDEOCALL");
                        // setPackage keeps the broadcast inside this app, so only receivers from
                        // the same package get the call fields.
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("userId", userId);
                        broadcastIntent.putExtra("roomname", roomname);
                        broadcastIntent.putExtra("officerId", officerId);
                        broadcastIntent.putExtra("roomsid", roomsid);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * In the foreground, sends SHOW_ROUTE with lat and lon; otherwise posts a ROUTE_CHANNEL
     * notification whose tap opens WebviewActivity with the same coordinates plus a prompt title
     * and text, so both paths deliver the same data.
     */
    private void generateNotifcationRoute(Context context, String lat, String lon) {

        f.logE(mContext, "GENERATE Route", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("SHOW_ROUTE");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("lat", lat);
                        broadcastIntent.putExtra("lon", lon);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {


            // The extras repeat the notification's title and text, and notificationType type_route
            // tells this case apart from the other kinds, each of which sets its own type value.
            Intent webIntent = new Intent(context, WebviewActivity.class);
            webIntent.putExtra("message", "A new route has been received. Would you like to open navigation?");
            webIntent.putExtra("title", "NEW ROUTE");
            webIntent.putExtra("lat", lat);
            webIntent.putExtra("lon", lon);
            webIntent.putExtra("notification", true);
            webIntent.putExtra("notificationType", "type_route");
            // If WebviewActivity is already at the top of its task it is reused and gets the
            // intent through onNewIntent instead of being recreated; if it sits lower in the
            // stack, the activities above it are finished.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent wpendingIntent;


            // Android 12 and later require an explicit mutability flag, as in the inbox handler.
            // Below S, FLAG_MUTABLE does not exist, so it is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code and notification id are both the fixed 999999994, so a second route
                // replaces the first notification, and FLAG_UPDATE_CURRENT gives its tap intent
                // the new coordinates.
                wpendingIntent = PendingIntent.getActivity(this, 999999994, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                wpendingIntent = PendingIntent.getActivity(this, 999999994, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = null;

            // The builder starts with no channel; setChannelId below assigns ROUTE_CHANNEL on
            // every API level, and the channel itself is created just before posting on Android 8
            // and later.
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle("NEW ROUTE")
                    .setSmallIcon(R.mipmap.ic_notif_icon)
                    .setContentIntent(wpendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText("A new route has been received. Would you like to open navigation?")
                    .setAutoCancel(true);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            // The channel is created on every route notification. For an id that already exists,
            // Android updates only its name and description and keeps the importance, lights and
            // vibration from the first creation, so changing these values does not alter a channel
            // already on a device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("ROUTE_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("A new route has been received. Click to open navigation.");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                // The pattern alternates wait and vibrate times starting with a wait: 1 s pause, 1
                // s buzz, 1 s pause, 1 s buzz, 1 s pause, which gives two one-second buzzes.
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                // Below Android 8 there are no channels, so priority, vibration and lights go on
                // the builder instead; setLights(Color.YELLOW, 500, 5000) keeps the LED on for 500
                // ms and off for 5000 ms.
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle("NEW ROUTE")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setAutoCancel(true);
            }
            // Set after the branch so that it applies on every API level; below Android 8 the
            // channel id has no effect.
            notificationBuilder.setChannelId("ROUTE_CHANNEL");

            serviceNotificationManager.notify(999999994, notificationBuilder.build());

            // The 5000 ms timeout releases the lock by itself, so the code never calls release.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * Same two-way split as the route handler, carrying only the result link: a SEARCH_COMPLETED
     * broadcast in the foreground, otherwise a SEARCH_CHANNEL notification whose tap passes link
     * and type_search to WebviewActivity.
     */
    private void generateNotifcationSearch(Context context, String link) {

        f.logE(mContext, "Search Completed", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("SEARCH_COMPLETED");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("link", link);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            // The message and title extras repeat the notification text for WebviewActivity.
            Intent webIntent = new Intent(context, WebviewActivity.class);
            webIntent.putExtra("message", "Your search has been completed. Do you want to see the results now?");
            webIntent.putExtra("title", "SEARCH COMPLETED");
            webIntent.putExtra("link", link);
            webIntent.putExtra("notification", true);
            webIntent.putExtra("notificationType", "type_search");
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent wpendingIntent;


            // Request code and notification id are both 999999993, so a newer search result
            // replaces the older notification and its link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                wpendingIntent = PendingIntent.getActivity(this, 999999993, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                wpendingIntent = PendingIntent.getActivity(this, 999999993, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = null;

            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle("SEARCH COMPLETED")
                    .setSmallIcon(R.mipmap.ic_notif_icon)
                    .setContentIntent(wpendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText("Your search has been completed. Do you want to see the results now?")
                    .setAutoCancel(true);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            // As with the route channel, recreating SEARCH_CHANNEL on each call refreshes only its
            // name and description once it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("SEARCH_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Your search has been completed. Do you want to see the results now?");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle("SEARCH COMPLETED")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setAutoCancel(true);
            }
            notificationBuilder.setChannelId("SEARCH_CHANNEL");

            // The id is fixed, so at most one search notification is on screen at a time.
            serviceNotificationManager.notify(999999993, notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * Posts a notification for every inbox message, each under its own rotating id from
     * PrefManager, so several messages stay on screen side by side instead of replacing one
     * another. The title is the app name and the text is the message body.
     */
    @SuppressLint("NewApi")
    private void generateNotifcationInbox(Context context, String message, String messageID) {

        f.logE(mContext, "GENERATE NOTIF INBOX", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        @SuppressLint("PendingIntentMutability")
        PendingIntent pendingIntent;

        String appName;

        String channelId;

        appName = context.getString(R.string.app_name);
        channelId = null;

        Intent iNotif = new Intent(context, WebviewActivity.class);
        iNotif.putExtra("messageID", messageID);
        iNotif.putExtra("notification", true);
        iNotif.putExtra("notificationType", "type_inbox");
        iNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PrefManager prefManager = new PrefManager(context);

        // The id counter cycles: a stored 41 becomes 42, which then serves as both request code
        // and notification id; when the stored value is 999999995 the next message stores 0 and
        // the cycle restarts. The new value is written back before it is used, so the counter
        // advances even if posting fails later.
        if (prefManager.getNotificationID() == 999999995) {
            prefManager.setNotificationID(0);
        } else {
            prefManager.setNotificationID(prefManager.getNotificationID() + 1);
        }

        // From Android 12 a PendingIntent must state its mutability, and creating one without
        // FLAG_MUTABLE or FLAG_IMMUTABLE throws when targeting S or later. FLAG_ONE_SHOT lets the
        // intent fire once. Intents that differ only in extras count as equal, so the request code
        // is the notification's id: each notification keeps its own extras, and FLAG_UPDATE_CURRENT
        // gives one that replaces another of the same id the new extras. Every handler here follows
        // this same pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, prefManager.getNotificationID(), iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, prefManager.getNotificationID(), iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The title is the app name on every API level; only the content text changes per message.
        notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder
                .setContentTitle(appName)
                .setSmallIcon(R.mipmap.ic_notif_icon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(message);

        // INBOX_CHANNEL is the only channel here with a red light; the other channels use yellow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("INBOX_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Messages in Destiny Group Chat");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Read as wait, buzz, wait, buzz: a 100 ms wait, then buzzes of 200, 400, 400 and 200
            // ms separated by pauses of 300, 500 and 300 ms, ending with a 400 ms pause.
            notificationChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Devices below Android 8 get a shorter pattern, a 100 ms wait then one 250 ms buzz,
            // and a yellow LED.
            notificationBuilder
                    .setContentTitle(appName)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{100, 250})
                    .setLights(Color.YELLOW, 500, 5000);

        }

        // Auto-cancel and the channel id are set after the branch so they apply on every API
        // level.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setChannelId("INBOX_CHANNEL");

        // Only a NullPointerException from posting or from the wake lock is caught here; any other
        // exception goes up to the catch in onMessageReceived.
        try {
            notificationManager.notify(prefManager.getNotificationID(), notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, sends OFFICERVIDEOCALL with the room and caller fields; otherwise
     * notifies on VIDEOCALL_CHANNEL under id 999999992 with a tap intent carrying the same four
     * fields plus type_video_call.
     */
    private void generateNotifcationVideoCall(Context context, String roomname, String callerOfficerId, String callerUserId, String roomsid) {

        f.logE(mContext, "Video Call Notif", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("OFFICERVIDEOCALL");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("roomname", roomname);
                        broadcastIntent.putExtra("callerOfficerId", callerOfficerId);
                        broadcastIntent.putExtra("callerUserId", callerUserId);
                        broadcastIntent.putExtra("roomsid", roomsid);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            Intent webIntent = new Intent(context, WebviewActivity.class);
            // For callerOfficerId "u12" the text reads "You are getting a video call from: u12"; a
            // null id is joined in as the text "null".
            String msg = "You are getting a video call from: " + callerOfficerId;
            webIntent.putExtra("message", msg);
            webIntent.putExtra("title", "INCOMING VIDEO CALL");
            webIntent.putExtra("roomname", roomname);
            webIntent.putExtra("callerOfficerId", callerOfficerId);
            webIntent.putExtra("callerUserId", callerUserId);
            webIntent.putExtra("notification", true);
            webIntent.putExtra("notificationType", "type_video_call");
            webIntent.putExtra("roomsid", roomsid);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent wpendingIntent;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                wpendingIntent = PendingIntent.getActivity(this, 999999992, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                wpendingIntent = PendingIntent.getActivity(this, 999999992, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = null;

            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle("INCOMING VIDEO CALL")
                    .setSmallIcon(R.mipmap.ic_notif_icon)
                    .setContentIntent(wpendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(msg)
                    .setAutoCancel(true);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            // Recreated on every call with this caller's text as description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("VIDEOCALL_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                // Because an existing channel's description is updated, the channel description in
                // Android 8+ settings always names the most recent caller.
                notificationChannel.setDescription(msg);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle("INCOMING VIDEO CALL")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setAutoCancel(true);
            }
            notificationBuilder.setChannelId("VIDEOCALL_CHANNEL");

            serviceNotificationManager.notify(999999992, notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * In the foreground, sends STATUSREQUEST with the location, officerId and status. Otherwise
     * notifies on STATUS_CHANNEL under id 999999991, with the requesting officer in the title and
     * the location, officerId and status on the tap intent.
     */
    private void generateNotifcationStatusRequest(Context context, String lat, String lon, String officerId, String status) {

        f.logE(mContext, "Status Request Notif", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("STATUSREQUEST");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("lat", lat);
                        broadcastIntent.putExtra("lon", lon);
                        broadcastIntent.putExtra("officerId", officerId);
                        broadcastIntent.putExtra("status", status);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            Intent webIntent = new Intent(context, WebviewActivity.class);
            // For officerId "u7" the title is "u7 requesting backup - F11"; the same string is
            // also passed to WebviewActivity as the title extra.
            String msg = officerId + " requesting backup - " + "F11";
            // The body text and message extra are fixed strings; the status field travels only as
            // an extra and never appears in the notification.
            webIntent.putExtra("message", "A new route has been received.");
            webIntent.putExtra("title", msg);
            webIntent.putExtra("lat", lat);
            webIntent.putExtra("lon", lon);
            webIntent.putExtra("officerId", officerId);
            webIntent.putExtra("status", status);
            webIntent.putExtra("notification", true);
            webIntent.putExtra("notificationType", "type_status_request");
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent wpendingIntent;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                wpendingIntent = PendingIntent.getActivity(this, 999999991, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                wpendingIntent = PendingIntent.getActivity(this, 999999991, webIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = null;

            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle(msg)
                    .setSmallIcon(R.mipmap.ic_notif_icon)
                    .setContentIntent(wpendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText("A new route has been received.")
                    .setAutoCancel(true);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("STATUS_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                // The description names the officer of the latest request, replacing the previous
                // one on an existing channel.
                notificationChannel.setDescription("Status changed for user: " + officerId);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle(msg)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setAutoCancel(true);
            }
            notificationBuilder.setChannelId("STATUS_CHANNEL");

            serviceNotificationManager.notify(999999991, notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * In the foreground, sends SHOW_DISPATCH with the recordId. Otherwise posts a DISPATCH_CHANNEL
     * notification under the fixed id 999999997 with soundUri as its sound and the recordId as its
     * text, so a newer dispatch replaces the older one on screen.
     */
    @SuppressLint("NewApi")
    private void generateNotifcationDispatch(Context context, String recordId) {

        f.logE(mContext, "GENERATE NOTIF", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        long now = System.currentTimeMillis();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        @SuppressLint("PendingIntentMutability")
        PendingIntent pendingIntent;

        String appName;

        String channelId;

        appName = context.getString(R.string.app_name);
        channelId = null;

        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Everything needed for the notification path is built below only when this returns false;
        // the broadcast path needs just recordId.
        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("SHOW_DISPATCH");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("recordId", recordId);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            Intent iNotif = new Intent(context, WebviewActivity.class);
            iNotif.putExtra("recordId", recordId);
            iNotif.putExtra("notification", true);
            iNotif.putExtra("notificationType", "type_dispatch");
            iNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 999999997 matches the notification id, so a newer dispatch gives the
            // tap intent its own recordId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 999999997, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 999999997, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            PrefManager prefManager = new PrefManager(context);

            // When PrefManager's group notification count is above zero, no content intent is
            // attached, so tapping the notification does not open WebviewActivity; at zero or
            // below, the tap opens it with recordId and type_dispatch.
            int count = prefManager.getGroupNotificationCount();
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            if (count > 0) {
                notificationBuilder
                        .setContentTitle(appName)
                        .setSmallIcon(R.mipmap.ic_notif_icon)

                        .setSound(soundUri)
                        .setContentText(recordId);
            } else {
                notificationBuilder
                        .setContentTitle(appName)
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentIntent(pendingIntent)
                        .setSound(soundUri)
                        .setContentText(recordId);
            }

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            // From Android 8 the sound comes from the channel, so soundUri goes on the channel
            // with audioAttributes; like the other settings, it takes effect only when
            // DISPATCH_CHANNEL is first created on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("DISPATCH_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("New Dispatch Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setSound(soundUri, audioAttributes);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                // Below Android 8 the custom sound is set on the builder instead, along with
                // priority, vibration and lights.
                notificationBuilder
                        .setContentTitle(appName)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setSound(soundUri);

            }
            notificationBuilder.setChannelId("DISPATCH_CHANNEL");

            Notification notification = notificationBuilder.build();
            // The flags field is assigned outright, so the posted notification carries exactly
            // FLAG_INSISTENT and FLAG_AUTO_CANCEL: its sound repeats until the notification is
            // cancelled or the notification shade is opened, and a tap dismisses it.
            notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

            // Posted after the flags are set, because flags changed on a Notification after
            // notify() do not reach the one already shown.
            serviceNotificationManager.notify(999999997, notification);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * In the foreground, sends ANNOTATION with the payload's title and message. Otherwise notifies
     * on ANNOTATION_CHANNEL under id 999999996 with that title and text, attaching the tap intent
     * only when the group count is zero or less.
     */
    @SuppressLint("NewApi")
    private void generateNotifcationAnnotation(Context context, String message, String title) {

        f.logE(mContext, "GENERATE ANNOTATION", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;

        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("ANNOTATION");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("message", message);
                        broadcastIntent.putExtra("title", title);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            // The tap intent carries the same title and message as the notification, plus
            // type_annotation.
            Intent iNotif = new Intent(context, WebviewActivity.class);
            iNotif.putExtra("message", message);
            iNotif.putExtra("title", title);
            iNotif.putExtra("notification", true);
            iNotif.putExtra("notificationType", "type_annotation");
            iNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 999999996, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 999999996, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            PrefManager prefManager = new PrefManager(context);

            String channelId = null;

            int count = prefManager.getGroupNotificationCount();
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            // Same rule as in the dispatch handler: a positive group count leaves the notification
            // without a tap action.
            if (count > 0) {
                notificationBuilder
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentText(message);
            } else {
                notificationBuilder
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentIntent(pendingIntent)
                        .setContentText(message);
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("ANNOTATION_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("New Annotation Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000);
            }

            // Set after the API branch, so both paths auto-cancel.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId("ANNOTATION_CHANNEL");

            serviceNotificationManager.notify(999999996, notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * In the foreground, sends SHOW_PASSDOWN with recordId, priority, status and notes. Otherwise
     * the notification and its tap intent carry none of these fields, only a fixed title and text
     * with type_passdown, under the fixed id 999999995.
     */
    @SuppressLint("NewApi")
    private void generateNotifcationPassdown(Context context, String recordId, String priority, String status, String notes) {

        f.logE(mContext, "GENERATE Passdown", "CALLED");

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        NotificationChannel notificationChannel;


        if (isApplicationSentToForeground(context)) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        broadcastIntent.setAction("SHOW_PASSDOWN");
                        broadcastIntent.setPackage(getApplicationContext().getPackageName());
                        broadcastIntent.putExtra("recordId", recordId);
                        broadcastIntent.putExtra("priority", priority);
                        broadcastIntent.putExtra("status", status);
                        broadcastIntent.putExtra("notes", notes);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            Intent iNotif = new Intent(context, WebviewActivity.class);
            iNotif.putExtra("message", "Tap to view all existing Passdowns.");
            iNotif.putExtra("title", "NEW PASSDOWN");
            iNotif.putExtra("notification", true);
            iNotif.putExtra("notificationType", "type_passdown");
            iNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 999999995, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 999999995, iNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            PrefManager prefManager = new PrefManager(context);


            String channelId = null;

            int count = prefManager.getGroupNotificationCount();
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            // A positive group count again leaves the notification without a content intent.
            if (count > 0) {
                notificationBuilder
                        .setContentTitle("NEW PASSDOWN")
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentText("Tap to view all existing Passdowns.");
            } else {
                notificationBuilder
                        .setContentTitle("NEW PASSDOWN")
                        .setSmallIcon(R.mipmap.ic_notif_icon)
                        .setContentIntent(pendingIntent)
                        .setContentText("Tap to view all existing Passdowns.");
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager serviceNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("PASSDOWN_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("New Passdown Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

                serviceNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                f.logE(mContext, "NOTIF 2", "HERE");
                notificationBuilder
                        .setContentTitle("NEW PASSDOWN")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.YELLOW, 500, 5000);
            }

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId("PASSDOWN_CHANNEL");

            serviceNotificationManager.notify(999999995, notificationBuilder.build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            //acquire will turn on the display
            wl.acquire(5000);
        }
    }

    /**
     * Returns true only when both checks pass: AppController reports a current activity, and the
     * running-process list has an entry whose name equals the package name with importance
     * IMPORTANCE_FOREGROUND or IMPORTANCE_BACKGROUND. A missing activity, a null process list or
     * any other importance gives false, which sends the callers down their notification path.
     */
    public static boolean isApplicationSentToForeground(Context context) {
        // The application context is cast to AppController, so a different Application class would
        // throw ClassCastException here, which onMessageReceived's catch would absorb.
        Activity activity = ((AppController) context.getApplicationContext()).getCurrentActivity();
        if (activity == null)
            return false;

        //Checking if application is in background or not
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here, which is handled just below as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matching on processName counts only the process named exactly like the package, so a
            // secondary process such as one named package:remote is not counted.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            } else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        // No process of this app was found at either importance, so the app is treated as not in
        // the foreground.
        return false;
    }
}
