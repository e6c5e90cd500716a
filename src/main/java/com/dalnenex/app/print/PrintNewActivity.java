/*
 * Builds a printed citation receipt and sends it to a paired Bluetooth printer. onCreate reads the
 * Intent extras for the printType, "violation" or "warning", wires the buttons, and fills the
 * printer spinner either right away or once the Android S+ permission request returns through
 * onRequestPermissionsResult. getPrinters keeps a name list and a device list in step, so the
 * spinner position minus one selects the device. On PRINT, a background task opens an RFCOMM
 * socket, streams the sections as text framed by Formatter command bytes through writeWithFormat,
 * and posts button updates back with runOnUiThread. The socket and stream fields hold the state of
 * the current attempt, and after a successful send the activity finishes.
 */
package com.dalnenex.app.print;

import android.Manifest;
import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.BaseActivity;
import com.dalnenex.app.main.SelectPrinterActivity;
import com.dalnenex.app.utility.AsyncTools;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.Formatter;
import com.dalnenex.app.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * Activity that holds the citation fields for one receipt and the Bluetooth connection used to
 * print it.
 */
public class PrintNewActivity extends BaseActivity{
	
	/**
	 * Compared for exact equality with each bonded device's getBluetoothClass().getDeviceClass();
	 * a device with any other value is left out of the spinner.
	 */
	private static final int PRINTER_CODE = 1664;
	/**
	 * Starts with the "Select Printer" placeholder, so it is one entry longer than listDevices:
	 * name index i+1 matches device index i. getPrinters rebuilds both lists together.
	 */
	private List<String> listDeviceNames;
	private List<BluetoothDevice> listDevices;
	private Button btnPrint, btnRefresh;
	private Spinner spPrinters;
	private String[] printerNameArray;
	/**
	 * Read from the "printType" extra; it decides which extras onCreate reads and which receipt
	 * layout the print task writes.
	 */
	private String printType;
	/**
	 * Filled only when printType is "violation"; state, officerName, internalId, otherId, notes
	 * and accountName are also reused by the warning layout.
	 */
	private String officerName, internalId, otherId, violations, make, model, plate, color, state, expire, accountName, disposition,
				   towName, notes, towPhone, towAgency, towOperator, violationDateTime;
	
	/**
	 * Filled only when printType is "warning".
	 */
	private String codeViolations,
						   firstName,lastName,middleName,licenseId,stateLicenseId,dob,address,address2,city,zip,reportDate,isResident,guestOf,isNoReturn,finePayee,fineAmount;
	/**
	 * Connection state for the current print attempt, assigned on the worker thread;
	 * writeWithFormat writes to mmOutputStream, so it must run after the socket is connected.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	
	private String printData;
	
	Thread workerThread;
	
    /**
     * Requested together on Android S and newer; onRequestPermissionsResult pairs grantResults[i]
     * with entry i of this array, so the order must match.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = {
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to this request.
     */
    private static final int PERM_BLUETOOTH = 101;
	
	private TextView tvChangePrinter;
	private LinearLayout llBackPrint;
    private String _printTxt;

    byte[] fontModeCommand = new byte[] {
    		0x1B, // ESC
    		0x21, 
    		0x00 // NORMAL mode (non-condensed, non-emphasized, 1-1 size chars)
    };
    
    // Send command and text
    public boolean writeWithFormat(byte[] buffer, byte[] pf, byte[] command) {
        // Writes the alignment command, then the style bytes, then the payload, so the printer
        // applies both before the text. If one write throws, the bytes already sent stay sent, the
        // error is logged and false is returned. The print task does not check this result, so
        // later writes still go ahead.
        try {
            mmOutputStream.write(command);
            mmOutputStream.write(pf);
            mmOutputStream.write(buffer, 0, buffer.length);
            return true;
        } catch (IOException e) {
            Log.e("PrintNewActivity", "Exception during write", e);
        }
        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateActionBar();
		setContentView(R.layout.activity_new_printer);
		
		// The back row closes the screen without printing.
		llBackPrint = findViewById(R.id.llBackChat);
		llBackPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tvChangePrinter = findViewById(R.id.tvChangePrinter);
		tvChangePrinter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The new Intent carries no extras, so after a printer change the citation data of
				// this screen is not passed on, and finish() keeps the user from coming back to
				// it.
				Intent main = new Intent(PrintNewActivity.this, SelectPrinterActivity.class);
				startActivity(main);
				finish();
			}
		});
				
		
		printType = getIntent().getStringExtra("printType");
		
		// Violation receipts take their vehicle, tow and disposition fields from these extras.
		if(printType.equalsIgnoreCase("violation")){
			officerName = getIntent().getStringExtra("printOfficer");
			internalId = getIntent().getStringExtra("printInternalId");
			otherId = getIntent().getStringExtra("printOtherId");
			violations = getIntent().getStringExtra("printViolations");
			make = getIntent().getStringExtra("printMake");
			model = getIntent().getStringExtra("printModel");
			plate = getIntent().getStringExtra("printPlate");
			color = getIntent().getStringExtra("printColor");
			state = getIntent().getStringExtra("printState");
			expire = getIntent().getStringExtra("printExpire");
			accountName = getIntent().getStringExtra("printAccount");
			disposition = getIntent().getStringExtra("printDisposition");
			towName = getIntent().getStringExtra("printTowName");
			towPhone = getIntent().getStringExtra("printTowPhone");
			towAgency = getIntent().getStringExtra("printTowAgency");
			towOperator = getIntent().getStringExtra("printTowOp");
			notes = getIntent().getStringExtra("printNotes");
			violationDateTime = getIntent().getStringExtra("printVioDateTime");
		}else if(printType.equalsIgnoreCase("warning")){
			officerName = getIntent().getStringExtra("printOfficer");
			internalId = getIntent().getStringExtra("printInternalId");
			codeViolations = getIntent().getStringExtra("codeViolations");
			otherId = getIntent().getStringExtra("printOtherId");
			notes = getIntent().getStringExtra("printNotes");
			firstName = getIntent().getStringExtra("firstName");
			lastName = getIntent().getStringExtra("lastName");
			middleName = getIntent().getStringExtra("middleName");
			licenseId = getIntent().getStringExtra("licenseID");
			stateLicenseId = getIntent().getStringExtra("stateLicenseID");
			dob = getIntent().getStringExtra("printDob");
			address = getIntent().getStringExtra("printAddress");
			address2 = getIntent().getStringExtra("printAddress2");
			city = getIntent().getStringExtra("printCity");
			state = getIntent().getStringExtra("printState");
			zip = getIntent().getStringExtra("printZIP");
			accountName = getIntent().getStringExtra("printAccount");
			reportDate = getIntent().getStringExtra("printReportDate");
			isResident = getIntent().getStringExtra("printIsResident");
			guestOf = getIntent().getStringExtra("printGuestOf");
			isNoReturn = getIntent().getStringExtra("printIsNoReturn");
			finePayee = getIntent().getStringExtra("printFinePayee");
			fineAmount = getIntent().getStringExtra("printFineAmount");
		}
		
		spPrinters = findViewById(R.id.spPrinters);
		btnRefresh = findViewById(R.id.btnRefresh);
		btnPrint = findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Disabling the button stops a second connection from starting during an attempt.
				// It is enabled again only on failure or when no printer is chosen; on success the
				// activity finishes.
				btnPrint.setEnabled(false);
				btnPrint.setText("Connecting...");
				// Position 0 is the "Select Printer" placeholder, so only a real device starts a
				// connection.
				if(spPrinters.getSelectedItemPosition() > 0){
					
					// The socket connect and the writes block, so they run off the UI thread, and
					// every view update inside goes through runOnUiThread.
					AsyncTools.async(new AsyncTools.AsyncCallBack(){
						@Override
						public void asyncCallback() {
							try{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btnPrint.setText("Sending Print Data...");
									}
								});

						        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
						        // Moves the spinner position back past the placeholder: selecting
						        // position 2 uses listDevices.get(1).
						        mmDevice = listDevices.get(spPrinters.getSelectedItemPosition()-1);
								mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
						        // Blocks until the link is up or throws; a throw skips all
						        // printing and lands in the catch block.
						        mmSocket.connect();
						        mmOutputStream = mmSocket.getOutputStream();
						        mmInputStream = mmSocket.getInputStream();
						        
						        // Violation layout: title, IDs, violations, vehicle, property,
						        // comments, status, tow details, a date box and officer lines, in
						        // that order.
						        if(printType.equalsIgnoreCase("violation")){
									writeWithFormat(Formatter.printNewLine(), 
										new Formatter().get(), 
										Formatter.centerAlign());

									mmOutputStream.write(Formatter.printDoubleLine());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									// The title uses the Formatter bold, height and width styles.
									// It has no CRLF, so the line break is written separately
									// right after it.
									writeWithFormat("VIOLATION".getBytes(), 
											new Formatter().bold().height().width().get(),
											Formatter.centerAlign());
									
									mmOutputStream.write(Formatter.printNewLine());
									
									writeWithFormat(" YOU ARE IN VIOLATION OF PARKING RULES/LAWS".getBytes(), 
											new Formatter().bold().get(),
											Formatter.centerAlign());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									mmOutputStream.write(Formatter.printDoubleLine());
									
									//CITATION ID, OTHER ID
									String citationId = "     CITATION ID#: "+internalId+"\r\n";
									// The fixed leading spaces in each label line up the colons of
									// the labelled rows.
									writeWithFormat(citationId.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									String otherId2 = "        OTHER ID#: "+otherId+"\r\n";
									writeWithFormat(otherId2.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									// Underscore rule that separates sections.
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" SPECIFIC VIOLATION(S)\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// Each newline in violations gets the same five-space indent
									// as the first line: "A\nB" prints as "     A\n     B".
									String violation = "     "+violations.replace("\n", "\n     ");
									writeWithFormat(violation.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									mmOutputStream.write(Formatter.printNewLine());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" VEHICLE INFORMATION\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									
									// Each vehicle value is trimmed and stripped of CR and LF so
									// it fits on its single labelled line. A null value throws
									// here, and the catch block then resets the button.
									String vehicleInfo = "           MAKE: "+make.trim().replace("\n", "").replace("\r", "")+"\r\n";
									vehicleInfo += "          MODEL: "+model.trim().replace("\n", "").replace("\r", "")+"\r\n";
									vehicleInfo += "          PLATE: "+plate.trim().replace("\n", "").replace("\r", "")+"\r\n";
									vehicleInfo += "          COLOR: "+color.trim().replace("\n", "").replace("\r", "")+"\r\n";
									vehicleInfo += "          STATE: "+state.trim().replace("\n", "").replace("\r", "")+"\r\n";
									vehicleInfo += "     EXPIRATION: "+expire.trim().replace("\n", "").replace("\r", "")+"\r\n";
									writeWithFormat(vehicleInfo.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" PROPERTY\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// The property name is centred and kept to one line; a
									// single-line rule follows instead of the underscore
									// separator.
									String property = " "+accountName.trim().replace("\n", "").replace("\r", "")+"\r\n";
									writeWithFormat(property.getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									mmOutputStream.write(Formatter.printSingleLine());
									
									writeWithFormat(" LOCATION / COMMENTS\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// notes is not stripped, so embedded line breaks print as they
									// are, and a null value prints as the text "null".
									String businessComments = "     "+notes+"\r\n";
									writeWithFormat(businessComments.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" VEHICLE STATUS\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// The disposition is printed centred under its heading, with
									// CR and LF removed.
									String status = disposition.trim().replace("\n", "").replace("\r", "")+"\r\n";			
									writeWithFormat(status.getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									mmOutputStream.write(Formatter.printSingleLine());
									
									writeWithFormat(" TOW INFORMATION\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// The tow fields are cleaned the same way as the vehicle
									// fields before printing.
									String towInfo = "    TOW COMPANY: "+towName.trim().replace("\n", "").replace("\r", "")+"\r\n";
									towInfo += "    TOW PHONE #: "+towPhone.trim().replace("\n", "").replace("\r", "")+"\r\n";
									towInfo += "        CLEARED: "+towOperator.trim().replace("\n", "").replace("\r", "")+"\r\n";
									towInfo += "         AGENCY: "+towAgency.trim().replace("\n", "").replace("\r", "")+"\r\n";
									writeWithFormat(towInfo.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									// The print time from Utils goes into the date box below.
									String mDate = Utils.formatDateYYYYMMDD(new Date());
									
									String vioDate = " ___________________________________________\r\n";
									vioDate += "|         DATE / TIME OF VIOLATION:         |\r\n";
									// The box's inner width is 43 characters: 9 + 25 for "DATE /
									// TIME OF VIOLATION:" + 9. With 12 spaces on each side, the
									// right border lines up only for a 19-character value such as
									// the "YYYY-MM-DD HH:MM:00" that convertDateTimeFormat
									// returns.
									vioDate += "|            "+convertDateTimeFormat(violationDateTime)+"            |\r\n";
									vioDate += "|         DATE / TIME PRINTED:              |\r\n";
									// The printed time uses the same 12-space padding, so the
									// border lines up only when mDate is also 19 characters long.
									vioDate += "|            "+mDate+"            |\r\n";
									vioDate += "|___________________________________________|\r\n";
									writeWithFormat(vioDate.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									

									// Officer name plus the company name and phone from Globals,
									// centred.
									String officerInfo = "    OFFICER: "+officerName+"\r\n";
									officerInfo += "             "+Globals.companyName+"\r\n";
									officerInfo += "             "+Globals.companyPhone+"\r\n";
									writeWithFormat(officerInfo.getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									// Three trailing blank lines end the receipt.
									mmOutputStream.write(Formatter.printNewLine());
									mmOutputStream.write(Formatter.printNewLine());
									mmOutputStream.write(Formatter.printNewLine());
						        }else if(printType.equalsIgnoreCase("warning")){
						        	writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.centerAlign());

									mmOutputStream.write(Formatter.printDoubleLine());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									// Same large title as the violation receipt; only the subtitle
									// wording differs.
									writeWithFormat("VIOLATION".getBytes(), 
											new Formatter().bold().height().width().get(),
											Formatter.centerAlign());
									
									mmOutputStream.write(Formatter.printNewLine());
									
									writeWithFormat(" YOU ARE IN VIOLATION OF RULES/LAWS".getBytes(), 
											new Formatter().bold().get(),
											Formatter.centerAlign());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(Formatter.printNewLine(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									mmOutputStream.write(Formatter.printDoubleLine());
									
									//CITATION ID, OTHER ID
									String citationId = "     CITATION ID#: "+internalId+"\r\n";
									writeWithFormat(citationId.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									String otherId2 = "        OTHER ID#: "+otherId+"\r\n";
									writeWithFormat(otherId2.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" SPECIFIC VIOLATION(S)\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// Each semicolon in codeViolations starts a new line. The
									// first line gets five spaces of indent and the later lines
									// four: "A;B" prints as "     A\n    B".
									String violation = "     "+codeViolations.replace(";", "\n    ");
									writeWithFormat(violation.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									mmOutputStream.write(Formatter.printNewLine());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" PROPERTY\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									String property = " "+accountName.trim().replace("\n", "").replace("\r", "")+"\r\n";
									writeWithFormat(property.getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									mmOutputStream.write(Formatter.printSingleLine());
									
									writeWithFormat(" VIOLATOR INFORMATION\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									// The violator fields are printed untrimmed, and null values
									// appear as "null".
									String violatorInfo = "       Last Name: "+lastName+"\r\n";
									violatorInfo += "      First Name: "+firstName+"\r\n";
									violatorInfo += "     Middle Name: "+middleName+"\r\n";
									violatorInfo += "             ID#: "+licenseId+"\r\n";
									violatorInfo += "           State: "+stateLicenseId+"\r\n";
									violatorInfo += "             DOB: "+dob+"\r\n";
									violatorInfo += "         Address: "+address+"\r\n";
									violatorInfo += "       Address 2: "+address2+"\r\n";
									violatorInfo += "            City: "+city+"\r\n";
									violatorInfo += "           State: "+state+"\r\n";
									violatorInfo += "         Zipcode: "+zip+"\r\n";
									writeWithFormat(violatorInfo.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									writeWithFormat(" LOCATION / COMMENTS\r\n".getBytes(), 
											new Formatter().bold().get(), 
											Formatter.centerAlign());
									
									String businessComments = "     "+notes+"\r\n";
									writeWithFormat(businessComments.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									writeWithFormat("________________________________________\r\n".getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									// The violator's status and the fine; guestOf, fineAmount and
									// finePayee must be non-null.
									String statusWarning = " Violator Resident Of Property: "+isResident+"\r\n";
									statusWarning += "           If Not, Is Guest Of: "+guestOf.replace("\n", "").replace("\r", "")+"\r\n";
									statusWarning += "  Warned of Arrest Upon Return: "+isNoReturn+"\r\n";
									statusWarning += "                Amount of Fine: $ "+fineAmount.replace("\n", "").replace("\r", "")+"\r\n";
									statusWarning += "                   Pay Fine To: "+finePayee.trim().replace("\n", "").replace("\r", "")+"\r\n";
									writeWithFormat(statusWarning.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									
									// The warning box shows only the violation time and leaves out
									// the print time.
									String vioDate = " ___________________________________________\r\n";
									vioDate += "|         DATE / TIME OF VIOLATION:         |\r\n";
									vioDate += "|            "+reportDate+"            |\r\n";
									vioDate += "|___________________________________________|\r\n";
									writeWithFormat(vioDate.getBytes(), 
											new Formatter().get(), 
											Formatter.leftAlign());
									

									String officerInfo = "    OFFICER: "+officerName+"\r\n";
									officerInfo += "             "+Globals.companyName+"\r\n";
									officerInfo += "             "+Globals.companyPhone+"\r\n";
									writeWithFormat(officerInfo.getBytes(), 
											new Formatter().get(), 
											Formatter.centerAlign());
									
									mmOutputStream.write(Formatter.printNewLine());
									mmOutputStream.write(Formatter.printNewLine());
									mmOutputStream.write(Formatter.printNewLine());
						        }
								
								
								
						        // The status is posted before the streams close, so the user sees
						        // it even though finish() follows.
						        runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btnPrint.setText("Print Data Sent!");
										CustomToast.show(PrintNewActivity.this, "Printing...", Toast.LENGTH_LONG);
									}
								});
						        
						        // Closes output, then input, then the socket. Nothing is ever read
						        // from mmInputStream before this.
						        mmOutputStream.close();
						        mmInputStream.close();
						        mmSocket.close();
						        finish();
								
							}catch(Exception ex){
								// On any failure the connection of this attempt is closed and the
								// button returns to "PRINT" so the user can retry with the same or
								// another printer.
								ex.printStackTrace();
								try {
									// On a failed attempt, mmSocket may still be null if the
									// failure came before createRfcommSocketToServiceRecord
									// returned.
									if (mmSocket != null) mmSocket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btnPrint.setText("PRINT");
										btnPrint.setEnabled(true);
										CustomToast.show(PrintNewActivity.this, Functions.getLineNumber()+ex.getMessage(), Toast.LENGTH_LONG);
									}
								});
							}
						}
					});
				}else{
					// No background work was started, so the button is reset here right away.
					CustomToast.show(PrintNewActivity.this, "Please select a Printer.", Toast.LENGTH_LONG);
					btnPrint.setEnabled(true);
					btnPrint.setText("PRINT");
				}
					
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the bonded devices and installs a new adapter, which also picks up
				// printers paired since the screen opened.
				getPrinters();
            	CustomToast.show(PrintNewActivity.this, "Printer list refreshed!", Toast.LENGTH_SHORT);
			}
		});
		
		//Ask for permission if android S+
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			//Check to see if permissions have been granted before.
			boolean btScan = ActivityCompat.checkSelfPermission(PrintNewActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            // The printer list loads only when both permissions are already granted; otherwise it
            // waits for onRequestPermissionsResult.
            boolean btConnect = ActivityCompat.checkSelfPermission(PrintNewActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            
            //If permissions have not been granted, then keep asking.
            if(btScan && btConnect){
            	getPrinters();
            } else {
            	//Ask for bluetooth permission of Android S+.
				ActivityCompat.requestPermissions(this, 
						BLUETOOTH_PERMISSIONS_S,
						PERM_BLUETOOTH);
            }
		} else {
			// Before Android S these Bluetooth permissions are not requested at runtime, so the
			// list loads right away.
			getPrinters();
		}
		
	}
	
	/**
	 * Lists only bonded devices and does no discovery, so a printer must already be paired to
	 * appear.
	 */
	private void getPrinters(){
		//Get the printers in a list.
		listDeviceNames = new ArrayList<String>();
		listDeviceNames.add("Select Printer");
		listDevices = new ArrayList<BluetoothDevice>();
		for(BluetoothDevice aDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()){
			// Each match is logged, then added to both lists in the same order, keeping names and
			// devices aligned.
			if(aDevice.getBluetoothClass().getDeviceClass() == PRINTER_CODE){
				Log.e("Device", aDevice.getName()+" - "+aDevice.getBluetoothClass().getDeviceClass());
				listDeviceNames.add(aDevice.getName());
				listDevices.add(aDevice);
			}
		}
		
		//Convert the array list into an array. Then get an array adapter to attach to the spinner.
		printerNameArray = listDeviceNames.toArray(new String[]{});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, printerNameArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPrinters.setAdapter(adapter);
	}
	
    /**
     * Expects "month/day/year time", where time holds at least four digits and no colon.
     * "MM/DD/YYYY 0915" becomes "YYYY-MM-DD 09:15:00". Missing tokens throw from nextToken, and a
     * time shorter than four characters throws from substring.
     */
    private String convertDateTimeFormat(String sourceFormat){
    	StringTokenizer tokenizer = new StringTokenizer(sourceFormat, " ");
        String datePart = tokenizer.nextToken(); 
        String timePart = tokenizer.nextToken();
    	
		tokenizer = new StringTokenizer(datePart, "/");
        String month = tokenizer.nextToken(); 
        String day = tokenizer.nextToken();
        String year = tokenizer.nextToken();
        
    	// substring(0, 2) and substring(2, 4) split "0915" into "09" and "15", and the seconds are
    	// always "00".
    	return year+"-"+month+"-"+day+" "+timePart.substring(0, 2)+":"+timePart.substring(2, 4)+":00";
    } 
        
	/*
	 * 
	 * SETS UP THE TOP ACTION BAR
	 * 
	 */
	
	private void inflateActionBar(){
		// Replaces the default title with a custom view that shows "PRINT" on a steel blue bar.
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_steel_blue)));
		getActionBar().setDisplayShowHomeEnabled(false);
		
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.actionbar_titletext_layout, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 
														  ActionBar.LayoutParams.MATCH_PARENT, 
														  Gravity.CENTER_VERTICAL);
		
		TextView txtTitleActionBar = v.findViewById(R.id.actionbar_textview);
		txtTitleActionBar.setText("PRINT");
		
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the Bluetooth request is handled here; other request codes are ignored.
        if(requestCode == PERM_BLUETOOTH) {
            // An empty result, as when the request is cancelled, does nothing, so the spinner
            // stays unfilled.
            if (grantResults.length > 0) {
            	String text = "";
            	boolean denied = false;
            	// Stops at the shorter of the two arrays, so a short result array cannot index
            	// past its end.
            	for (int i = 0; i < BLUETOOTH_PERMISSIONS_S.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    	text = text + "\n" + BLUETOOTH_PERMISSIONS_S[i];
                    	denied = true;
                    }
                }
            	// Any single denial closes the screen, because printing cannot work without both
            	// permissions.
            	if(denied){
            		CustomToast.show(PrintNewActivity.this, "Destiny Mobile needs bluetooth permissions to print.", Toast.LENGTH_LONG);
            		finish();
            	}else{
            		//Get Printers
            		getPrinters();
            	}
            }
        }
    }
	
}
