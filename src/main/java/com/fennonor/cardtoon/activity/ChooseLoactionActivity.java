/*
 * Reads a shop's coordinates, name and address from the launching intent and shows them. The map
 * button hands a geo: URI to whatever map app the user picks, and back just finishes.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 商户位置：显示店名、地址和坐标，由系统地图（geo:）打开该位置
 */
public class ChooseLoactionActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_open_map;
	private TextView tv_shop;
	private TextView tv_address;
	private TextView tv_position;

	private double lat;
	private double lon;
	private String shop;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_location_activity);
		initData();
		prepareView();
	}

	private void initData() {
		Intent intent = getIntent();
		// Missing extras default to 0, so an intent without "Lat" and "Lon" shows and opens 0.0,
		// 0.0.
		lat = intent.getDoubleExtra("Lat", 0);
		lon = intent.getDoubleExtra("Lon", 0);
		shop = intent.getStringExtra("shop");
		address = intent.getStringExtra("address");
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_open_map = (Button) findViewById(R.id.btn_open_map);
		btn_open_map.setOnClickListener(this);

		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_shop.setText(shop);
		tv_address.setText(address);
		// Doubles print in Java's default form, for example "31.2, 121.5".
		tv_position.setText(lat + ", " + lon);
	}

	/**
	 * geo:lat,lon?q=lat,lon(店名) puts a labelled pin at the shop. The chooser shows its own notice
	 * when no map app is installed.
	 */
	private void openMap() {
		String label = shop != null ? shop : "";
		// Only the label is encoded: lat 31.2, lon 121.5 and shop "A B" give
		// geo:31.2,121.5?q=31.2,121.5(A%20B).
		Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(label) + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_location_open_map)));
	}

	/**
	 * Nothing to reload, since all content comes from the intent.
	 */
	@Override
	void reloadData() {

	}

	/**
	 * Leaves the back key to BaseActivity's handling by setting isBackAllowed, because there is no
	 * request to cancel.
	 */
	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_open_map:
			openMap();
			break;
		default:
			break;
		}
	}
}
