/*
 * Runs on a background thread to write a server JSON payload into local tables through Loader,
 * then deletes old log entries and old reports for the current user. setJsonObject must be called
 * before the task is executed, because loaderToSQlite reads every category from that stored
 * object.
 */
package com.dalnenex.app.classes;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.sqlite.ReportDBProcess;
import com.dalnenex.app.utility.LogReportProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderBackground extends AsyncTask<Void, String, Void> {
	
	private Functions functions = new Functions();
	private ProgressDialog dialog;
	private int numberOfLoaderTasks = 2;
	private int currentLoaderTaskCount = 0;
	JSONObject jsonObject;
	
	public LoaderBackground(WebviewActivity webviewActivity_) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {				
				// Loading comes first; any exception here skips the two cleanup calls below it.
				loaderToSQlite();
				LogReportProcess.deleteLogFor7Date();
				ReportDBProcess.deleteReportFor14Date(Globals.username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	/**
	 * Increments the step counter and publishes text such as "1 of 2: Accounts".
	 */
	private void notifyLoaderStep(String message){
		this.currentLoaderTaskCount++;
		publishProgress(this.currentLoaderTaskCount + " of " + numberOfLoaderTasks + ": " + message);			
	}
	
	@Override
	protected void onProgressUpdate(String... text) {
        super.onProgressUpdate();
    }

	
	/**
	 * A missing key throws JSONException at that step and the catch at the end stops the load, so
	 * categories saved earlier stay and later ones are skipped.
	 */
	private void loaderToSQlite() {
		
		try {
			
			//Create Account
			Loader.saveAccount(jsonObject.getJSONArray(Loader.CAT_ACCOUNT));
			notifyLoaderStep("Accounts");
			
			
			//Create impounds
			Loader.save(jsonObject.getJSONArray(Loader.CAT_DISPOSITION), Loader.CAT_DISPOSITION, "id", "details");
			notifyLoaderStep("Dispositions");
			

			
			//Create violations
			Loader.save(jsonObject.getJSONArray(Loader.CAT_VIOLATION), Loader.CAT_VIOLATION, "id", "details");
			Loader.save(jsonObject.getJSONArray(Loader.CAT_CODEVIOLATION), Loader.CAT_CODEVIOLATION, "id", "details");
			notifyLoaderStep("Violations");
			

			
			//Create maintenance
			Loader.save(jsonObject.getJSONArray(Loader.CAT_MAINTENANCE), Loader.CAT_MAINTENANCE, "id", "details");
			notifyLoaderStep("Maintenance");
			
			
			//Create QRS
			Loader.saveQRS(jsonObject.getJSONObject("qrs"), Loader.CAT_QRS, "qr", "label");
			notifyLoaderStep("Internal Addresses");

		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
		}
	}

}
