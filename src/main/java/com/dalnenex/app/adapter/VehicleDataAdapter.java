/*
 * Turns a list of DPSVehiclesItem into plain TextView rows for an AdapterView. getCount and
 * getItem read the shared list directly. getView reuses a recycled row when the view system offers
 * one, and creates and pads a new TextView only otherwise.
 */
package com.dalnenex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnenex.app.obj.DPSVehiclesItem;

import java.util.ArrayList;

/**
 * One text row per vehicle: make, model, colour and plate. Holds the caller's own list, so
 * changes to it show after notifyDataSetChanged.
 */
public class VehicleDataAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DPSVehiclesItem> vehicles;

	public VehicleDataAdapter(Context context, ArrayList<DPSVehiclesItem> vehicles) {
		this.context = context;
		this.vehicles = vehicles;
	}

	@Override
	public int getCount() {
		return vehicles.size();
	}

	@Override
	public DPSVehiclesItem getItem(int position) {
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns TextViews, so any recycled view came
		// from here.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// Padding of 12 dp is converted to pixels: at density 2.0 it is 24 px on each side.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		DPSVehiclesItem item = getItem(position);
		// The row reads like "Ford Focus, Blue, ABC123". A null field is printed as "null" by
		// string concatenation.
		row.setText(item.getMake() + " " + item.getModel() + ", " + item.getColor() + ", " + item.getPlate());
		return row;
	}
}
