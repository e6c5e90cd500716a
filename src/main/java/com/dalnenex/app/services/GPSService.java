/*
 * Foreground service that receives GPS fixes and keeps the latest position in static fields shared
 * by every instance. Each fix goes from LocationListener.onLocationChanged to HitTheServer, which
 * starts a thread that sends at most once per 30 seconds. That thread broadcasts LOCATION_UPDATE
 * and hands a POST with the stored credentials to hitServerNew, which queues it through Volley.
 * onCreate must start the foreground notification and find fine-location permission before it
 * registers the satellite callback and the location updates. Bound clients reach the service
 * through Binder, and binding takes it out of the foreground.
 */
package com.dalnenex.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.PrefManager;
import com.dalnenex.app.utility.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GPSService extends Service {

    /**
     * Minimum distance in metres and minimum interval in milliseconds passed to
     * requestLocationUpdates. At these values nearly every fix is delivered, and HitTheServer does
     * the throttling.
     */
    private static final float LOCATION_DISTANCE = 1f;
    private static final int LOCATION_INTERVAL = 1;
    private static final String TAG = "GPS Service";
    /**
     * Static so the position outlives any single instance. The listener writes these fields, and
     * the thread started by HitTheServer reads them.
     */
    public static double _latitude;
    public static double _longitude;
    public static double _Speed;
    public static double _Accuracy;
    private Context mContext;
    /**
     * Wall-clock time of the last send in milliseconds. It is 0 until the first send, which
     * HitTheServer treats as "send now".
     */
    private static long LastSentTime;
    private static int maxElapsed = 30; // seconds between server updates
    private Binder binder;
    /**
     * Updated by the GNSS status callback on each satellite status change; it is public so bound
     * clients can read it through getService().
     */
    public int satelliteCount = 0;
    ArrayList<Float> snrs;
    private LocationManager mLocationManager = null;
    private static String _deviceId = "";
    private Functions functions = new Functions();
    private GnssStatus.Callback gnssStatusCallBack;

    Thread serverThread;

    /**
     * A single GPS listener sits at index 0. The same instance must go to requestLocationUpdates
     * and to removeUpdates so that removal matches the registration.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER)
    };
    Location location;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        binder = new Binder();

        try {
            // If the service cannot enter the foreground, onCreate returns before any listener is
            // registered. mLocationManager then stays null, and onDestroy skips removal.
            startForeground(999999999, buildForegroundNotification());
        } catch (Exception e) {
            e.printStackTrace();
            functions.logE(mContext, "onCreate()", "Could not start GPSService");
            return;
        }

        functions.logE(mContext, TAG, "GPS Service onCreate");
        functions.logE(mContext, TAG, "Initializing Location Manager");

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // Without fine-location permission nothing is registered. gnssStatusCallBack stays null,
        // which is why onDestroy checks it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        gnssStatusCallBack = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                satelliteCount = status.getSatelliteCount();
            }
        };
        mLocationManager.registerGnssStatusCallback(gnssStatusCallBack);

        try {
            // Both failures below are only logged. The service keeps running without location
            // updates.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            functions.logE(mContext, TAG, "fail to request location update, ignore");
        } catch (IllegalArgumentException ex) {
            functions.logE(mContext, TAG, "gps provider does not exist " + ex.getMessage());
        }

        // Caches the device id in the static _deviceId, which is later appended to every upload
        // URL.
        getDeviceID();
    }

    private Notification buildForegroundNotification() {
        Intent i;
        if (Globals.NOTIFICATION_ACTIVITY == 1) {
            i = new Intent(getApplicationContext(), WebviewActivity.class);
        } else {
            i = new Intent(getApplicationContext(), WebviewActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Bring activity to top of stack.


        PendingIntent pi;
        // FLAG_IMMUTABLE is only available from API 23; Android 12 and later require a mutability
        // flag on PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getActivity(this, 0,
                    i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(this, 0,
                    i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating one with an existing id does
        // not add a duplicate, and the builder below reuses the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "destinyNotifChannel";
            String channelName = "Destiny Mobile";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            String channelDescription = "Destiny Mobile";
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "destinyNotifChannel")
                .setSmallIcon(R.mipmap.ic_notif_icon)
                .setContentText("Click to go back to "+"Destiny Mobile"+".")
                .setAutoCancel(true)
                .setContentTitle("Destiny Mobile")
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(pi);

        return notification.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        functions.logE(mContext, TAG, "BIND CALLED");

        //Leave the foreground state while a client is bound
        this.stopForeground(true);
        // The returned binder hands the client this service instance through getService().
        return binder;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private String getDeviceID() {
        _deviceId = new PrefManager(getApplicationContext()).getDeviceID();
        functions.logE(mContext, TAG, "your deviceId --> " + _deviceId);
        return _deviceId;
    }

    /**
     * Integer division truncates to whole seconds. For example, with a last send at 100000 ms and
     * now at 131500 ms the result is 31, which is over 30, so a send goes ahead; at 130999 ms it
     * is 30 and the send is skipped.
     */
    private long GetTimeElapsed() {
        long now = System.currentTimeMillis();
        long elapsedMillis = now - LastSentTime;
        return elapsedMillis / 1000;
    }

    private void HitTheServer() {

        // A new thread starts for every fix, and the throttle check runs inside it, so the
        // listener callback returns at once.
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long elapsed = GetTimeElapsed();
                if (LastSentTime != 0 && elapsed <= maxElapsed) {
                    return;
                }

                // Either coordinate being exactly 0, which is the static default before any fix,
                // stops the send.
                if (_latitude == 0 || _longitude == 0) {
                    functions.logE(mContext, TAG, "HitTheServer: network unavailable");
                    return;
                }

                Context MyContext = null;
                String userName = "";
                String password = "";
                String cid = "";
                String domain = "";
                try {
                    // Reads credentials from the "destiny" preferences of the com.dalnenex.app
                    // package context. If that package is not found, the values stay empty and the
                    // check below returns.
                    MyContext = createPackageContext("com.dalnenex.app", 0);
                    SharedPreferences prefs = MyContext.getSharedPreferences("destiny", MODE_PRIVATE);
                    userName = prefs.getString("username", "");
                    password = prefs.getString("password", "");
                    cid = prefs.getString("cid", "");
                    domain = prefs.getString("domain", "");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // All four values must be present and non-empty, or nothing is sent and
                // LastSentTime is left unchanged.
                if (userName == null || password == null || cid == null || domain == null ||
                        userName.length() == 0 || password.length() == 0 || cid.length() == 0 || domain.length() == 0) {
                    functions.logE(mContext, TAG, "HitTheServer: missing authentication components exist, I can do nothing here");
                    return;
                }

                // Position, doubled speed and device id go in the query string of a host taken
                // from the stored domain.
                String link = "https://" + domain + "/serv/stellar/insertPosition.php?lat=" + _latitude + "&lon=" + _longitude
                        + "&speed=" + _Speed + "&deviceId=" + _deviceId;
                // The credentials go in the form body, not in the URL
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("password", password);
                params.put("cid", cid);

                functions.logE(mContext, TAG, "Sending lat: " + _latitude + " lon: " + _longitude);

                Intent intent = new Intent();
                intent.setAction("LOCATION_UPDATE");
                intent.putExtra("lat", String.valueOf(_latitude));
                intent.putExtra("lon", String.valueOf(_longitude));

                // The broadcast goes out before the request is queued, whatever the server later
                // answers.
                sendBroadcast(intent);

                hitServerNew(link, params);

                // Set once the request is queued, not when a response arrives, so a failed upload
                // still starts a new 30-second window.
                LastSentTime = System.currentTimeMillis();
            }
        });

        serverThread.start();

    }

    private void hitServerNew(String link, Map<String, String> params) {
        // A POST whose getParams override supplies username, password and cid as the form body.
        StringRequest strReq = new StringRequest(Request.Method.POST, link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        functions.logE(mContext, "GPS Response: ", response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                functions.logE(mContext, "GPS Error: ", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1.0));
        // Queued on the shared application request queue under the tag GPS_NEW_REQUEST.
        AppController.getInstance().addToRequestQueue(strReq, "GPS_NEW_REQUEST");
    }

    @Override
    public void onRebind(Intent intent) {
        functions.logE(mContext, TAG, "REBIND CALLED");

        // A returning client also takes the service out of the foreground, matching onBind.
        this.stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        functions.logE(mContext, TAG, "UNBIND CALLED");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again later.
        return true;
    }

    @Override
    public void onDestroy() {
        functions.logE(mContext, "GPSSERVICE", "onDestroy");
        // The null check covers the early return in onCreate when startForeground fails.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListeners[0]);
            if (gnssStatusCallBack != null) mLocationManager.unregisterGnssStatusCallback(gnssStatusCallBack);
        }
        super.onDestroy();
    }

    public void stopLocationService() {
        functions.logE(mContext, "GPSSERVICE", "stopLocationService Called");
        // Needs a non-null mLocationManager. The GNSS callback stays registered until onDestroy,
        // which runs once the service is both stopped and unbound.
        mLocationManager.removeUpdates(mLocationListeners[0]);
        stopForeground(true);
        stopSelf();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. It may then
        // pass a null intent, which this method does not read.
        return Service.START_STICKY;
    }

    public class Binder extends android.os.Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    private class LocationListener implements android.location.LocationListener {

        /**
         * The provider name is only logged and is not stored.
         */
        public LocationListener(String provider) {
            try {
                functions.logE(mContext, TAG, "LocationListener " + provider);
            } catch (Exception e) {
                functions.logE(mContext, TAG, e.getMessage());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each non-null fix overwrites all four static fields before HitTheServer reads them.
            // The stored speed is twice the value from Location.getSpeed.
            if (location != null) {
                _latitude = location.getLatitude();
                _longitude = location.getLongitude();
                _Speed = location.getSpeed() * 2;
                _Accuracy = location.getAccuracy();
                HitTheServer();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            functions.logE(mContext, TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            functions.logE(mContext, TAG, "onProviderEnabled: " + provider);
        }

        /**
         * This deprecated callback is not invoked on API 29 and later, so it may never log.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            functions.logE(mContext, TAG, "onStatusChanged: " + provider);
        }
    }
}
