/*
 * Holds the extra key strings the vehicle screens share and starts a screen for a numeric action
 * code. showActivity keeps the given context, builds an intent only for a known code, and starts
 * it only when one was built.
 */
package com.dalnenex.app.main;

import android.content.Context;
import android.content.Intent;

import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.guardtour.GuardTourScanActivity;

public class ShowMenu {
    /**
     * These keys name Intent and Bundle extras; ITEMSELECT, for example, carries a vehicle or a
     * vehicle list between the vehicle screens.
     */
    public static String ACTIONTYPE = "ACTIONTYPE";
    public static String DATATYPE = "DATATYPE";
    public static String ITEMSELECT = "ITEMSELECT";
    Context context;

    /**
     * Action 0 opens GuardTourScanActivity with the current fix (empty without one). Any other action
     * starts nothing.
     */
    public void showActivity(int action, Context context) {
        this.context = context;
        Intent intent = null;
        switch (action) {
            case 0:
                intent = new Intent(this.context, GuardTourScanActivity.class);
                // Each coordinate is passed as a String from String.valueOf, so the receiving
                // screen has to read lat and lon as string extras, not doubles.
                intent.putExtra("lat", Globals.currentLocation == null ? "" : String.valueOf(Globals.currentLocation.getLatitude()));
                intent.putExtra("lon", Globals.currentLocation == null ? "" : String.valueOf(Globals.currentLocation.getLongitude()));
                break;
            default:
                break;
        }
        if (intent != null)
            this.context.startActivity(intent);
    }
}
