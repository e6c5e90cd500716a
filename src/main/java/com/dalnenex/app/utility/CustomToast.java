package com.dalnenex.app.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CustomToast {

    /** Shows a toast on the main thread, from any thread; a null context shows nothing. */
    public static void show(final Context ctx, final String text, final int duration) {
        if (ctx == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }
}
