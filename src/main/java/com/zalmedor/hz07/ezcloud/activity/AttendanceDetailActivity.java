/*
 * Shows one attendance record handed over by the launching screen: name, date, time, note,
 * full-size photo, a map marker at the recorded coordinates and up to three pembagian labels.
 * onCreate reads three encoded pembagian lists from the "CompanyDetails" preferences, binds the
 * views, fills the text, asks for permissions and then loads the map asynchronously, so the marker
 * is placed only once the map is ready. Each lifecycle callback is forwarded to the MapView.
 * Tapping the photo opens a detail screen with the same record.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Attendance;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class AttendanceDetailActivity extends AppCompatActivity {
	TextView txt_name, txtTgl, txtJam, txt_note, txt_pembagian1, txt_pembagian2, txt_pembagian3;
	ImageView img_attendance;
	MapView mapView;
	Double myLatitude = 0.0, myLongitude = 0.0;
	/**
	 * Null until the asynchronous onMapReady callback assigns it; nothing outside that callback
	 * reads it.
	 */
	GoogleMap map;
	/**
	 * Record taken from the "data" intent extra; the map callback and clickImage both read it
	 * after onCreate returns.
	 */
	Attendance dataAttendance;
	/**
	 * Decoded pembagian lists from preferences; each one is searched by getPembagianName to turn
	 * an id into a display name.
	 */
	String dataPembagian1, dataPembagian2, dataPembagian3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_detail);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences pref = getSharedPreferences("CompanyDetails", 0);
		// Each key falls back to the same fixed encoded string when it is absent, and the decoded
		// text is only used by the name lookups further down.
		dataPembagian1 = UtilHelper.decodeData(pref.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
		dataPembagian2 = UtilHelper.decodeData(pref.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
		dataPembagian3 = UtilHelper.decodeData(pref.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
		// Precondition: the caller must put an Attendance under "data", since every setText below
		// dereferences it without a null check.
		dataAttendance = (Attendance) getIntent().getSerializableExtra("data");
		mapView = findViewById(R.id.mapView);
		txt_name = findViewById(R.id.txt_name);
		txtTgl = findViewById(R.id.txtTgl);
		txtJam = findViewById(R.id.txtJam);
		txt_note = findViewById(R.id.txt_note);
		txt_pembagian1 = findViewById(R.id.txt_pembagian1);
		txt_pembagian2 = findViewById(R.id.txt_pembagian2);
		txt_pembagian3 = findViewById(R.id.txt_pembagian3);
		img_attendance = findViewById(R.id.img_attendance);
		txt_name.setText(dataAttendance.getFull_name());
		// Date and time both come from the single getDate_time value, formatted by two different
		// helpers.
		txtTgl.setText(UtilHelper.getIndonesianDateString(dataAttendance.getDate_time()));
		txtJam.setText(UtilHelper.getTime(dataAttendance.getDate_time()));
		txt_note.setText(dataAttendance.getNote());
		// Loads the full-size photo from the URL stored in the record, with default_image shown
		// while loading and on error.
		loadImageFromUrlFull(dataAttendance.getPhoto_ori(), img_attendance);

		final String[] PERMISSIONS = {
				Manifest.permission.INTERNET,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.VIBRATE,
				Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO,
		};
		// The whole list is requested at once with request code 1, and only when at least one
		// permission is missing; hasPermissions reports true below Android M.
		if (!hasPermissions(AttendanceDetailActivity.this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(AttendanceDetailActivity.this, PERMISSIONS, 1);
		}
		// MapView needs onCreate with the saved state before getMapAsync, which calls back on the
		// main thread once the map exists.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				map.getUiSettings().setMyLocationButtonEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(true);
				map.getUiSettings().setCompassEnabled(true);

				// The my-location layer is enabled only if fine or coarse location is granted;
				// otherwise the full permission list is requested again.
				if (ActivityCompat.checkSelfPermission(AttendanceDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AttendanceDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(AttendanceDetailActivity.this, PERMISSIONS, 1);
				} else {
					map.setMyLocationEnabled(true);
				}

				// Coordinates arrive as strings; a null or empty value skips the marker, and a
				// non-numeric value makes Double.parseDouble throw. The camera is then centred on
				// the marker at zoom 15.
				String lat = dataAttendance.getLatitude();
				String lng = dataAttendance.getLongitude();
				if (lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
					LatLng dest = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
					map.addMarker(new MarkerOptions().position(dest).title(dataAttendance.getFull_name()));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, 15));
				}
				// Resumes the map view after markers and camera are set; the activity's own
				// onResume also does this on every resume.
				mapView.onResume();


			}
		});

		// The label shows only for a non-null, non-zero id whose name lookup is non-empty; for
		// example, id 12 is looked up as "12" under key "pembagian1", while id 0 hides the view.
		if (dataAttendance.getPembagian1_id() == null || dataAttendance.getPembagian1_id() == 0) {
			txt_pembagian1.setVisibility(View.GONE);
		} else {
			txt_pembagian1.setVisibility(View.VISIBLE);
			String pembagian = UtilHelper.getPembagianName(dataPembagian1, "pembagian1", String.valueOf(dataAttendance.getPembagian1_id()));
			if (pembagian.isEmpty()) {
				txt_pembagian1.setVisibility(View.GONE);
			} else {
				txt_pembagian1.setText(pembagian);
			}
		}


		// Same rule as the first label, using the second list and key.
		if (dataAttendance.getPembagian2_id() == null || dataAttendance.getPembagian2_id() == 0) {
			txt_pembagian2.setVisibility(View.GONE);
		} else {
			txt_pembagian2.setVisibility(View.VISIBLE);
			String pembagian = UtilHelper.getPembagianName(dataPembagian2, "pembagian2", String.valueOf(dataAttendance.getPembagian2_id()));
			if (pembagian.isEmpty()) {
				txt_pembagian2.setVisibility(View.GONE);
			} else {
				txt_pembagian2.setText(pembagian);
			}
		}

		// Same rule again for the third list and key.
		if (dataAttendance.getPembagian3_id() == null || dataAttendance.getPembagian3_id() == 0) {
			txt_pembagian3.setVisibility(View.GONE);
		} else {
			txt_pembagian3.setVisibility(View.VISIBLE);
			String pembagian = UtilHelper.getPembagianName(dataPembagian3, "pembagian3", String.valueOf(dataAttendance.getPembagian3_id()));
			if (pembagian.isEmpty()) {
				txt_pembagian3.setVisibility(View.GONE);
			} else {
				txt_pembagian3.setText(pembagian);
			}
		}
	}

	/**
	 * Layout click handler that closes this screen.
	 */
	public void clickBack(View view) {
		finish();
	}

	/**
	 * MapView does not observe the activity itself, so each lifecycle callback here is forwarded
	 * to it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Pause, stop and destroy reach the map before super, the reverse of start and resume,
		// which call super first.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mapView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Builds the URL from the image base plus "attlog/150_" and the file name; for example,
	 * "a.jpg" becomes base + "attlog/150_a.jpg".
	 */
	void loadImageFromUrl(String personPhotoUrl, ImageView avatar) {
		Ion.with(getApplicationContext())
				.load(UtilHelper.getUrlImage() + "attlog/150_"+personPhotoUrl)
				.setTimeout(0)
				.withBitmap()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image)
				.intoImageView(avatar);
	}

	void loadImageFromUrlFull(String url, ImageView avatar) {
		Ion.with(getApplicationContext())
				.load(url)
				.setTimeout(0)
				.withBitmap()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image)
				.intoImageView(avatar);
	}

	/**
	 * Stops at the first permission that is not granted; it returns true on API levels below M,
	 * and when the context or the array is null.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Opens the image detail screen with the same Attendance under "data".
	 */
	public void clickImage(View view){
		Intent in = new Intent(getApplicationContext(), ImageDetailActivity.class);
		in.putExtra("data", dataAttendance);
		startActivity(in);
	}
}
