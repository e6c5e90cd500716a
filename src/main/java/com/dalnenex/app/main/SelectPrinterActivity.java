/*
 * Lets the user choose between two printer kinds, stored through PrefManager as the strings ZEBRA
 * or NON_ZEBRA. onCreate sets up a custom action bar title and then checks the radio button that
 * matches the stored value, compared case-insensitively, showing a prompt toast when neither
 * matches. Save writes the choice back and closes the screen, while the back area closes it
 * without writing.
 */
package com.dalnenex.app.main;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnenex.app.R;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.PrefManager;

public class SelectPrinterActivity extends BaseActivity {

    LinearLayout llBack;
    Button btnSave;
    RadioButton rbZebra, rbNonZebra;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateActionBar();
        setContentView(R.layout.activity_select_printer);

        prefManager = new PrefManager(SelectPrinterActivity.this);
        rbZebra = findViewById(R.id.rbZebra);
        rbNonZebra = findViewById(R.id.rbNonZebra);
        llBack = findViewById(R.id.llBackChat);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSave = findViewById(R.id.btnSave);

        // Any stored value other than the two known strings leaves both buttons unchecked, and the
        // prompt toast appears as soon as the screen opens.
        if (prefManager.getSelectedPrinter().equalsIgnoreCase("ZEBRA")) {
            rbZebra.setChecked(true);
        } else if (prefManager.getSelectedPrinter().equalsIgnoreCase("NON_ZEBRA")) {
            rbNonZebra.setChecked(true);
        } else {
            CustomToast.show(SelectPrinterActivity.this, "Please select one option", Toast.LENGTH_LONG);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rbNonZebra.isChecked() || rbZebra.isChecked()) {
                    // rbZebra is tested first, so it decides the stored value whenever it is
                    // checked; NON_ZEBRA is written only when rbZebra is unchecked.
                    if (rbZebra.isChecked()) {
                        prefManager.setSelectedPrinter("ZEBRA");
                    } else {
                        prefManager.setSelectedPrinter("NON_ZEBRA");
                    }
                    // The screen closes only after a value is written; with nothing checked it
                    // stays open and shows the toast again.
                    finish();
                } else {
                    CustomToast.show(SelectPrinterActivity.this, "Please select one option", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void inflateActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_steel_blue)));
        getActionBar().setDisplayShowHomeEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();

        View mCustomView = mInflater.inflate(
                R.layout.actionbar_titletext_layout, null);
        // Match-parent in both directions with vertical centering lets the inflated title view
        // fill the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL);

        TextView titleTV = (TextView) mCustomView
                .findViewById(R.id.actionbar_textview);

        titleTV.setText("SELECT PRINTER");
        actionBar.setCustomView(mCustomView);
        // Custom view display is turned on and the default title hidden so only the inflated text
        // shows as the title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
