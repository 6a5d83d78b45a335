/*
 * Renders a ranked list of employees as cards inflated from list_performance. On each bind, the
 * holder reads three encoded division lists from the "CompanyDetails" shared preferences and
 * decodes them with UtilHelper.decodeData. It then shows the name, either the tenure since the
 * start date or the days left on a contract, up to three division names, the score with a unit
 * label chosen by index_jenis, and finally the photo. Every visibility, colour and icon change
 * made for one row is reset at the start of bind, so recycled holders do not carry state from an
 * earlier row.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.BestAndWorstAtt;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BestAndWorstAttAdapter extends RecyclerView.Adapter<BestAndWorstAttAdapter.MyViewHolder> {
    private List<BestAndWorstAtt> mDataset;

    private Context context;
    private final OnItemClickListener listener;
    /**
     * Set by the constructor and passed on to every bind call.
     */
    private String indexCategory;

    public interface OnItemClickListener {
        void onItemClick(BestAndWorstAtt item);
    }

    /**
     * Static, so it gets the Context through bind and keeps it in its own field for
     * loadImageFromUrl.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        public CardView mCardView;
        public TextView txt_nama,tgl_bergabung,txt_pembagian1, txt_pembagian2, txt_pembagian3, txt_skor,txt_jenis;
        public ImageView img_employee,img_tgl;
        public MaterialRippleLayout ripple;
        public Context context;
        public LinearLayout layout_skor;

        public MyViewHolder(View v) {
            super(v);


            txt_nama = (TextView) v.findViewById(R.id.txt_nama);
            tgl_bergabung = (TextView) v.findViewById(R.id.tgl_bergabung);
            txt_pembagian1 = (TextView) v.findViewById(R.id.txt_pembagian1);
            txt_pembagian2 = (TextView) v.findViewById(R.id.txt_pembagian2);
            txt_pembagian3 = (TextView) v.findViewById(R.id.txt_pembagian3);

            txt_skor = (TextView) v.findViewById(R.id.txt_skor);
            txt_jenis = (TextView) v.findViewById(R.id.txt_jenis);
            img_employee = (ImageView) v.findViewById(R.id.img_employee);
            img_tgl = (ImageView) v.findViewById(R.id.img_tgl);
            layout_skor = (LinearLayout) v.findViewById(R.id.layout_skor);
        }


        public void bind(final BestAndWorstAtt item, final OnItemClickListener listener,
                         final Context context,String indexCategory) {

            this.context = context;

            // The preferences are read again on every bind. A missing key falls back to the fixed
            // default string, which is decoded the same way as a stored value.
            SharedPreferences prefs = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
            String mPembagian1Data = UtilHelper.decodeData(prefs.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            String mPembagian2Data = UtilHelper.decodeData(prefs.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            String mPembagian3Data = UtilHelper.decodeData(prefs.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

            // full_name must not be null, because trim is called on it directly.
            txt_nama.setText(item.getFull_name().trim());
            // The grey colour and joining-date icon are reset first because the contract branch
            // below switches them to red and the contract icon. Without the reset, a recycled
            // holder would keep that look.
            tgl_bergabung.setTextColor(Color.GRAY);
            img_tgl.setImageResource(R.drawable.ic_tgl_bergabung);

            if (item.getStart_working() != null) {
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                String strStartWorking = item.getStart_working();

                // The value from UtilHelper.getDate must also be in yyyy-MM-dd form, since it goes
                // through the same formatter as the start date. An unparseable string throws here.
                DateTime dtStart = dtf.parseDateTime(UtilHelper.getDate());
                DateTime dt1 = dtf.parseDateTime(strStartWorking);

                // Counts whole months from the start date to today. 14 months shows "1 year 2
                // month", 12 shows "1 year", 5 shows "5 month", and 0 or a negative count shows
                // only the date.
                Integer monthsb = Months.monthsBetween(dt1, dtStart).getMonths();
                if (monthsb > 0) {
                    // The first branch needs both a non-zero year part and a non-zero month part.
                    // The second covers under a year. The else is reached only for exact multiples
                    // of 12.
                    if (monthsb/12!=0&&monthsb % 12 != 0) {
                        tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getStart_working()) + " (" + (monthsb / 12) + " " + context.getString(R.string.year) + " " + (monthsb % 12) + " " + context.getString(R.string.month).toLowerCase() + ")");
                    } else if (monthsb/12==0){
                        tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getStart_working()) + " (" + (monthsb % 12) + " " + context.getString(R.string.month).toLowerCase() + ")");

                    } else {
                        tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getStart_working()) + " (" + (monthsb / 12) + " " + context.getString(R.string.year) + ")");
                    }
                } else {
                    tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getStart_working()));
                }

                // When a contract end date exists, its text replaces the tenure text entirely. The
                // day count runs from today to the end date: 30 shows "( 30 days left )", while 0
                // or a past date shows only the end date. Either way the text turns red and uses
                // the contract icon.
                if (item.getEnd_working_contract() != null) {
                    DateTime dtEndC = dtf.parseDateTime(item.getEnd_working_contract());
                    Integer c = Days.daysBetween(dtStart, dtEndC).getDays();
                    if (c > 0) {
                        tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getEnd_working_contract()) + "( " + c + " " + context.getString(R.string.days) + " " + context.getString(R.string.left) + " )");
                    } else {
                        tgl_bergabung.setText(UtilHelper.getIndonesianDateString(item.getEnd_working_contract()));
                    }
                    tgl_bergabung.setTextColor(Color.RED);
                    img_tgl.setImageResource(R.drawable.ic_tgl_kontrak);
                }
            }else{
                // Without a start date the contract check is skipped as well, so an end date on
                // its own is never shown.
                tgl_bergabung.setText("-");
            }

            if (item.getTotal() != null) {
                // The total is shown as given; a null total clears the score text.
                txt_skor.setText(item.getTotal());
            } else {
                txt_skor.setText("");
            }

            // A null, "0" or empty division id hides the label. So does an empty name returned by
            // getPembagianName, which must not return null because isEmpty is called on the
            // result. VISIBLE is set first because a recycled holder may have been left GONE.
            if (item.getPembagian1_id() != null&&!item.getPembagian1_id().equals("0")&&!item.getPembagian1_id().isEmpty()) {
                txt_pembagian1.setVisibility(View.VISIBLE);
                String strPembagian = UtilHelper.getPembagianName(mPembagian1Data, "pembagian1", String.valueOf(item.getPembagian1_id()));
                if (strPembagian.isEmpty()) {
                    txt_pembagian1.setVisibility(View.GONE);
                } else {
                    txt_pembagian1.setText(strPembagian);
                }
            } else {
                txt_pembagian1.setVisibility(View.GONE);
            }
            // Same rules as the first division, but using the second decoded list and the
            // "pembagian2" key.
            if (item.getPembagian2_id() != null&&!item.getPembagian2_id().equals("0")&&!item.getPembagian2_id().isEmpty()) {
                txt_pembagian2.setVisibility(View.VISIBLE);
                String strPembagian = UtilHelper.getPembagianName(mPembagian2Data, "pembagian2", String.valueOf(item.getPembagian2_id()));
                if (strPembagian.isEmpty()) {
                    txt_pembagian2.setVisibility(View.GONE);
                } else {
                    txt_pembagian2.setText(strPembagian);
                }
            } else {
                txt_pembagian2.setVisibility(View.GONE);
            }
            // Same rules again, for the third decoded list and the "pembagian3" key.
            if (item.getPembagian3_id() != null&&!item.getPembagian3_id().equals("0")&&!item.getPembagian3_id().isEmpty()) {
                txt_pembagian3.setVisibility(View.VISIBLE);
                String strPembagian = UtilHelper.getPembagianName(mPembagian3Data, "pembagian3", String.valueOf(item.getPembagian3_id()));
                if (strPembagian.isEmpty()) {
                    txt_pembagian3.setVisibility(View.GONE);
                } else {
                    txt_pembagian3.setText(strPembagian);
                }
            } else {
                txt_pembagian3.setVisibility(View.GONE);
            }

            // Reset to visible on every bind, because index_jenis values "1", "10" and "11" hide
            // the score.
            layout_skor.setVisibility(View.VISIBLE);
            // index_jenis must not be null, since a switch on a null String throws
            // NullPointerException. "5", "7" and "9" all label the score in minutes, and "6" and
            // "8" both use the capitalised times string. Any unlisted value clears the label but
            // keeps the score visible.
            switch (item.getIndex_jenis()) {
                case "1":
                    txt_jenis.setText("");
                    layout_skor.setVisibility(View.GONE);
                    break;
                case "2":
                    txt_jenis.setText(context.getString(R.string.mangkir));
                    break;
                case "3":
                    txt_jenis.setText(context.getString(R.string.izin));
                    break;
                case "4":
                    txt_jenis.setText(context.getString(R.string.late));
                    break;
                case "5":
                    txt_jenis.setText(context.getString(R.string.minutes));
                    break;
                case "6":
                    txt_jenis.setText(UtilHelper.capitalizeString(context.getString(R.string.times)));
                    break;
                case "7":
                    txt_jenis.setText(context.getString(R.string.minutes));
                    break;
                case "8":
                    txt_jenis.setText(UtilHelper.capitalizeString(context.getString(R.string.times)));
                    break;
                case "9":
                    txt_jenis.setText(context.getString(R.string.minutes));
                    break;
                case "10":
                    txt_jenis.setText("");
                    layout_skor.setVisibility(View.GONE);
                    break;
                case "11":
                    txt_jenis.setText("");
                    layout_skor.setVisibility(View.GONE);
                    break;
                default:
                    txt_jenis.setText("");
                    break;
            }

            // The photo field is a file name, which loadImageFromUrl turns into a full URL.
            loadImageFromUrl(item.getPhoto(), img_employee);

        }


        void loadImageFromUrl(String imageName, ImageView image) {
            // For example, "x.jpg" loads base + "employee/150_x.jpg". default_image serves as both
            // the loading placeholder and the error image, so a failed load looks the same as a
            // load still in progress.
            Ion.with(context)
                    .load(UtilHelper.getUrlImage() + "employee/150_" + imageName)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .intoImageView(image);
        }
    }

    /**
     * The list is stored by reference; the index is kept only to pass to bind.
     */
    public BestAndWorstAttAdapter(List<BestAndWorstAtt> myDataset, OnItemClickListener listener, Context context,String index) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;
        this.indexCategory=index;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BestAndWorstAttAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_performance, parent, false);
        BestAndWorstAttAdapter.MyViewHolder vh = new BestAndWorstAttAdapter.MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BestAndWorstAttAdapter.MyViewHolder vh, int position) {
        // Passes the adapter's context and category to bind for every row, in that order after the
        // listener.
        vh.bind(mDataset.get(position), listener, context, indexCategory);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
