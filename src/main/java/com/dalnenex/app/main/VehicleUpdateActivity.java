/*
 * Edits one vehicle, either new or passed in, and returns it to the list screen. onCreate picks
 * the mode from whether the EXTRA_VEHICLE extra exists: with it the six fields are filled from
 * that item, and without it a new item gets the reportID and reportType values and the current
 * time. Save checks make, model and color in that order, copies the six trimmed fields into the
 * item, and returns it under ITEMSELECT with ADDNEW and result code ACTIVITY_VEHICLE. Cancel
 * finishes without setting any result.
 */
package com.dalnenex.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.obj.DPSVehiclesItem;
import com.dalnenex.app.utility.LogReportProcess;
import com.dalnenex.app.utility.Utils;

import java.util.Calendar;

public class VehicleUpdateActivity extends BaseActivity {

    public static final String EXTRA_VEHICLE = "VEHICLE";
    EditText txtMake, txtModel, txtColor, txtExpires, txtPlate, txtState;
    DPSVehiclesItem vehicleItem;
    /**
     * Sent back as ADDNEW; the list screen appends the vehicle when it is true and replaces the
     * flagged row when it is false.
     */
    boolean isAddNew = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(mCustomView);
        ((Button) this.findViewById(R.id.btnActionBar_Left)).setText("Cancel");
        ((Button) this.findViewById(R.id.btnActionBar_Right)).setText("Save");
        ((TextView) this.findViewById(R.id.tvActionBar_Title)).setText("Vehicle");
        txtMake = findViewById(R.id.edt_vehiclemake_value);
        txtModel = findViewById(R.id.edt_vehiclemodel_value);
        txtColor = findViewById(R.id.edt_vehiclecolor_value);
        txtExpires = findViewById(R.id.edt_vehicleexpire_value);
        txtPlate = findViewById(R.id.edt_plate_value);
        txtState = findViewById(R.id.edt_vehiclestate_value);
        if (getIntent().hasExtra(VehicleUpdateActivity.EXTRA_VEHICLE)) {
            isAddNew = false;
            // The item still carries the edit flag the list screen set; that screen clears it when
            // the result comes back.
            vehicleItem = (DPSVehiclesItem) getIntent().getSerializableExtra(VehicleUpdateActivity.EXTRA_VEHICLE);
            LogReportProcess.addLog("  -Begin: Update vehicle", false);
            LogReportProcess.addLog("   -Begin: Assign data vehicle to control", false);
            getData();
            LogReportProcess.addLog("   -End: Assign data ", false);
        } else {
            isAddNew = true;
            LogReportProcess.addLog("  -Begin: Addnew vehicle", false);
            vehicleItem = new DPSVehiclesItem();
            vehicleItem.setReportID(reportID);
            vehicleItem.setReportType(reportType);
            // LastUpdated is set only when the vehicle is created here; saving an edit leaves the
            // value the item arrived with.
            vehicleItem.setLastUpdated(Calendar.getInstance().getTime());
        }
    }

    @Override
    public void btnActionBar_Left_Click(View view) {
        LogReportProcess.addLog("  -End: Cancel update vehicle", false);
        // No setResult call, so the list screen receives no vehicle and only clears its edit
        // flags.
        finish();
    }

    @Override
    public void btnActionBar_Right_Click(View view) {
        LogReportProcess.addLog("  -Begin: Save vehicle button is pressed", false);
        LogReportProcess.addLog("    -Begin: Check validate vehicle.", false);
        // Checks stop at the first empty field, so only one alert shows at a time; whitespace-only
        // input counts as empty because of trim. Expires, plate and state may be left blank.
        if (txtMake.getText().toString().trim().isEmpty()) {
            LogReportProcess.addLog("    -Make is not input", false);
            Utils.showAlert("Message", "Please input the make", this);
            return;
        } else if (txtModel.getText().toString().trim().isEmpty()) {
            LogReportProcess.addLog("    -Model is not input", false);
            Utils.showAlert("Message", "Please input the model", this);
            return;
        } else if (txtColor.getText().toString().trim().isEmpty()) {
            LogReportProcess.addLog("    -Color is not input", false);
            Utils.showAlert("Message", "Please input the color", this);
            return;
        }
        LogReportProcess.addLog("    -End: Check validate vehicle is OK", false);
        LogReportProcess.addLog("    -Begin: Get data vehicle from control", false);
        // setData writes into vehicleItem itself, so the returned object keeps the report id, type
        // and other fields it already had, alongside the new text.
        setData();
        LogReportProcess.addLog("    -End: Get data vehicle from control", false);
        Intent i = new Intent();
        i.putExtra(ShowMenu.ITEMSELECT, vehicleItem);
        i.putExtra("ADDNEW", isAddNew);
        setResult(ChildActionEnum.ACTIVITY_VEHICLE.getValue(), i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData() {
        // Make, model and color are trimmed when shown; expires, plate and state are shown exactly
        // as stored.
        txtMake.setText(vehicleItem.getMake().trim());
        txtModel.setText(vehicleItem.getModel().trim());
        txtColor.setText(vehicleItem.getColor().trim());
        txtExpires.setText(vehicleItem.getExpires());
        txtPlate.setText(vehicleItem.getPlate());
        txtState.setText(vehicleItem.getState());
    }

    /**
     * Every field is trimmed before it is stored, so " Red " entered as the color is saved as
     * "Red".
     */
    private void setData() {
        vehicleItem.setMake(txtMake.getText().toString().trim());
        vehicleItem.setModel(txtModel.getText().toString().trim());
        vehicleItem.setColor(txtColor.getText().toString().trim());
        vehicleItem.setExpires(txtExpires.getText().toString().trim());
        vehicleItem.setPlate(txtPlate.getText().toString().trim());
        vehicleItem.setState(txtState.getText().toString().trim());
    }
}
