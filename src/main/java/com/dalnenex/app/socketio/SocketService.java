/*
 * Keeps a socket.io connection to the chat server inside a bound Android service and relays its
 * events to the rest of the app. A client binds, takes the instance from Binder.getService, then
 * calls connectSocketIO with the server URL, and the session token from Globals is appended as a
 * query parameter. Server events about online users, joins, leaves, sheet jobs and new messages
 * are rebroadcast as app-only intents carrying the payload, and new messages also go to
 * ChatNotifManager to raise a notification. Outgoing chat messages do not use the socket:
 * sendMessage posts them over HTTP with Volley. disconnectSocketIO or onDestroy close the socket.
 */
package com.dalnenex.app.socketio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.utility.CustomToast;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to handle socket IO tasks
 */

public class SocketService extends Service {
    public static final String TAG = "socketIO Service";
    // action for ui update
    public static final String ACTION_STATUS = "SOCKET_IO_STATUS";
    /**
     * These are the actions of the broadcasts sent from the socket listeners in connectSocketIO.
     * Receivers register for these strings.
     */
    public static final String ACTION_ONLINE_USERS = "ONLINE_USERS";
    public static final String ACTION_USER_JOINED = "USER_JOINED";
    public static final String ACTION_USER_LEFT = "USER_LEFT";
    public static final String ACTION_MESSAGE = "SOCKET_IO_MESSAGE";
    public static final String ACTION_RUN_SHEET_JOB = "RUN_SHEET_JOB";
    public static final String ACTION_NEW_MESSAGE = "NEW_MESSAGE";

    // data for ui update
    public static final String SOCKET_IO_DATA = "SOCKET_IO_DATA";
    /**
     * CHAT_MESSAGE_DATA carries a SocketChatObject. USERS_DATA carries the JSON text of a
     * user-list event.
     */
    public static final String CHAT_MESSAGE_DATA = "CHAT_MESSAGE_DATA";
    public static final String USERS_DATA = "USERS_DATA";

    public static final String SHEET_JOB_MSG = "MSG";
    /**
     * This key shares its string with SHEET_JOB_MSG. Receivers tell the two apart by the intent
     * action, not by the extra key.
     */
    public static final String NEW_MESSAGE = "MSG";

    // log tag
    private static final String TAG_SOCKET_IO = "socketIO";
    /**
     * Created in onCreate and returned from every onBind call.
     */
    private Binder binder;

    /**
     * Stays null until connectSocketIO runs. Calling getOnlineUsers before then throws a
     * NullPointerException, while the two disconnect paths catch it.
     */
    Socket socket;

    private Context mContext;

    private Functions f = new Functions();
    /**
     * Registered for the "test" event and only writes a log entry.
     */
    private Emitter.Listener onTestEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            f.logE(mContext, "socketIO test", "CALLED");
        }
    };

    @Override
    public void onCreate() {
        // Always call superclass first
        super.onCreate();

        mContext = this;
        f.logE(this, "socketIO Service", "onCreate");
        binder = new Binder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns the base Service result. Starting the service adds only a log entry, because the
     * socket connects only through connectSocketIO.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        f.logE(mContext, "socketIO Service", "onStart");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The reply does not come back here. It arrives through the "onlineUsers" listener and goes
     * out as an ACTION_ONLINE_USERS broadcast.
     */
    public void getOnlineUsers() {
        socket.emit("getOnlineUsers");
    }

    public void connectSocketIO(String socketIOUrl) throws URISyntaxException {
        f.logE(mContext, "socketIO URL:", socketIOUrl);
        String fullUrl = socketIOUrl + "?token=" + Globals.token;
        f.logE(mContext, "socketIO FULL URL:", fullUrl);
        socket = IO.socket(fullUrl);

        socket.on("onlineUsers", new Emitter.Listener() {
            @Override
            public void call(Object... response) {

                f.logE(mContext, "socketIO onlineUsers", "CALLED: " + response[0]);
                Intent intent = new Intent();
                intent.setAction(ACTION_ONLINE_USERS);
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                // toString on the payload yields its JSON text, which receivers must parse again.
                intent.putExtra(USERS_DATA, response[0].toString());
                sendBroadcast(intent);
            }
        });

        socket.on("newUser", new Emitter.Listener() {
            @Override
            public void call(Object... response) {

                f.logE(mContext, "socketIO newUser", "CALLED: " + response[0]);
                Intent intent = new Intent();
                intent.setAction(ACTION_USER_JOINED);
                intent.setPackage(getPackageName());
                intent.putExtra(USERS_DATA, response[0].toString());
                sendBroadcast(intent);
            }
        });

        socket.on("userOffline", new Emitter.Listener() {
            @Override
            public void call(Object... response) {

                f.logE(mContext, "socketIO userOffline", "CALLED: " + response[0]);
                Intent intent = new Intent();
                intent.setAction(ACTION_USER_LEFT);
                intent.setPackage(getPackageName());
                intent.putExtra(USERS_DATA, response[0].toString());
                sendBroadcast(intent);
            }
        });

        // This is the first of two "newMessage" listeners, and socket.io calls both for every such
        // event. The broadcast goes out before the notification, so a notification failure cannot
        // hold it back. If args[0] is not a JSONObject, the cast throws, the catch prints it, and
        // neither step runs.
        socket.on("newMessage", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                f.logE(mContext, "socketIO New Message:", "" + args[0]);
                ChatNotifManager chatNotifManager = new ChatNotifManager(getApplicationContext());
                try {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_MESSAGE);
                    intent.setPackage(getPackageName());
                    intent.putExtra(CHAT_MESSAGE_DATA, new SocketChatObject((JSONObject) args[0]));
                    sendBroadcast(intent);
                    chatNotifManager.publishNotication((JSONObject) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        socket.on("test", onTestEvent);

        // Connection changes only write log entries. Each chained on call returns the same socket,
        // so every handler attaches to it.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                f.logE(mContext, "socketIO", "CONNECTED");
            }
        }).on("event", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                f.logE(mContext, "socketIO", "DISCONNECTED");
            }
        });

        socket.on("run-sheet-job", new Emitter.Listener() {
            @Override
            public void call(Object... response) {

                f.logE(mContext, "socketIO run-sheet-job", "CALLED: " + response[0]);
                Intent intent = new Intent();
                intent.setAction(ACTION_RUN_SHEET_JOB);
                intent.setPackage(getPackageName());
                intent.putExtra(SHEET_JOB_MSG, response[0].toString());
                sendBroadcast(intent);
            }
        });

        // This second listener sends ACTION_NEW_MESSAGE with the raw JSON under NEW_MESSAGE. One
        // incoming message therefore produces both this broadcast and ACTION_MESSAGE.
        socket.on("newMessage", new Emitter.Listener() {
            @Override
            public void call(Object... response) {

                f.logE(mContext, "socketIOnewMessage", "CALLED: " + response[0]);
                Intent intent = new Intent();
                intent.setAction(ACTION_NEW_MESSAGE);
                intent.setPackage(getPackageName());
                intent.putExtra(NEW_MESSAGE, response[0].toString());
                sendBroadcast(intent);
            }
        });

        // connect() starts the connection in the background, so this method returns before
        // EVENT_CONNECT fires.
        socket.connect();
    }

    /**
     * The catch also covers a socket that was never created, where socket is still null.
     */
    public void disconnectSocketIO() {
        f.logE(mContext, "socketIO Service", "disconnect Socket IO Called");
        try {
            socket.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message as form fields to the sendNewMessage.php endpoint on Globals.domain. It
     * returns nothing and does not emit on the socket, so the outcome is only logged or shown as a
     * toast. time is sent as decimal text, so 42 becomes "42".
     */
    public void sendMessage(String message, boolean isGroupChat, long time, String receiver) {
        final Map<String, String> params = new HashMap<>();
        params.put("message", message);
        // The flag goes out as "1" or "0", the numeric form that publishNotication also accepts on
        // incoming messages.
        if (isGroupChat) params.put("isGroupChat", "1");
        else params.put("isGroupChat", "0");
        params.put("time", time + "");
        params.put("chatId", receiver);
        params.put("username", Globals.username);
        params.put("cid", Globals.cid);
        params.put("password", Globals.password);

        String serv_url = "https://" + Globals.domain + "/serv/mobile/sendNewMessage.php";
        f.logE(mContext, "socketIO Service", serv_url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                serv_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                f.logE(mContext, "socketIO Service", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be JSON with a boolean "success". A false value shows a
                    // toast, while non-JSON text or a missing key throws a JSONException, which is
                    // shown as a toast with its message.
                    if (jObj.getBoolean("success")) {
                        f.logE(mContext, "socketIO Service", "MESSAGE SENT!");
                    } else {
                        CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Failed to send message. Please try later.", Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "JSON ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for an HTTP error status or once the retry policy gives up,
                // for example after repeated timeouts.
                Log.e(TAG, "Send Message Error: " + error.getMessage());
                CustomToast.show(getApplicationContext(), Functions.getLineNumber() + "Chat Currently Unavailable. Please try later. Error: " + error.getMessage(), Toast.LENGTH_LONG);
            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // keySet and values of the same unchanged HashMap iterate in the same order, so
                // index i pairs each key with its own value. With the 8 fields above, the loop
                // runs 8 times and rebuilds both arrays on each pass.
                for (int i = 0; i < params.size(); i++) {
                    Object key = params.keySet().toArray()[i];
                    // the password value is masked in the log
                    Log.e("PARAMS", key + "==" + ("password".equals(key) ? "***" : params.values().toArray()[i]));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                f.logE(mContext, TAG, "defaultToken = " + Globals.token);
                // The token is sent here as a cookie, in addition to the query parameter on the
                // socket URL.
                headers.put("Cookie", "defaultToken=" + Globals.token);

                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each attempt waits 10000 ms, with Volley's default retry count and backoff multiplier.
        // The request is queued under the tag "req_send_message".
        AppController.getInstance().addToRequestQueue(strReq, "req_send_message");
    }

    /**
     * Android calls this once the service is stopped or its last client unbinds. The catch covers
     * a socket that was never connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        f.logE(mContext, "socketIO Service", "onDestroy called");
        try {
            socket.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A local binder that works only inside the app's process: getService returns the live service
     * object, so clients call connectSocketIO and sendMessage on it directly.
     */
    public class Binder extends android.os.Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }
}
