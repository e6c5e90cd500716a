/*
 * Asks the user for free text under the given directive and passes it to the host activity through
 * uploadToServerText when the single button is pressed. Blank input keeps the dialog open and
 * shows a toast instead. The host activity is cast to DialogsListener in onCreate. The directive
 * survives recreation because onSaveInstanceState stores it under the "directive" key and onCreate
 * reads it back from the same key.
 */
package com.dalnenex.app.rodan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dalnenex.app.R;
import com.dalnenex.app.utility.CustomToast;

public class DialogEditText extends DialogFragment implements View.OnClickListener
{
    public static final String LOG_TAG = "DialogEditText";

    public String directive;

    DialogsListener activity;

    View v;

    public DialogEditText()
    {
         // need default constructor to recreate the dialog after it has been destroyed.
    }

    public DialogEditText(String directive)
    {
        super();

        this.directive = directive;

        Log.d(LOG_TAG, " Constructor ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate");

        // Throws ClassCastException if the activity does not implement DialogsListener.
        activity = (DialogsListener) getActivity();

        // No title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // A null bundle means a fresh creation, in which case the directive came from the
        // constructor.
        if (savedInstanceState != null)
            directive = savedInstanceState.getString("directive");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreateView");

        // Get View
        v = inflater.inflate(R.layout.dialog_edit_text, null);

        // Set Text
        TextView textView = v.findViewById(R.id.dlgEditTitle);
        textView.setText(directive);

        // Callbacks
        v.findViewById(R.id.button).setOnClickListener(this);

        // set not cancellable
        setCancelable( false );

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        Log.d(LOG_TAG, "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        // As in the other dialogs, cancelling asks the activity to close the app.
        activity.closeApp();
        Log.d(LOG_TAG, "Dialog 1: onCancel");
    }

    @Override
    public void onClick(View view)
    {
        Log.d(LOG_TAG, "Dialog 1: text0 ");

        switch (view.getId())
        {
            case R.id.button:

                // The EditText is looked up from the view that onCreateView kept in v, so a click
                // can only be handled after onCreateView has run.
                EditText editText = v.findViewById(R.id.editText);
                Log.d(LOG_TAG, "Dialog 1: text1 " + editText);
                String message = editText.getText().toString();
                Log.d(LOG_TAG, "Dialog 1: text2 " + message);

                // Only the check uses the trimmed text, and the message sent is untrimmed. So "
                // hi " passes and is uploaded as "  hi ", while "   " fails and shows the toast.
                if (editText.getText().toString().trim().length() > 0)
                {
                    activity.uploadToServerText(message);

                    dismiss();
                }
                else
                {
                    CustomToast.show(getActivity(), "Please enter text to continue.", Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState directive= " + directive);
        outState.putString("directive", directive);
    }

}
