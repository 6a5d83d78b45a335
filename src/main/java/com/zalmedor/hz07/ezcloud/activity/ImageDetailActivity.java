/*
 * Shows one photo in a zoomable PhotoView, chosen by the extras of the launching intent. An
 * Attendance under "data" is loaded from its full photo URL as given; otherwise an Employee under
 * "data_emp" is loaded from the image base URL plus "employee/ori_" and its photo name. Ion loads
 * each image asynchronously, with default_image shown while loading and on error; with neither
 * extra, nothing is loaded.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Attendance;
import com.zalmedor.hz07.ezcloud.object.Employee;
import com.github.chrisbanes.photoview.PhotoView;
import com.koushikdutta.ion.Ion;

public class ImageDetailActivity extends AppCompatActivity {

    PhotoView img_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        img_detail = findViewById(R.id.img_detail);

        // "data" is checked first, so it wins when both extras are present.
        if(getIntent().hasExtra("data")){
            Attendance attendance = (Attendance) getIntent().getSerializableExtra("data");
            loadImageFromUrlFull(attendance.getPhoto_ori(), img_detail);
        }else if(getIntent().hasExtra("data_emp")){
            Employee employee = (Employee) getIntent().getSerializableExtra("data_emp");
            loadImageFromUrlEmp(employee.getPhoto(), img_detail);
        }
    }

    /**
     * Builds the URL from the image base plus "attlog/ori_" and the photo name.
     */
    void loadImageFromUrl(String photo, PhotoView photoView){
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrlImage() + "attlog/ori_" +photo)
                .setTimeout(0)
                .withBitmap()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .intoImageView(photoView);
    }

    void loadImageFromUrlEmp(String photo, PhotoView photoView){
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrlImage() + "employee/ori_" +photo)
                .setTimeout(0)
                .withBitmap()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .intoImageView(photoView);
    }

    /**
     * Unlike the other two loaders, the given string is used as the whole URL, with no base or
     * prefix added.
     */
    void loadImageFromUrlFull(String url, ImageView imageView){
        Ion.with(getApplicationContext())
                .load(url)
                .setTimeout(0)
                .withBitmap()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .intoImageView(imageView);
    }

}
