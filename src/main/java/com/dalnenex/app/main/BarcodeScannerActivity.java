/*
 * Full-screen scanner screen that finds the barcode reader fragment declared in its layout, wires
 * a flash toggle button to it, and hands the first detected barcode back to the caller as an
 * activity result before closing. Each detection through the BarcodeUpdateListener callback beeps
 * and vibrates via BeepManager, whose preferences are reloaded on every resume.
 */
package com.dalnenex.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnenex.app.R;
import com.dalnenex.app.googlevision.BarcodeGraphicTracker;
import com.dalnenex.app.rodan.CustomReader;
import com.dalnenex.app.utility.BeepManager;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeScannerActivity extends MyBaseActivity implements BarcodeGraphicTracker.BarcodeUpdateListener {

    private static final String TAG = "BarcodeScannerActivity";

    private CustomReader barcodeReader;
    private BeepManager beepManager;
    private FrameLayout flQR;
    private ImageView ivFlash;


    @Override
    public void onCreate(Bundle icycle) {
        super.onCreate(icycle);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.qr_scanner);
        flQR = findViewById(R.id.flQR);
        ivFlash = findViewById(R.id.imvLightOn);
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeReader.toggleFlash();
            }
        });
        beepManager = new BeepManager(this);

        // Looked up after setContentView because the fragment comes from that layout; the flash
        // listener reads this field only when clicked.
        barcodeReader = (CustomReader) getFragmentManager().findFragmentById(R.id.barcode_scanner);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        beepManager.playBeepSoundAndVibrate();
        Intent rspInfo = new Intent();
        rspInfo.putExtra("SCAN_RESULT", barcode.rawValue);
        // The type extra is the constant "type_QR" for every detected barcode format.
        rspInfo.putExtra("SCAN_RESULT_TYPE", "type_QR");
        setResult(RESULT_OK, rspInfo);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        beepManager.updatePrefs();
    }

}
