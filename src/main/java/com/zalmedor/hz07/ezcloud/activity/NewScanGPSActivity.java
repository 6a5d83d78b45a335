/*
 * Collects one GPS attendance scan and sends it. onCreate fills the scan kinds, starts location
 * updates on every enabled provider and opens the camera screen at once; the picture comes back
 * through onActivityResult. clickSendScan needs a location, scales and JPEG-encodes the picture,
 * and packs it with the kind, note, time and coordinates into a data string inside one socket
 * message. The message goes out through the service bound between onStart and onStop. The location
 * listener is removed in onDestroy.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.CameraPicture;
import com.zalmedor.hz07.ezcloud.service.SocketService;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The employee's attendance scan by GPS: a picture from CamerakitActivity, the device's location,
 * the scan kind and a note, sent to the system as a C3 message over SocketService. SocketService
 * shows success_scan when the answer comes.
 */
public class NewScanGPSActivity extends AppCompatActivity {
    /**
     * This is the request code for the camera screen, and onActivityResult acts only on this code.
     */
    static final int CAMERA_RQ = 1;

    Toolbar myToolbar;
    ImageView img_scan;
    TextView txt_location;
    NiceSpinner spinner_log_type;
    EditText edit_note;
    /**
     * picture keeps the last accepted shot, so a cancelled retake leaves it in place.
     */
    Bitmap picture;
    /**
     * location holds the newest non-null fix from any provider.
     */
    Location location;
    LocationManager locationManager;
    SocketService socketService;
    boolean mBounded;
    private boolean mBindRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_scan_gps);

        myToolbar = findViewById(R.id.my_toolbar);
        img_scan = findViewById(R.id.img_scan);
        txt_location = findViewById(R.id.txt_location);
        spinner_log_type = findViewById(R.id.spinner_log_type);
        edit_note = findViewById(R.id.edit_note);

        // The four scan kinds; the selected index is the log_type sent.
        spinner_log_type.attachDataSource(new LinkedList<>(Arrays.asList(UtilHelper.getLogType(0),
                UtilHelper.getLogType(1), UtilHelper.getLogType(2), UtilHelper.getLogType(3))));
        spinner_log_type.setTextColor(Color.BLACK);
        spinner_log_type.setLinkTextColor(Color.BLACK);

        initFont();
        initToolbar();
        requestLocation();
        // The camera opens right away, so the form appears only after a picture comes back or the
        // camera screen is left.
        startActivityForResult(new Intent(this, CamerakitActivity.class), CAMERA_RQ);
    }

    private void initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(upArrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.scan_gps);
    }

    /**
     * Listens on every enabled provider and starts from the last known location, if any. The
     * location permission is asked for at login; without it no location comes.
     */
    private void requestLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                // A minimum time and distance of 0 ask for every update the provider gives.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                // The first provider that has a last known fix supplies the starting location, and
                // later live updates replace it.
                if (location == null) {
                    showLocation(locationManager.getLastKnownLocation(provider));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void showLocation(Location newLocation) {
        // Null fixes are ignored, so a location already shown is never cleared.
        if (newLocation != null) {
            location = newLocation;
            txt_location.setText(location.getLatitude() + ", " + location.getLongitude());
        }
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            showLocation(newLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_RQ) {
            // CamerakitActivity answers 100 and leaves the picture in CameraPicture. Without any
            // picture there is nothing to scan.
            if (resultCode == 100) {
                // Any result code other than 100 counts as no new picture.
                picture = CameraPicture.getDataGambar();
                img_scan.setImageBitmap(picture);
            } else if (picture == null) {
                finish();
            }
        }
    }

    public void clickTakePhoto(View view) {
        startActivityForResult(new Intent(this, CamerakitActivity.class), CAMERA_RQ);
    }

    public void clickSendScan(View view) {
        // A missing fix stops the send before anything is built.
        if (location == null) {
            new MaterialDialog.Builder(this)
                    .content(R.string.scan_gps_no_location)
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
        JSONObject obj = new JSONObject();
        try {
            // trans_id needs vkey from the stored company. A missing or unreadable company ends in
            // the catch below, and nothing is sent.
            JSONObject company = new JSONObject(UtilHelper.decodeData(detail2.getString("company",
                    "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The picture travels inside the socket message, so it is sent 320 px wide.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The height keeps the aspect ratio using integer math: a 1280 by 960 picture becomes
            // 320 by 960 * 320 / 1280 = 240. JPEG quality 50 keeps the bytes small.
            Bitmap.createScaledBitmap(picture, 320, picture.getHeight() * 320 / picture.getWidth(), true)
                    .compress(Bitmap.CompressFormat.JPEG, 50, stream);

            JSONObject data = new JSONObject();
            // The index follows the order in which the four kinds were attached in onCreate, from
            // 0 to 3.
            data.put("log_type", spinner_log_type.getSelectedIndex());
            data.put("verify_type", 9);
            data.put("date_time", UtilHelper.getDateTimeCode());
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
            data.put("note", edit_note.getText().toString());
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            data.put("photo", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

            // trans_id is built from the company's vkey and this device's ANDROID_ID.
            obj.put("trans_id", UtilHelper.encodeTransID(company.getString("vkey"), android_id));
            obj.put("from", "EMP");
            obj.put("from_id", detail2.getInt("emp_id", 0) + "");
            obj.put("to", "SYS");
            obj.put("to_id", "0");
            obj.put("cmd_type", "C3");
            // data is nested as a JSON string, not as an object, so the receiver must parse it a
            // second time.
            obj.put("data", data.toString());
            obj.put("respon", "0");
            obj.put("created_at", UtilHelper.getDateTime());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            socketService.sendRespon(obj);
            // The screen closes only when the sent message is acknowledged with Ok. If the send
            // fails, the screen stays open so the scan can be sent again.
            new MaterialDialog.Builder(this)
                    .content(R.string.scan_gps_sent)
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Not Connect to Internet", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            socketService = ((SocketService.LocalBinder) service).getSocketServiceIntance();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // onStop unbinds only when bindService reported success.
        mBindRequested = bindService(new Intent(this, SocketService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBounded = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener was registered in onCreate, so it is removed here; otherwise it would keep
        // receiving updates after the screen is gone.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
}
