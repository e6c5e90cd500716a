package com.dalnenex.app.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.dalnenex.app.classes.Functions;

/**
 * Beeps and/or vibrates when a scan succeeds, as the default preferences "preferences_play_beep" and
 * "preferences_vibrate" say (both on unless set off). The beep follows the notification volume.
 */
public class BeepManager {

    private static final String TAG = "BeepManager";

    private final Functions functions = new Functions();
    private static final String KEY_PLAY_BEEP = "preferences_play_beep";
    private static final String KEY_VIBRATE = "preferences_vibrate";
    private static final int BEEP_MS = 150;

    private final Activity activity;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = prefs.getBoolean(KEY_PLAY_BEEP, true);
        vibrate = prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            try {
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, BEEP_MS * 2);
            } catch (RuntimeException e) {
                // The audio system may refuse a new tone generator; the scan result matters more than the beep.
                functions.logE(activity, TAG, "No beep: " + e.getMessage());
            }
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
    }
}
