/*
 * Shows a dialog with a prompt and a gesture pad for capturing a signature. Done renders the pad
 * to a JPEG and passes the bytes as a stream to the host activity, which must implement
 * DialogsListener; Clear wipes the pad. The prompt text survives recreation through the
 * saved-state bundle, and a cancel asks the host to close the app.
 */
package com.dalnenex.app.rodan;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dalnenex.app.R;
import com.dalnenex.app.utility.CustomToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SignatureView extends DialogFragment implements View.OnClickListener {
    public static final String LOG_TAG = "SignatureView";
    DialogsListener activity;
    View rootView;
    GestureOverlayView goView;
    /**
     * Title text shown above the pad; it is restored in onCreate under the "directive" key when
     * the fragment is recreated.
     */
    public String directive;

    public SignatureView(String directive){
        super();
        this.directive = directive;
        Log.d(LOG_TAG, " Constructor ");
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so directive stays
     * null until onCreate reads it from the saved bundle.
     */
    public SignatureView(){
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down, for example on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        // The host activity must implement DialogsListener or this cast throws; onCancel and
        // saveSignature both call through this reference.
        activity = (DialogsListener) getActivity();
        if(savedInstanceState != null) {
            this.directive = savedInstanceState.getString("directive");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Back presses and outside touches do not close the dialog, so Done is the normal way
            // out.
            setCancelable(false);
            Log.d(LOG_TAG, " onCreateView goView1 " +goView);
            Log.d(LOG_TAG, " onCreateView v1 " +rootView);
            // rootView and goView are reassigned each time the view is rebuilt, so clearSignature
            // and saveSignature always act on the current pad.
            rootView = inflater.inflate(R.layout.gesture_layout, null);

            TextView titleText = rootView.findViewById(R.id.signatureTitle);
            titleText.setText(directive);

            View myButton = rootView.findViewById(R.id.doneButton);
            myButton.setOnClickListener(this);
            myButton = rootView.findViewById(R.id.clearButton);
            myButton.setOnClickListener(this);

            goView = rootView.findViewById(R.id.signaturePad);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG, "Dialog : onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState directive= "+directive);
        outState.putString("directive", directive);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "Dialog : onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        activity.closeApp();
        Log.d(LOG_TAG, "Dialog 1: onCancel");
    }

    public void onClick(View v) {
        Log.d(LOG_TAG, "Dialog onClick : ");
        // Only the Done and Clear ids are handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.doneButton:
                saveSignature();
                break;

            case R.id.clearButton:
                clearSignature();
                break;
        }
    }


    public void clearSignature(){
        // Passing false removes the drawn gestures immediately, without the fade-out animation.
        goView.clear(false);
    }

    public void saveSignature() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // The drawing cache holds a bitmap of what the pad currently shows, and createBitmap
            // copies it before it is compressed at JPEG quality 100.
            goView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(goView.getDrawingCache());

            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());

            // The dialog is dismissed only after the host accepts the stream. Any exception keeps
            // it open and shows a toast so the user can try again.
            activity.uploadToServerPhoto(in );
            bos.close();
            dismiss();

        } catch (Exception e) {
            Log.v("Gestures", e.getMessage());
            e.printStackTrace();
            CustomToast.show(getActivity(), "Signature not sent. Please try again.", Toast.LENGTH_LONG);
        }
    }

    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, ": onStop()");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, ": onDestroy()");

    }

}
