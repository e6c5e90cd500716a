/*
 * A DialogFragment shows a message kept in its arguments bundle, so the text survives the fragment
 * being recreated. The dialog cannot be dismissed by back or by an outside touch, and its only
 * button finishes the hosting activity.
 */
package com.dalnenex.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** Tells that a video call is over; OK closes it and the call screen behind it. */
public class CallDisconnectedDialog extends DialogFragment {

    public static CallDisconnectedDialog newInstance(String message) {
        CallDisconnectedDialog dialog = new CallDisconnectedDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling turned off, OK is the only way out, so the screen behind is always
        // finished along with the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("OK", (dialog, which) -> getActivity().finish())
                .create();
    }
}
