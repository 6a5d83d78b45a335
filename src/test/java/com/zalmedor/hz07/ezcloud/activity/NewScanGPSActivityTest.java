/*
 * Robolectric test of an employee's GPS attendance scan. It goes from the home screen through the
 * camera screen, with a simulated picture and location, to the row the stub server stores.
 * cameraTakes supplies the picture the hardware would: it builds a PictureResult and hands it to
 * CameraView's own callbacks through reflection, so the app handles it as a taken picture. scan is
 * public so that other tests can record a scan the same way.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.engine.CameraEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewScanGPSActivityTest {

    /** The camera's part: its engine hands CameraView a 640x480 JPEG, as after takePicture. */
    static void cameraTakes(CameraView camera) throws Exception {
        // The constructor is reached through getDeclaredConstructor and setAccessible, so its
        // access level does not matter.
        Constructor<PictureResult.Stub> stub = PictureResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        PictureResult.Stub picture = stub.newInstance();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640x480 bitmap compressed to JPEG at quality 80 gives real JPEG bytes for the
        // app to handle and upload.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        picture.data = jpeg.toByteArray();
        // The field name must match the library's private field, or getDeclaredField throws
        // NoSuchFieldException.
        Field engine = CameraView.class.getDeclaredField("mCameraCallbacks");
        engine.setAccessible(true);
        ((CameraEngine.Callback) engine.get(camera)).dispatchOnPictureTaken(picture);
    }

    /** From the employee's home: a GPS scan with a picture at latitude, longitude, sent. */
    public static void scan(Phone phone, double latitude, double longitude) throws Exception {
        phone.tap("fab_scan").next();
        assertTrue(phone.next() instanceof CamerakitActivity);
        phone.tap("Take photo");
        cameraTakes((CameraView) phone.find("camera"));
        // Once the picture is handled, the app must be on NewScanGPSActivity before a location is
        // given.
        phone.waitNet();
        assertTrue(phone.activity() instanceof NewScanGPSActivity);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the GPS provider's listeners. The send button is
        // tapped only after the network settles.
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        phone.waitNet();
        phone.type("edit_note", "Site visit").tap("btn_send_scan");
        assertTrue(phone.texts().contains("Your scan has been sent"));
        phone.tap("Ok");
    }

    @Test
    public void aGpsScanWithItsPictureReachesTheServerAndIsConfirmed() throws Exception {
        AdminSocket admin = new AdminSocket();
        Phone phone = admin.signIn("EMP004", 4);
        assertEquals(View.VISIBLE, phone.find("fab_scan").getVisibility());
        // The row count is taken before the scan, so the last row afterwards must be the new one.
        int before = Store.list("attlog").length();
        scan(phone, -6.9147, 107.6098);
        assertTrue(phone.activity() instanceof MainEmployeeActivity);

        JSONArray attlog = Store.list("attlog");
        JSONObject row = attlog.getJSONObject(attlog.length() - 1);
        assertTrue(attlog.length() > before);
        // The stored row is joined into one string. pin 4 matches EMP004's id and the coordinates
        // come back as they were simulated.
        assertEquals("4|9|-6.9147|107.6098|Site visit", row.getString("pin") + "|" + row.getInt("verify_type") + "|" + row.getString("latitude")
                + "|" + row.getString("longitude") + "|" + row.getString("note"));
        // The photo field names an upload that the server received with non-empty bytes.
        assertTrue(Store.uploads.get(row.getString("photo")).length > 0);
        assertTrue(MainEmployeeActivityTest.notifications(phone).contains("Scan succeeded"));
        admin.close();
    }
}
