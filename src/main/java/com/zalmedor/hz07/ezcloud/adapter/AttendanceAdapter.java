/*
 * Shows attendance scan records as cards inflated from list_attendance. onBindViewHolder passes
 * the record at each position, together with the listener and the adapter's context, to
 * MyViewHolder.bind. bind writes the PIN, date, name, status and device texts, picks an icon by
 * verify type and loads the employee photo with Ion. For GPS scans only, it makes the card open a
 * detail screen. The holder keeps the context it receives in bind, and its image loaders read that
 * copy.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.AttendanceDetailActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Attendance;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Gets its records, listener and context only through the constructor; getItemCount and
 * onBindViewHolder read the list as it is at call time.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.MyViewHolder> {
    private List<Attendance> mDataset;

    private Context context;
    /**
     * Fixed at construction and handed to every bind call.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendance item);
    }

    /**
     * As a static class it holds no reference to the adapter, so everything it needs, including
     * the Context, arrives through bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        public ViewGroup transitionsContainer;
        public CardView mCardView;
        public View dialog_detail;
        public TextView scan_pin,
                scan_date,
                scan_name,
                scan_status,
                scan_device;
        public ImageView ic_verify_type,img_employee;
        public MaterialRippleLayout ripple;
        /**
         * Assigned by bind. loadImageFromStorage, loadImageFromUrl and loadImageFromUrlFull all
         * read it, so they must only run after bind has set it.
         */
        public Context context;


        public MyViewHolder(View v) {
            super(v);


            mCardView = (CardView) v.findViewById(R.id.scan_card_view);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.ripple);
            scan_pin = (TextView) v.findViewById(R.id.scan_pin);
            scan_date = (TextView) v.findViewById(R.id.scan_date);
            scan_name = (TextView) v.findViewById(R.id.scan_name);
            scan_status = (TextView) v.findViewById(R.id.scan_status);
            scan_device = (TextView) v.findViewById(R.id.scan_device);
            ic_verify_type = (ImageView) v.findViewById(R.id.ic_verify_type);
            img_employee = (ImageView) v.findViewById(R.id.img_employee);
        }


        public void bind(final Attendance item, final OnItemClickListener listener,
                         final Context context) {

            this.context=context;

            scan_pin.setText("PIN : " + item.getEmp_pin());
            // The date text is the scan_date string resource followed by UtilHelper.getDateTime
            // applied to the record's date_time.
            scan_date.setText(context.getString(R.string.scan_date) + " " + UtilHelper.getDateTime(item.getDate_time()));
            // A null full name shows "No Name" after it passes through capitalizeString.
            if (item.getFull_name() != null) {
                scan_name.setText(item.getFull_name());
            }
            else {
                scan_name.setText(UtilHelper.capitalizeString("No Name"));
            }

            // The status text comes from UtilHelper.getLogType applied to the record's log_type.
            scan_status.setText("Status : "+UtilHelper.getLogType(item.getLog_type()));
            scan_device.setText(context.getString(R.string.device_name) + " : " + item.getDevice_name());
            // Values other than 1, 2, 3, 4 and 9 show no icon.
            switch (item.getVerify_type()) {
                case 1:
                    ic_verify_type.setImageResource(R.drawable.ic_fingerprint);
                    break;
                case 2:
                    // PIN = 2
                    ic_verify_type.setImageResource(R.drawable.ic_pass);
                    break;
                case 3:
                    // Card = 3
                    ic_verify_type.setImageResource(R.drawable.ic_card);
                    break;
                case 4:
                    // Face = 4
                    ic_verify_type.setImageResource(R.drawable.ic_face);
                    break;
                case 9:
                    // GPS  = 9
                    ic_verify_type.setImageResource(R.drawable.ic_gps);
                    // For a GPS scan, this overwrites the device text set above, so the record's
                    // device name is not shown.
                    scan_device.setText(context.getString(R.string.device_name)+" : Scan GPS");
                    break;
                default:
                    // Clearing the drawable stops a recycled holder from keeping the icon of the
                    // row it showed before.
                    ic_verify_type.setImageDrawable(null);
                    break;
            }

            // Uses the record's photo_150 value as the complete URL. default_image shows while the
            // photo loads, and ic_mesin shows if loading fails.
            loadImageFromUrlFull(item.getPhoto_150(), img_employee);

            /*
            1  : fingerprint
            2  : password/PIN
            3  : card
            4  : face
            9  : GPS
             */
            if (item.getVerify_type() == 9) {
                // A handler is set here for GPS scans (type 9) alone; other rows clear it. It opens
                // AttendanceDetailActivity with the whole item under the "data" extra, so
                // Attendance has to be Parcelable or Serializable for putExtra to accept it.
                ripple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context.getApplicationContext(), AttendanceDetailActivity.class);
                        intent.putExtra("data", item);
                        context.startActivity(intent);
                    }
                });
            } else {
                // A recycled row must not keep a GPS row's handler.
                ripple.setOnClickListener(null);
            }

        }

        //to load image from internal storage
        void loadImageFromStorage(String path, ImageView image, String imageName) {
            // Reads imageName inside directory path. A missing file shows the person icon instead.
            try {
                // Only FileNotFoundException is caught. If the file exists but cannot be decoded,
                // decodeStream returns null and the view is left with no bitmap.
                File file = new File(path, imageName);
                FileInputStream fis = new FileInputStream(file);
                try {
                    image.setImageBitmap(BitmapFactory.decodeStream(fis));
                } finally {
                    try {
                        // Runs in finally so the stream is closed even if decoding throws, and a
                        // failure to close is ignored.
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                // Falls back to the person icon. It reads the holder's context, so bind must
                // already have run.
                image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
                e.printStackTrace();
            }
        }

        void loadImageFromUrl(String imageName, ImageView image) {
            // Builds the URL from UtilHelper.getUrlImage() plus "attlog/150_" plus the name. For
            // example, name "a.jpg" gives base + "attlog/150_a.jpg".
            Ion.with(context)
                    .load(UtilHelper.getUrlImage() + "attlog/150_" + imageName)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.ic_mesin)
                    .intoImageView(image);
        }

        void loadImageFromUrlFull(String photo_uri, ImageView image) {
            // Unlike loadImageFromUrl, this uses photo_uri exactly as given, with no base or
            // prefix added, and shows the same placeholder and error images.
            Ion.with(context)
                    .load(photo_uri)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.ic_mesin)
                    .intoImageView(image);
        }
    }

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show up in
     * getItemCount and binding.
     */
    public AttendanceAdapter(List<Attendance> myDataset, OnItemClickListener listener, Context context) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AttendanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_attendance, parent, false);
        AttendanceAdapter.MyViewHolder vh = new AttendanceAdapter.MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AttendanceAdapter.MyViewHolder vh, int position) {
        // Each bind passes the adapter's context, which replaces the one the holder stored on its
        // previous bind.
        vh.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
