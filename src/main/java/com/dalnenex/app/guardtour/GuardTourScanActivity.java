/*
 * Takes a QR or NFC scan from the scanner screen, posts it with a location to the server's
 * insertQR.php endpoint, and acts on the JSON reply. onCreate opens the scanner at once under
 * request code 411, and the scan button does the same. onActivityResult builds a POST whose URL
 * carries the scan and coordinates, while getParams adds username, password and cid from Globals
 * as form fields. When the reply has non-trivial rodanData, the whole reply goes to a RUN-NEW
 * intent limited to this package under code 911, and that result finishes the activity. Each
 * Volley callback checks that the activity is still alive before it touches the shared progress
 * dialog.
 */
package com.dalnenex.app.guardtour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalnenex.app.R;
import com.dalnenex.app.classes.AppController;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.BarcodeScannerActivity;
import com.dalnenex.app.main.BaseActivity;
import com.dalnenex.app.utility.CustomToast;
import com.dalnenex.app.utility.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardTourScanActivity extends BaseActivity {

	private static final String TAG = "GuardTourScanActivity";
	private Context mContext;
	private Functions f = new Functions();
	/**
	 * A new dialog is made for each scan result, and whichever Volley callback runs dismisses it.
	 */
	private ProgressDialog pDialog;

	/**
	 * Fallback coordinates from the launching intent, used only when Globals.currentLocation is
	 * null at upload time.
	 */
	private String lat, lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_guardtourscan);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar, null);
		this.getActionBar().setCustomView(v);

		Button btnLeft = this.findViewById(R.id.btnActionBar_Left);
		btnLeft.setText("Cancel");
		Button btnRight = this.findViewById(R.id.btnActionBar_Right);
		btnRight.setVisibility(View.GONE);
		TextView tvTitle = this.findViewById(R.id.tvActionBar_Title);
		tvTitle.setText("GuardTour");

		Intent i = getIntent();
		// If the launching intent has no extras, getExtras() returns null and this line throws, so
		// callers must always pass "lat" and "lon".
		lat = i.getExtras().getString("lat");
		lon = i.getExtras().getString("lon");

		Intent scannerIntent = new Intent(this, BarcodeScannerActivity.class);
		// The scanner opens straight away, so this layout is only seen once the scanner returns;
		// its result comes back in onActivityResult as code 411.
		startActivityForResult(scannerIntent, 411);
	}

	/**
	 * Opens the scanner again under the same 411 code, so a repeat scan follows the same upload
	 * path.
	 */
	public void btnGuardTour_Scan_Click(View v) {
		Intent scannerIntent = new Intent(this, BarcodeScannerActivity.class);
		startActivityForResult(scannerIntent, 411);
	}

	//
	// ACTION BAR
	//
	@Override
	public void btnActionBar_Left_Click(View v) {
		// Cancel only closes this screen; a request already queued still runs, and its callbacks
		// check isDestroyed or isFinishing before touching the UI.
		completeActivity();
	}

	//
	// ACTION BAR
	//

	//
	// HELPERS
	//
	public void completeActivity() {
		finish();
	}
	//
	// HELPERS
	//

	// 411: scanner result, 911: Rodan task run finished
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result intent or a null SCAN_RESULT throws a NullPointerException here or at the
		// length check; the outer catch turns it into a "Scanner Failed" toast and leaves the
		// activity open.
		if (requestCode == 411) {
			try {
				String qr = intent.getStringExtra("SCAN_RESULT");
				String scanType = intent.getStringExtra("SCAN_RESULT_TYPE");

				f.l(mContext, "##################");
				f.l(mContext, qr);
				f.l(mContext, "##################");

				if (qr.length() > 0) {
					// A scan type other than type_QR or type_NFC is still uploaded; only the log
					// line and the dialog message (then left unset) differ.
					if (scanType.equalsIgnoreCase("type_QR")) {
						f.l(mContext, "Sending QR to server");
					} else if (scanType.equalsIgnoreCase("type_NFC")) {
						f.l(mContext, "Sending NFC to server");
					}

					String tag_req_upload_call = "req_upload_guardtour";
					f.logE(mContext, TAG, "Uploading GuardTour");

					pDialog = new ProgressDialog(this);

					if (scanType.equalsIgnoreCase("type_QR")) {
						pDialog.setMessage("Uploading QR");
					} else if (scanType.equalsIgnoreCase("type_NFC")) {
						pDialog.setMessage("Uploading NFC");
					}

					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);

					// The dialog was just created, so isShowing is false; the isFinishing check is
					// what keeps it from being shown on a closing activity.
					if (!pDialog.isShowing() && !((Activity) mContext).isFinishing()) {
						pDialog.show();
					}

					String url = "https://" + Globals.domain + "/hybrid/insertQR.php";
					// Only the scan is URL-encoded: a value such as "A B&1" becomes "A+B%261", so
					// spaces and ampersands in it cannot break the query string.
					url += "?qr=" + URLEncoder.encode(qr, "UTF-8");
					// The live global location wins over the intent extras; if the fallback extras
					// were null, the text "null" is appended as the coordinate.
					if (Globals.currentLocation != null) {
						url += "&lat=" + String.valueOf(Globals.currentLocation.getLatitude());
						url += "&lon=" + String.valueOf(Globals.currentLocation.getLongitude());
					} else {
						url += "&lat=" + lat;
						url += "&lon=" + lon;
					}

					f.logE(mContext, "Guard Tour URL", url);

					// The credentials go in the form body, not in the URL
					StringRequest request = new StringRequest(Request.Method.POST, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									f.logE(mContext, "Guard Tour Response: ", response.toString());
									// isDestroyed exists only from API 17, so older devices fall
									// back to isFinishing; if the activity is gone, the reply is
									// dropped without parsing.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
										if (!isDestroyed()) {
											if (pDialog != null && pDialog.isShowing()) {
												pDialog.dismiss();
											}
										} else {
											return;
										}
									} else {
										if (!isFinishing()) {
											if (pDialog != null && pDialog.isShowing()) {
												pDialog.dismiss();
											}
										} else {
											return;
										}
									}
									try {
										// getString throws JSONException when any of the four keys
										// is missing, so a reply must carry id, success, error and
										// rodanData to get past here.
										JSONObject json = new JSONObject(response);
										// JSON Objects
										String insertId = json.getString("id");
										String success = json.getString("success");
										String error = json.getString("error");
										String rodanData = json.getString("rodanData");

										String rodanJson = "";
										f.l(mContext, "GuardTourScanActivity->onActivityResult.success: " + success);
										f.l(mContext, "GuardTourScanActivity->onActivityResult.insertId: " + insertId);

										// qr insertion error
										if (error.equals("1")) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
												if (!isDestroyed()) {
													showMessage();
												}
											} else {
												if (!isFinishing()) {
													showMessage();
												}
											}
											return;
										} else if (success.equals("1")) {
                                            CustomToast.show(mContext, "Scan successfully uploaded to server", Toast.LENGTH_LONG);
                                            // getString renders an array or object as text, so a
                                            // value of two characters or fewer, such as "[]" or
                                            // "{}", counts as no pending tasks.
                                            if (rodanData.length() > 2) {
                                                // The full reply text is forwarded, not just the
                                                // rodanData field.
                                                rodanJson = json.toString();
                                            } else {
                                                CustomToast.show(mContext, "All tasks completed", Toast.LENGTH_LONG);
                                                ((Activity) mContext).finish();
                                            }
										}
										// If neither error nor success is "1", rodanJson stays
										// empty, nothing is launched and the activity stays open
										// with the dialog dismissed.
										try {
											if (rodanJson.length() > 0) {
												((Activity) mContext).finish();
												// If no activity in this package handles this
												// action, startActivityForResult throws, and the
												// catch below shows a toast and finishes.
												Intent i = new Intent("com.dalnenex.rodan.RUN-NEW");
												// Only this app's RodanActivity gets the credentials
												i.setPackage(getPackageName());
												i.putExtra("json", rodanJson);
												i.putExtra("username", Globals.username);
												i.putExtra("password", Globals.password);
												i.putExtra("cid", Globals.cid);
												i.putExtra("hostname", Globals.domain);
												startActivityForResult(i, 911);
											}
										} catch (Exception ex) {
                                            CustomToast.show(mContext, "Please install Destiny Rodan", Toast.LENGTH_LONG);
                                            ((GuardTourScanActivity) mContext).finish();
										}
									} catch (JSONException e) {
										// Bad or incomplete JSON is logged, shown as a toast with
										// the parser message, the dialog is dismissed again if
										// still alive, and the activity finishes.
										f.l(mContext, "GuardTourScanActivity.java STACK TRACE PRINTED");
										e.printStackTrace();
                                        CustomToast.show(mContext, f.getLineNumber() + "JSON ERROR: " + e.getMessage(), Toast.LENGTH_LONG);
										// json error
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
											if (!isDestroyed()) {
												if (pDialog != null && pDialog.isShowing()) {
													pDialog.dismiss();
												}
											} else {
												return;
											}
										} else {
											if (!isFinishing()) {
												if (pDialog != null && pDialog.isShowing()) {
													pDialog.dismiss();
												}
											} else {
												return;
											}
										}
										((Activity) mContext).finish();
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The same API-level liveness check as the success path; a destroyed
							// activity gets no toast and no dialog work.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								if (!isDestroyed()) {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								} else {
									return;
								}
							} else {
								if (!isFinishing()) {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								} else {
									return;
								}
							}

							try {
                                // With an HTTP status, the code and UTF-8 body are logged and up
                                // to two toasts shown (message and status with body), then the
                                // handler returns.
                                if (error != null && error.networkResponse != null) {
                                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                                    String body = null;
                                    try {
                                        // If decoding fails, body stays null, so only the error
                                        // message toast is shown.
                                        body = new String(error.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        f.logE(mContext, "GuardTour Error: ", "UnsupportedEncodingException: " + ex.getMessage());
                                        CustomToast.show(mContext,f.getLineNumber() + "UnsupportedEncodingException: " + ex.getMessage(), Toast.LENGTH_LONG);
                                    }

                                    f.logE(mContext, "GuardTour Error: ", error.getMessage());
                                    f.logE(mContext, "GuardTour Error Status Code: ", statusCode);
                                    if (body != null) {
                                        f.logE(mContext, "GuardTour Error body: ", body);
                                    }


                                    if (error.getMessage() != null) {
                                        CustomToast.show(mContext, f.getLineNumber() + error.getMessage(), Toast.LENGTH_LONG);
                                    }
                                    if (body != null) {
                                        CustomToast.show(mContext, f.getLineNumber() + " | " + statusCode + ": " + body, Toast.LENGTH_LONG);
                                    }
                                    return;
                                } else {
                                    // Without a network response the error is classified by Volley
                                    // subclass; NoConnectionError subclasses NetworkError, so it
                                    // is caught by the timeout branch before the general network
                                    // branch is tried.
                                    if (error == null) {
                                        f.logE(mContext, "GuardTour Error", "error is null");
                                        CustomToast.show(mContext, f.getLineNumber() + "Server returned an empty error.", Toast.LENGTH_LONG);
                                    } else if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        f.logE(mContext, "GuardTour Error", "Network timeout occurred while uploading the scan.  Detail: " + error.getMessage());
                                        CustomToast.show(mContext, f.getLineNumber() + "Network timeout occurred while uploading the scan. Detail: " + error.getMessage(), Toast.LENGTH_LONG);
                                    } else if (error instanceof AuthFailureError) {
                                        f.logE(mContext, "GuardTour Error", "Authentication failure occurred while uploading the scan.  Detail: " + error.getMessage());
                                        CustomToast.show(mContext, f.getLineNumber() + "Authentication failure occurred while uploading the scan.  Detail: " + error.getMessage(), Toast.LENGTH_LONG);
                                    } else if (error instanceof ServerError) {
                                        f.logE(mContext, "GuardTour Error", "Server error occurred while uploading the scan.  Detail: " + error.getMessage());
                                        CustomToast.show(mContext, f.getLineNumber() + "Server error occurred while uploading the scan.  Detail: " + error.getMessage(), Toast.LENGTH_LONG);
                                    } else if (error instanceof NetworkError) {
                                        f.logE(mContext, "GuardTour Error", "Network error occurred while uploading the scan.  Detail: " + error.getMessage());
                                        CustomToast.show(mContext, f.getLineNumber() + "Network error occurred while uploading the scan.  Detail: " + error.getMessage(), Toast.LENGTH_LONG);
                                    } else if (error instanceof ParseError) {
                                        f.logE(mContext, "GuardTour Error", "Parsing error occurred while uploading the scan.  Detail: " + error.getMessage());
                                        CustomToast.show(mContext, f.getLineNumber() + "Parsing error occurred while uploading the scan.  Detail: " + error.getMessage(), Toast.LENGTH_LONG);
                                    }
                                        // Both branches return, so the cleanup below runs only
                                        // when something inside the try throws.
                                        return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                CustomToast.show(mContext, f.getLineNumber() + "Exception while uploading QR: " + ex.getMessage(), Toast.LENGTH_LONG);
                            }

                            // Reached only after an exception in the classification above; it
                            // repeats the dismiss with the same liveness check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								if (!isDestroyed()) {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								} else {
									return;
								}
							} else {
								if (!isFinishing()) {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								} else {
									return;
								}
							}
                        }
                    }) {
						// Volley calls this when it builds the POST body, so the values are read
						// from Globals at send time and sent form-encoded, apart from the URL
						// query.
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("username", Globals.username);
							params.put("password", Globals.password);
							params.put("cid", Globals.cid);
							return params;
						}
					};

					// The request runs asynchronously; Volley delivers the listeners above on the
					// main thread later, after this method has returned.
					AppController.getInstance().addToRequestQueue(request, tag_req_upload_call);
				} else {
					// An empty but non-null scan ends the screen with a toast and no upload.
					CustomToast.show(mContext, f.getLineNumber() + "QR empty, contact admin", Toast.LENGTH_LONG);
					((Activity) mContext).finish();
				}
			} catch (Exception ex) {
				CustomToast.show(mContext, f.getLineNumber() + "Scanner Failed: " + ex.getMessage(), Toast.LENGTH_LONG);
			}
		} else if (requestCode == 911) {
			// The activity finishes whatever the result code; RESULT_OK only adds a log line.
			if (resultCode == RESULT_OK) {
				f.l(mContext, "RODAN COMPLETED!!!!!!!!!!!!!!!!!!");
				((Activity) mContext).finish();
			}
			((Activity) mContext).finish();
		}
	}

	/**
	 * A non-cancelable dialog shown when the server reports error "1"; only its OK button closes
	 * it, and doing so also finishes the activity.
	 */
	private void showMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unable to upload scan to server. Please check your network connection.").setTitle("Message").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// cancel closes the dialog first, then the activity is finished, so the user
				// returns to the previous screen.
				dialog.cancel();
				((Activity) mContext).finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
