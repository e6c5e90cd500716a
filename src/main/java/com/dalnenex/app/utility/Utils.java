/*
 * Static helpers used across the app: email and connectivity checks, date formatting and parsing,
 * alert and progress dialogs, file and stream copying, Bluetooth name and address, and appending
 * to a text log. Methods are independent except that showDialog, getCurrentDialog and
 * dismissDialog share one static ProgressDialog, and appendLog finds the application Context by
 * reflection through getContext. Date helpers all use US-locale patterns, while getTimeHHMM uses
 * the default locale.
 */
package com.dalnenex.app.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalnenex.app.classes.Globals;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    
    private static String formatEmail = "^[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,}$";

    public static boolean isValidEmail(Context context, String email) {
	// The whole string must match, not just a part of it.
	Pattern pattern = Pattern.compile(formatEmail);
	Matcher matcher = pattern.matcher(email);
	return matcher.matches();
    }

    /**
     * Only the mobile and Wi-Fi networks are checked, so a device online through any other network
     * type reports false; any exception also yields false.
     */
    public static boolean isNetworkOnline(Context context) {
	boolean status = false;
	try {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
	        status = true;
	    }
	    else {
	        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
	            status = true;
	        }
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    status = false;
	}
	return status;
    }
    
    /**
     * Reaches the application Context through hidden framework methods by reflection, trying
     * ActivityThread.currentApplication first and AppGlobals.getInitialApplication next; if both
     * fail it throws instead of returning null.
     */
    public static Context getContext() { 
        try { 
            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread"); 
            final Method method = activityThreadClass.getMethod("currentApplication"); 
           
            return (Context) method.invoke(null, (Object[]) null); 
        } 
        catch (Exception e) { } 
        try { 
            final Class<?> activityThreadClass = Class.forName("android.app.AppGlobals"); 
            final Method method = activityThreadClass.getMethod("getInitialApplication"); 
             
            return (Context) method.invoke(null, (Object[]) null); 
        } 
        catch (Exception e) { } 
        throw new RuntimeException("Failed to get application instance"); 
    }
    
    /**
     * Each formatter returns "" for a null date and uses Locale.US, so digits and separators do
     * not change with the device language.
     */
    public static String formatDateYYYYMMDD(Date date){
    	//"yyyy-MM-dd HH:mm:ss"
    	if(date == null){
    		return "";
    	}
    	String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(date);
    }
    
    public static String formatDateMMDDYYYY(Date date){
    	//"MM/dd/yyyy"
    	if(date == null){
    		return "";
    	}
    	String dateFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(date);
    }
    
    public static String formatDateMMDDYYYYHHMMSS(Date date){
    	//"MM/dd/yyyy HH:mm:ss"
    	if(date == null){
    		return "";
    	}
    	String dateFormat = "MM/dd/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(date);
    }
    
    public static String formatDateMMDDYYYYHHMM(Date date){
    	//"MM/dd/yyyy HH:mm"
    	if(date == null){
    		return "";
    	}
    	String dateFormat = "MM/dd/yyyy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(date);
    }

    
    /**
     * Accepts "yyyy-MM-dd HH:mm:ss" first and "MM/dd/yyyy HH:mm:ss" second; text matching neither
     * yields the current time, so the method never returns null.
     */
    public static Date convertDate(String strDate){
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        Date mainDate = null;
        
        try{
        	// Parsing, formatting and parsing again keeps second precision; text like "07/04/2020
        	// 10:00:00" fails here and moves to the second layout.
        	mainDate = toFormat.parse(toFormat.format(fromFormat.parse(strDate)));
        }catch(ParseException pe){
        	try{
        		fromFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                toFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                mainDate = toFormat.parse(toFormat.format(fromFormat.parse(strDate)));
                
                if (mainDate != null) {
                	return mainDate;
				} else {
					return new Date();
				}
        	}catch(ParseException e){
	        	return new Date();
	        }finally{
	        	if (mainDate == null) {
					mainDate = new Date();
				}
	    	}
        }finally{
        	// Runs after every path, but mainDate is already set whenever either parse succeeded,
        	// so this block only acts when both failed, and then ends with the current time.
        	if (mainDate == null) {
				try{
					fromFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		            toFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		            mainDate = toFormat.parse(toFormat.format(fromFormat.parse(strDate)));
		        }catch(ParseException pe){
		        }finally{
		        	if (mainDate == null) {
						mainDate = new Date();
					}
		    	}
			}
        }
        
        return mainDate;
        
    }
	
    /**
     * 24-hour hours and minutes with no separator, so 9:05 in the evening gives "2105"; uses the
     * default locale, unlike the date helpers.
     */
    public static String getTimeHHMM() {
    	Date date = new Date();
    	String format = "HHmm";
    	
    	SimpleDateFormat sdfHours = new SimpleDateFormat(format);

    	return sdfHours.format(date);
    }
    
    /**
     * The dialog cannot be dismissed by back or outside taps; only the OK button closes it.
     */
    public static void showAlert(String title, String messages, Context mContext){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        
        builder.setMessage(messages)
        .setTitle(title)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();        
        alert.show();
    }

    /**
     * One progress dialog shared by all callers; opening a new one replaces the old one.
     */
    private static ProgressDialog dlgProgress;

    /**
     * Any dialog already open is dismissed first so only one stays on screen; failures are logged,
     * not thrown.
     */
    public static void showDialog(String title, String message, Context context){
        try{
            if (dlgProgress != null){
                dlgProgress.dismiss();
                dlgProgress = null;
            }
            dlgProgress = new ProgressDialog(context);
            dlgProgress.setTitle(title);
            dlgProgress.setMessage(message);
            dlgProgress.show();
        }catch (Exception ex){
            Log.e("SHOWDIALOG",ex.getMessage());
        }
    }
    
    /**
     * Null when no dialog is open or after dismissDialog.
     */
    public static ProgressDialog getCurrentDialog(){
    	return dlgProgress;
    }

    public static void dismissDialog(){
        try{
            if (dlgProgress != null){
                dlgProgress.dismiss();
                dlgProgress = null;
            }

        }
        catch (IllegalArgumentException iaex){
            Log.e("DISMISSDIALOG",iaex.getMessage());
        }
    }
    
    /**
     * Buffer size for copy; copyFile uses its own 1024-byte buffer.
     */
    private static final int BUFFER_SIZE = 2048;
    
    /**
     * Overwrites the target file; an IOException is logged and rethrown, and both streams are
     * closed in the finally block.
     */
    public static void copyFile(File filepath, File to) throws IOException {
    	InputStream in = null;
    	OutputStream out = null;
    	try{
    		in = new FileInputStream(filepath);
        	out = new FileOutputStream(to);
         
        	byte[] buf = new byte[1024];
        	int len;
        	while ((len = in.read(buf)) > 0){
        		out.write(buf, 0, len);
        	}
    	}catch(IOException e){
    		e.printStackTrace();
    		throw e;
    	}finally{
    		if(in != null){
    			in.close();
    		}
    		if(out != null){
    			out.close();
    		}
    	}
    }
	
	/**
	 * Returns the file name with extension by taking the string after the last time the substring is found in the string.
	 * ie if string = /file/etc/location/iamfile.png and substring = "/" then it will return iamfile.png
	 */
	public static String getFileName(String path){
		// When there is no "/" the index is -1, so +1 gives 0 and the whole string comes back; a
		// path ending in "/" gives "".
		return path.substring(path.lastIndexOf("/")+1);
	}

	/**
	 * Returns "" on devices with no Bluetooth adapter.
	 */
	public static String getLocalBluetoothName() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return "";
        }
        return mBluetoothAdapter.getName();
    }

	public static String getBluetoothMacAddress() {
		// A non-empty Globals.macAddress is returned without asking the adapter.
		if(!Globals.macAddress.isEmpty()){
			return Globals.macAddress;
		}
		else{
			BluetoothAdapter mBluetoothAdapter = null;

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				return "";
			}

			return mBluetoothAdapter.getAddress();
		}
	}
	
	
	/**
	 * Appends a timestamped entry to the log file in the app's files directory.
	 * @param content text to log
	 */
	public static void appendLog(String content) {
		// Uses the reflection lookup, so it can be called without a Context but fails with
		// RuntimeException if none is found.
		Context context =  getContext();
		File location = new File(context.getFilesDir(), "DestinyLog");
		location.mkdirs();
		File file = new File(location, "destinylog.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			String timestamp = "Time: " + sdf.format(now);
			
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			// Each entry is a "Time: yyyyMMdd_HHmmss" line then a "Content: ..." line, appended
			// because the writer opens the file in append mode.
			String s = timestamp +"\n"+"Content: "+ content;
			buf.append(s);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Shows the account id in quotes, or "(null)" when none was given.
     */
    public static void showInvalidAccountAlert(Context context, String accountID) {
        if (accountID == null) {
            Utils.showAlert("Error", "Invalid Account provided (null)", context);
        } else {
            Utils.showAlert("Error", "Invalid Account provided (account: '" + accountID + "')" , context);
        }
    }
    
    /**
     * Closes both streams it was given, including the caller's underlying ones; returns the number
     * of bytes copied as an int, and close failures are only logged.
     */
    public static int copy(InputStream input, OutputStream output) throws Exception, IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            // Flushed inside the try so buffered bytes reach output before the streams close.
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), "IOException out.close()");
            }
            try {
                in.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), "IOException in.close()");
            }
        }
        return count;
    }
}
