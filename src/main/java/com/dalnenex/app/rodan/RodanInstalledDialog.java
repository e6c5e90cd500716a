/*
 * Shows a title-less confirmation dialog from the dialog_rodan_installed layout that touching
 * outside cannot dismiss. Its OK button closes both the dialog and the activity hosting it.
 */
package com.dalnenex.app.rodan;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dalnenex.app.R;

public class RodanInstalledDialog extends DialogFragment {

    private Button btnOK;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the dialog's content is set, which is why it runs
        // first here.
        getDialog().getWindow().requestFeature (Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside (false);
        View v = View.inflate (getActivity (), R.layout.dialog_rodan_installed, container);

        btnOK = v.findViewById (R.id.btnOK);
        btnOK.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
                getActivity().finish ();
            }
        });

        return v;
    }
}
