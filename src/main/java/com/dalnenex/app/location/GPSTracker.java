package com.dalnenex.app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnenex.app.classes.Globals;

/**
 * Lazily created singleton that reports fixes and failures to a LocationHandle through messages
 * posted on mHandler.
 */
public class GPSTracker {

    public static GPSTracker instance;

    public static final int UPDATE_SUCCESS = 1;
    /**
     * The three result codes must stay distinct because handleMessage switches on msg.what; they
     * are 1, 2 and 3.
     */
    public static final int UPDATE_ERROR = UPDATE_SUCCESS + 1;
    public static final int UNKNOW_GPS = UPDATE_ERROR + 1;

    private final int GPS_TIME = Globals.FiveMinutesLimit;
    private final int GPS_METERS = 50;

    private Context context;
    private LocationManager mLocationManager;
    private Location mLocation = null;
    private Handler mHandler;
    private LocationHandle mLocationHandle;

    /**
     * The arguments are used only on the first call; later calls return the existing instance with
     * its original context and handle, so use addHandler to change the receiver.
     */
    public static GPSTracker getInstance(Context context, LocationHandle locationHandle) {
        if (instance == null)
            instance = new GPSTracker(context, locationHandle);
        return instance;
    }

    public GPSTracker(Context context, LocationHandle locationHandle) {
        this.context = context;
        this.mLocationHandle = locationHandle;
    }

    /**
     * Messages that arrive while no handle is set are dropped by the null checks in handleMessage.
     */
    public void removeHandler() {
        this.mLocationHandle = null;
    }

    public void addHandler(LocationHandle locationHandle) {
        this.mLocationHandle = locationHandle;
    }

    // Define a listener that responds to location updates
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found by a location provider.
            mLocation = new Location(location);
            mLocation.set(location);
            // Posting through mHandler delivers the fix on the handler's thread rather than inside
            // the listener callback.
            Message.obtain(mHandler, UPDATE_SUCCESS, "").sendToTarget();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public void requestLocation() {
        if (mHandler == null) {
            // A Handler built without a Looper binds to the calling thread's Looper, so
            // requestLocation must run on a thread that has one, such as the main thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case UPDATE_SUCCESS:
                            if (mLocationHandle != null) {
                                mLocationHandle.locationSuccess(mLocation, UPDATE_SUCCESS);
                            }
                            break;
                        case UPDATE_ERROR:
                            // No fix is cached yet: the listener stays registered, so the first
                            // fix still arrives as UPDATE_SUCCESS. Unknown-GPS results stop updates.
                            if (mLocationHandle != null) {
                                mLocationHandle.locationSuccess(null, UPDATE_ERROR);
                            }
                            break;
                        case UNKNOW_GPS:
                            mLocationManager.removeUpdates(listener);
                            if (mLocationHandle != null) {
                                mLocationHandle.locationSuccess(null, UNKNOW_GPS);
                            }
                            break;
                    }
                }
            };
        }
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        setup();
    }

    private void setup() {
        // The GPS provider must be enabled here even when the network provider could give a fix.
        if (!checkAvailableGps(context)) {
            Message.obtain(mHandler, UNKNOW_GPS, "").sendToTarget();
            return;
        }
        // Remove the listener you previously added
        mLocationManager.removeUpdates(listener);
        // Register the listener with the Location Manager to receive location updates
        Location gpsLocation = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER);

        // Cached last-known fixes seed mLocation right away; GPS wins when both providers have
        // one.
        if (gpsLocation != null && networkLocation != null) {
            // gps & network providers both ok, use gps
            mLocation = new Location(gpsLocation);
            mLocation.set(gpsLocation);
        } else if (gpsLocation != null) {
            // gps provider okay, use it
            mLocation = new Location(gpsLocation);
            mLocation.set(gpsLocation);
        } else if (networkLocation != null) {
            // network provider okay, use it
            mLocation = new Location(networkLocation);
            mLocation.set(networkLocation);
        } else {
            // failure
            Message.obtain(mHandler, UPDATE_ERROR, "").sendToTarget();
        }
    }

    /**
     * Check whether the gps provider is enabled
     *
     * @param context context used to get the location service
     * @return true if the gps provider is enabled, false otherwise
     */
    public static boolean checkAvailableGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private Location requestUpdatesFromProvider(String provider) {
        Location location = null;
        if (mLocationManager.isProviderEnabled(provider)) {
            // Updates come no more often than GPS_TIME milliseconds apart and only after about 50
            // metres of movement.
            mLocationManager.requestLocationUpdates(provider, GPS_TIME, GPS_METERS, listener);
            // This can be null even for an enabled provider when no fix is cached.
            location = mLocationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * Null until a fix is cached, and again after destroyLocation.
     */
    public Location getCurrentLocation() {
        return mLocation;
    }

    /**
     * Stops the location updates and clears the callback target and cached fix.
     */
    public void destroyLocation() {
        if (mLocationManager != null) mLocationManager.removeUpdates(listener);
        mLocationHandle = null;
        mLocation = null;
    }


}
