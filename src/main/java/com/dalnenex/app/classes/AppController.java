/*
 * The Application subclass keeps a process-wide handle to itself, one lazily built Volley queue,
 * and a slot for the activity in front. onCreate stores the instance before any activity runs, so
 * getInstance returns non-null after that point. WebviewActivity reads getCurrentActivity to
 * choose where prompts appear.
 */
package com.dalnenex.app.classes;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The method is synchronized, so two threads asking at once share a single queue instead of
     * building two.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Tagging lets a caller cancel pending requests later with the queue's cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }
}
