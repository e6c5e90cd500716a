package com.dalnenex.app.main;

import android.content.Context;
import android.content.Intent;

import com.dalnenex.app.guardtour.GuardTourScanActivity;

/**
 * ITEMSELECT is the extra key the vehicle screens use to pass one item or the whole list.
 */
public class ShowMenu {
    public static String ACTIONTYPE = "ACTIONTYPE";
    public static String DATATYPE = "DATATYPE";
    public static String ITEMSELECT = "ITEMSELECT";
    Context context;

    /**
     * Action 0 opens GuardTourScanActivity. Any other action starts nothing.
     */
    public void showActivity(int action, Context context) {
        this.context = context;
        Intent intent = null;
        switch (action) {
            case 0:
                intent = new Intent(this.context, GuardTourScanActivity.class);
                break;
            default:
                break;
        }
        if (intent != null)
            this.context.startActivity(intent);
    }
}
