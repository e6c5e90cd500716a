package com.dalnenex.app.location;

import android.location.Location;

/** Receives GPSTracker's answer: a fix with UPDATE_SUCCESS, or null with UPDATE_ERROR or UNKNOW_GPS. */
public interface LocationHandle {
    void locationSuccess(Location location, int code);
}
