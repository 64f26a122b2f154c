/*
 * Shows the phone's bonded Bluetooth devices in a plain list, one row per device with its name
 * above its address. A tap finishes the screen with RESULT_OK and that row's address as
 * EXTRA_DEVICE_ADDRESS; backing out finishes with no address set.
 */
package com.sz.easyway.ewaylink;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the picked one's address is the result.
 */
public class BTClientActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addresses and rows are filled in the same order, so a list position indexes both, and
		// the click handler takes the address from here instead of splitting the row text.
		final List<String> addresses = new ArrayList<>();
		List<String> rows = new ArrayList<>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			addresses.add(device.getAddress());
			rows.add(device.getName() + "\n" + device.getAddress());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
