/*
 * Shows the vehicle list passed in and hands the whole list back when the user leaves with Back.
 * The list arrives as a serialized ArrayList under ITEMSELECT, and the adapter is built on that
 * same list, so changes made to it appear after notifyDataSetChanged. Tapping a row flags it for
 * edit and opens VehicleUpdateActivity with it, while Add opens that screen with no vehicle.
 * onActivityResult tells a save from a cancel by the result code, then appends the returned
 * vehicle or swaps it in for the flagged row.
 */
package com.dalnenex.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.adapter.VehicleDataAdapter;
import com.dalnenex.app.obj.DPSVehiclesItem;
import com.dalnenex.app.utility.LogReportProcess;

import java.util.ArrayList;

public class VehicleMainActivity extends BaseActivity {

    ListView ltvVehicle;
    VehicleDataAdapter vehicleDataAdapter = null;
    /**
     * setData replaces this reference rather than refilling it, and builds the adapter afterwards,
     * so the adapter and this field hold the same list.
     */
    ArrayList<DPSVehiclesItem> VehicleList = new ArrayList<DPSVehiclesItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_main);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        getActionBar().setCustomView(mCustomView);
        ((Button) this.findViewById(R.id.btnActionBar_Left)).setText("Back");
        ((Button) this.findViewById(R.id.btnActionBar_Right)).setText("Add");
        ((TextView) this.findViewById(R.id.tvActionBar_Title)).setText("Vehicles");
        LogReportProcess.addLog(" -Begin: Open vehicles form", false);
        ltvVehicle = findViewById(R.id.ltv_vehicle_data);
        ltvVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // setEdit(true) marks the entry in this list; onActivityResult later finds the row
                // to replace by this flag, not by position.
                DPSVehiclesItem item = VehicleList.get(position);
                Intent intent = new Intent(VehicleMainActivity.this, VehicleUpdateActivity.class);
                item.setEdit(true);
                intent.putExtra(VehicleUpdateActivity.EXTRA_VEHICLE, item);
                startActivityForResult(intent, ChildActionEnum.ACTIVITY_VEHICLE.getValue());
            }
        });
        setData();
        LogReportProcess.addLog(" -End: Open vehicles form", false);
    }

    @Override
    public void btnActionBar_Left_Click(View view) {
        LogReportProcess.addLog(" -Begin: Save vehicles list", false);
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The whole list goes back with result code ACTIVITY_VEHICLELIST, so the caller receives
        // every add and edit made on this screen.
        b.putSerializable(ShowMenu.ITEMSELECT, VehicleList);
        i.putExtras(b);
        setResult(ChildActionEnum.ACTIVITY_VEHICLELIST.getValue(), i);
        LogReportProcess.addLog(" -End: Save vehicles list", false);
        finish();
    }

    @Override
    public void btnActionBar_Right_Click(View view) {
        Intent intent = new Intent(this, VehicleUpdateActivity.class);
        // No EXTRA_VEHICLE is sent, which makes the child screen build a new vehicle and return
        // ADDNEW as true.
        startActivityForResult(intent, ChildActionEnum.ACTIVITY_VEHICLE.getValue());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A save in the child sets ACTIVITY_VEHICLE as the result code; its Cancel finishes
        // without calling setResult, so that case reaches the else branch.
        if (resultCode == ChildActionEnum.ACTIVITY_VEHICLE.getValue()) {
            // ADDNEW defaults to true, so a result that lacks it is appended as a new vehicle.
            boolean isAdd = data.getBooleanExtra("ADDNEW", true);
            DPSVehiclesItem item = (DPSVehiclesItem) data.getSerializableExtra(ShowMenu.ITEMSELECT);
            if (isAdd) {
                LogReportProcess.addLog("  -End: Add new vehicle", false);
                VehicleList.add(item);
            } else {
                int index = 0;
                // Replaces the entry flagged for edit, the tapped one, and clears the flag on both.
                // If no entry is flagged, the list stays as it was.
                for (DPSVehiclesItem dpsInfoData : VehicleList) {
                    LogReportProcess.addLog("  -End: Add update vehicle", false);
                    if (dpsInfoData.isEdit()) {
                        dpsInfoData.setEdit(false);
                        item.setEdit(false);
                        VehicleList.set(index, item);
                        break;
                    }
                    index = index + 1;
                }
            }
            // Needed because the list the adapter holds was just changed in place.
            vehicleDataAdapter.notifyDataSetChanged();
        } else {
            // A cancelled edit leaves no entry flagged, so the next edit replaces its own row
            for (DPSVehiclesItem dpsInfoData : VehicleList) dpsInfoData.setEdit(false);
        }

    }

    private void setData() {
        VehicleList.clear();
        // The list is cleared and then replaced by the passed list when extras exist; a missing
        // ITEMSELECT extra yields null, which the next check turns into an empty list.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            VehicleList = (ArrayList<DPSVehiclesItem>) b.getSerializable(ShowMenu.ITEMSELECT);
        }
        if (VehicleList == null) {
            VehicleList = new ArrayList<DPSVehiclesItem>();
        }
        vehicleDataAdapter = new VehicleDataAdapter(this, VehicleList);
        ltvVehicle.setAdapter(vehicleDataAdapter);
        vehicleDataAdapter.notifyDataSetChanged();
    }
}
