package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (crash reports go to Google's servers, which can't be had here).
 * It only remembers whether collection is switched on.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
