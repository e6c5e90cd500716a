package com.dalnenex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.services.GPSService;
import com.dalnenex.app.socketio.SocketService;
import com.dalnenex.stubs.BackendStandIn;
import com.dalnenex.stubs.ChatStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: launching as Android does, signing in, waiting. */
public class TestSupport {

    /**
     * Starts the backend and chat stand-ins and points the app's gateway setting at the backend.
     * The sessions of earlier tests end, with their sockets.
     */
    public static BackendStandIn backend() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        backend.signOutAll();
        ChatStandIn.start(backend).disconnectAll();
        Globals.gatewayDomain = backend.url("/gateway.php");
        return backend;
    }

    /**
     * Launches the manifest's launcher activity on a device with its storage mounted and its
     * Android id set, the officer having granted what the app asks for, and the app's bound services
     * created as Android creates them for bindService.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.ACCESS_FINE_LOCATION);
        for (Class<? extends Service> service : List.of(SocketService.class, GPSService.class)) {
            Service created = Robolectric.buildService(service).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), created.onBind(null));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launcher).setup();
    }

    /**
     * Fills the login form, presses Login and waits for the next screen's intent; null when a toast
     * or an alert answered instead.
     */
    public static Intent signIn(Activity login, String user, String password, String cid, boolean remember) {
        ((TextView) login.findViewById(R.id.edt_user_name)).setText(user);
        ((TextView) login.findViewById(R.id.edt_passwork)).setText(password);
        ((TextView) login.findViewById(R.id.edt_company_id)).setText(cid);
        ((CheckBox) login.findViewById(R.id.chk_savepass)).setChecked(remember);
        ShadowToast.reset();
        ShadowDialog.reset();
        login.findViewById(R.id.btnActionBar_Left).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > 0
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 15000);
        return next[0];
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
