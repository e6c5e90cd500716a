/*
 * Shows a title-less yes/no prompt with the given directive text and reports the user's choice to
 * the host activity, which must implement DialogsListener. Pressing either button sends "y" or "n"
 * through uploadToServerText and then dismisses the dialog. The directive is written to the saved
 * state and read back in onCreate, so a dialog rebuilt through the no-argument constructor still
 * shows the same text.
 */
package com.dalnenex.app.rodan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalnenex.app.R;

public class DialogBoolButtons extends DialogFragment implements View.OnClickListener
{
    public static final String LOG_TAG = "DialogBoolButtons";

    public String directive;

    DialogsListener activity;

    View v;

    public DialogBoolButtons()
    {
         // need default constructor to recreate the dialog after it has been destroyed.
    }

    public DialogBoolButtons(String directive)
    {
        super();

        this.directive = directive;
        Log.d(LOG_TAG, " Constructor ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This cast throws ClassCastException if the hosting activity does not implement
        // DialogsListener, and every later callback relies on this field being set.
        activity = (DialogsListener) getActivity();

        // No title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (savedInstanceState != null)
            directive = savedInstanceState.getString("directive");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, " onCreateView ");

        // Get View
        v = inflater.inflate(R.layout.dialog_bool_buttons, null);

        TextView txt = v.findViewById(R.id.dlgTitle);

        // Lets a long directive scroll inside the title view instead of being cut off.
        txt.setMovementMethod(new ScrollingMovementMethod());

        txt.setText(directive);

        v.findViewById(R.id.button_yes).setOnClickListener(this);
        v.findViewById(R.id.button_no).setOnClickListener(this);

        // set not cancellable
        setCancelable( false );

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        Log.d(LOG_TAG, "Dialog : onDismiss");
    }

    @Override
    public void onClick(View view)
    {
        Log.d(LOG_TAG, "Dialog onClick : ");

        // Any view other than the two buttons leaves the message empty, and that empty string is
        // still sent.
        String message = "";

        switch (view.getId())
        {
            case R.id.button_yes:
                message = "y";
                break;

            case R.id.button_no:
                message = "n";
                break;
        }

        Log.d(LOG_TAG, "message : " + message);

        activity.uploadToServerText(message);

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        // Cancelling closes the whole app rather than just this dialog.
        activity.closeApp();
        Log.d(LOG_TAG, "Dialog 1: onCancel");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState directive= " + directive);
        outState.putString("directive", directive);
    }
}
