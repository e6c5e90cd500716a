/*
 * Shows a directive with one button that starts a capture action on the host activity, chosen by
 * the media string: photo, video or QR scan. The media type and text are passed to the
 * two-argument constructor, saved in onSaveInstanceState and read back in onCreate, so a recreated
 * dialog keeps both. Logging goes through the Functions field, which each constructor creates.
 */
package com.dalnenex.app.rodan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;

public class DialogNextTask extends DialogFragment implements View.OnClickListener
{
    public static final String LOG_TAG = "DialogNextTask";

    String directive;
    String media;

    DialogsListener activity;

    View v;

    Functions f;

    // need default constructor to recreate the dialog after it has been destroyed.
    public DialogNextTask()
    {
        // The field is created here as well, so logging still works when the framework recreates
        // the dialog through this constructor.
        f = new Functions();
    }

    public DialogNextTask(String mediaType, String text)
    {
        super();

        f = new Functions();

        f.logE(getActivity(), LOG_TAG, "flag " + mediaType);
        f.logE(getActivity(), LOG_TAG, "text " + text);

        media = mediaType;
        directive = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        f.logE(getActivity(), LOG_TAG, "onCreate");

        // This cast fails with ClassCastException unless the activity implements DialogsListener.
        activity = (DialogsListener) getActivity();

        // No title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Both keys are restored together, matching how onSaveInstanceState writes them together.
        if (savedInstanceState != null)
        {
            directive = savedInstanceState.getString("directive");
            media = savedInstanceState.getString("media");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        f.logE(getActivity(), LOG_TAG, "onCreateView");

        // Get View
        v = inflater.inflate(R.layout.dialog_next_task, null);

        // Set Text
        TextView textView = v.findViewById(R.id.textView);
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

        f.logE(getActivity(), LOG_TAG, "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        activity.closeApp();
        f.logE(getActivity(), LOG_TAG, "Dialog 1: onCancel");
    }

    @Override
    public void onClick(View view)
    {
        f.logE(getActivity(), LOG_TAG, "Dialog 1: text0 ");

        switch (view.getId())
        {
            case R.id.button:

                // Comparing against the literal avoids a NullPointerException when media is null.
                // A media value other than "photo", "video" or "scan" starts nothing, but the
                // dialog is still dismissed below.
                if("photo".equals(media))
                    activity.createPhoto();
                else if ("video".equals(media))
                    activity.createVideo();
                else if ("scan".equals(media))
                    activity.startQrScanner();

                dismiss();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        f.logE(getActivity(), LOG_TAG, "onSaveInstanceState directive= " + directive);
        outState.putString("directive", directive);
        outState.putString("media", media);
    }

}
