/*
 * Sends a prepared printer text, passed in the launching intent, to a Zebra printer over Bluetooth
 * and shows progress in a colored status field. On Android 12 and later, onCreate requests the
 * Bluetooth scan and connect permissions and fills the address field once they are held. The print
 * button starts a worker thread that connects, reads the printer language, writes the text and
 * ends by disconnecting, which re-enables the button. Status text and button state are touched
 * from that thread only through runOnUiThread.
 */
package com.dalnenex.app.print;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.BaseActivity;
import com.dalnenex.app.main.SelectPrinterActivity;
import com.dalnenex.app.main.ShowMenu;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.SharedPreferenceLogin;
import com.dalnenex.app.utility.Utils;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

public class PrintActivity extends BaseActivity {

	private static final int PERM_BLUETOOTH = 101;
	/**
	 * The order here matches grantResults in onRequestPermissionsResult, which pairs the two
	 * arrays by index.
	 */
	public static final String[] BLUETOOTH_PERMISSIONS_S = {
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT
	};

	private Context mContext;
	private EditText macAddress;
    private TextView statusField;
	private Button printButton;
	private Button cancelButton;

    private TextView tvChangePrinter;
	private ZebraPrinter printer;

    Functions f = new Functions();

	private ZebraPrinterConnection zebraPrinterConnection;
	/**
	 * Raw printer text from the ITEMSELECT extra, sent byte for byte with no formatting added
	 * here.
	 */
	String _printTxt = "";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_print);

		macAddress = this.findViewById(R.id.macInput);


		// From Android 12 on, both permissions must be held before the address is read. If either
		// is missing, the field is filled later in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

			if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions( this, BLUETOOTH_PERMISSIONS_S, PERM_BLUETOOTH );
			} else {
				macAddress.setText(Utils.getBluetoothMacAddress());
			}

		}else{
			macAddress.setText(Utils.getBluetoothMacAddress());
		}

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View custemView = null;
		custemView = inflator.inflate(R.layout.actionbar, null);

		this.getActionBar().setCustomView(custemView);

		Button actbtnLeft = this.findViewById(R.id.btnActionBar_Left);
		actbtnLeft.setVisibility(View.GONE);

		Button actbtnRight = (Button) this
				.findViewById(R.id.btnActionBar_Right);
		actbtnRight.setVisibility(View.GONE);

		TextView actTitle = (TextView) this
				.findViewById(R.id.tvActionBar_Title);
		actTitle.setText("PRINT CITATION");

		_printTxt = this.getIntent().getStringExtra(ShowMenu.ITEMSELECT);

		statusField =  findViewById(R.id.statusText);


		tvChangePrinter = findViewById(R.id.tvChangePrinter);
		tvChangePrinter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent myIntent = new Intent(PrintActivity.this, SelectPrinterActivity.class);
                startActivity(myIntent);

                // This screen closes instead of waiting for a result, so no printer choice is
                // passed back to it.
                PrintActivity.this.finish();
			}
        });

		printButton =  findViewById(R.id.printButton);
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Connecting and writing run off the UI thread, and all view updates are posted
				// back through runOnUiThread. The button is disabled at once, so a second tap
				// starts no second print, and stays so until disconnect re-enables it.
				printButton.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						enablePrintButton(false);
						Looper.prepare();
						doConnectionPrint();
						// The loop runs what the print left queued and then ends the thread.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
			}
		});


		cancelButton =  findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Make sure we disconnect from the printer
        if (zebraPrinterConnection != null && zebraPrinterConnection.isConnected()) {
            disconnect();
        }
	}
	
	private void enablePrintButton(final boolean enabled){
		runOnUiThread(new Runnable() {
			public void run() {
				printButton.setEnabled(enabled);
			}
		});
	}
	
	
	/**
	 * Runs on the worker thread and blocks while connecting. A new connection is built from the
	 * current address text on every call. The printer is returned only if the link opens and its
	 * control language can be read; otherwise the link is closed and null is returned.
	 */
	public ZebraPrinter connectToPrinter() {
		setStatus("Connecting...", Color.YELLOW);
		ZebraPrinter printer = null;

		zebraPrinterConnection = null;
		zebraPrinterConnection = new BluetoothPrinterConnection(macAddress.getText().toString());
		f.l(mContext,"Attempting to connect to printer @ " + macAddress.getText().toString());
		
		try
		{
	        zebraPrinterConnection.open();
	        setStatus("Connected", Color.GREEN);
            f.l(mContext,"Printer connection successful");
		}
		catch (ZebraPrinterConnectionException e)
		{
			f.l(mContext,"Printer connection failed: " + e.getMessage());
			setStatus("Comm Error! Disconnecting", Color.RED);
			disconnect();
		}
		
		// After a failed open, disconnect has already closed the link, so this check fails and the
		// language step is skipped.
		if (zebraPrinterConnection.isConnected()) {
			try {
			    ZebraPrinter printerX = ZebraPrinterFactory.getInstance(zebraPrinterConnection);
				setStatus("Determining Printer Language", Color.YELLOW);
				String pl = printerX.getPrinterControlLanguage();
				setStatus("Printer Language " + pl, Color.BLUE);
				printer = printerX;
			} catch (ZebraPrinterConnectionException | ZebraPrinterLanguageUnknownException e) {
				setStatus("Unknown Printer Language", Color.RED);
				disconnect();
			}
		}

	    return printer;
	}

	/**
	 * Can be called with no connection, and it re-enables the print button even when closing
	 * fails.
	 */
	public void disconnect() {
		try {
			setStatus("Disconnecting", Color.RED);
			if (zebraPrinterConnection != null) {
				zebraPrinterConnection.close();
			}
			
			setStatus("Not Connected", Color.RED);
		} catch (ZebraPrinterConnectionException e) {
			setStatus("COMM Error! Disconnected", Color.RED);
		} finally{
			enablePrintButton(true);
		}
	}
	
	/**
	 * Posted to the UI thread because most callers run on the worker, and messages appear in the
	 * order they were posted.
	 */
	private void setStatus(final String statusMessage, final int color) {
		runOnUiThread(new Runnable() {
			public void run() {
				statusField.setBackgroundColor(color);
				statusField.setText(statusMessage);
			}
		});
	}

	private void doConnectionPrint(){

		printer = connectToPrinter();
		if (printer != null) {
			// The address is saved globally and persisted before the write, so it is kept even if
			// sending then fails.
			Globals.macAddress = macAddress.getText().toString();
			SharedPreferenceLogin.updateConfig(PrintActivity.this);
			sendPrintLabel();	
		} else {
			disconnect();
		}	
	}
	
	/**
	 * The whole text goes out in one write. Whether it succeeds or fails, the finally block
	 * disconnects, which ends the print attempt.
	 */
	private void sendPrintLabel() {
		try {  
			byte[] configLabel = getBytePrintLabel();
			zebraPrinterConnection.write(configLabel);
			setStatus("Sending Data", Color.BLUE);
            ZebraPrinterConnection c = zebraPrinterConnection;
            if (c instanceof BluetoothPrinterConnection) {
                String friendlyName = ((BluetoothPrinterConnection) c).getFriendlyName();
                setStatus(friendlyName, Color.MAGENTA);
            }
        } catch (ZebraPrinterConnectionException e) {
			setStatus(e.getMessage(), Color.RED);
		} finally {
			disconnect();
		}
	}
	


	private byte[] getBytePrintLabel(){
		// String.getBytes uses the platform default charset, which is UTF-8 on Android.
		return _printTxt.getBytes();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		// Any denied permission shows a message and closes the screen, while all granted fills the
		// address field. A cancelled request gives empty arrays and does nothing, leaving the
		// field empty.
		if(requestCode == PERM_BLUETOOTH) {

			String perms = "";
			boolean rejected = false;


			// If request is cancelled, result arrays are empty.
			if (grantResults.length > 0) {
				// The loop stops at the shorter array. For example, if only BLUETOOTH_CONNECT at
				// index 1 is denied, rejected becomes true.
				for(int i = 0; i < BLUETOOTH_PERMISSIONS_S.length && i < grantResults.length; i++){

					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						// permission denied
						perms += "\n" + BLUETOOTH_PERMISSIONS_S[i];
						rejected = true;
					}
                }

				if(rejected){
					CustomToast.show(this, "Destiny Mobile needs bluetooth permissions to print.", Toast.LENGTH_LONG);
					finish();
				}else {
					macAddress.setText(Utils.getBluetoothMacAddress());
				}

			}

		}

	}
}
