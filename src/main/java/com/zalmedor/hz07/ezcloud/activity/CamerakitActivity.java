/*
 * Full-screen camera that takes one photo and returns it to the screen that opened it. CameraView
 * is bound to this activity's lifecycle, the buttons call the click handlers, and the picture
 * listener decodes the image into a shared static holder, sets result code 100 and closes.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.object.CameraPicture;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.size.SizeSelectors;

public class CamerakitActivity extends AppCompatActivity {
	CameraView camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camerakit);
		camera = findViewById(R.id.camera);
		// With a lifecycle owner set, CameraView opens and closes the camera along with the
		// activity.
		camera.setLifecycleOwner(this);
		camera.setPreviewStreamSize(SizeSelectors.smallest());
		camera.addCameraListener(new CameraListener() {

			@Override
			public void onPictureTaken(@NonNull PictureResult result) {
				super.onPictureTaken(result);
				Intent in = new Intent(getApplicationContext(), NewScanGPSActivity.class);
				// The bitmap goes through the static CameraPicture holder, not the intent; the
				// intent carries only "data_pic" = 0 back to the caller.
				CameraPicture.setDataGambar(BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length));
				in.putExtra("data_pic", 0);
				setResult(100, in);
				finish();
			}
		});
	}


	public void clickTakePhoto(View view) {
		camera.takePicture();
	}

	/**
	 * Toggles the camera: BACK becomes FRONT, and any other facing becomes BACK.
	 */
	public void clickSwitch(View view) {
		if (camera.getFacing() == Facing.BACK) {
			camera.setFacing(Facing.FRONT);
		} else {
			camera.setFacing(Facing.BACK);
		}
	}


}
