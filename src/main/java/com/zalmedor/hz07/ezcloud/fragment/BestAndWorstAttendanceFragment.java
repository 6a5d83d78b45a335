/*
 * Shows a list of employee attendance records for the month before the current date, fetched from
 * the server for the category the spinner holds. onCreateView builds the views and spinner in
 * initialize, then calls generateList once. Each later spinner selection calls generateList again
 * with the last stored division filters. generateList posts the encoded account, user, category
 * and filter values to one of two endpoints, and its callback parses the reply into
 * listBestAndWorst, the list the recycler's adapter was given. A request counter makes a callback
 * return early unless it belongs to the newest request, so overlapping selections cannot mix their
 * results.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.BestAndWorstAttAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.BestAndWorstAtt;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestAndWorstAttendanceFragment extends Fragment{
    /**
     * Decoded strings read from the CompanyDetails preferences; generateList parses dataCompany
     * and dataUser to build each request.
     */
    private String dataUser,dataCompany,dataSetting,dataPembagian1, dataPembagian2, dataPembagian3;
    private Integer account_id;
    /**
     * Handed to the adapter once in initialize; generateList clears and refills this same instance
     * before calling notifyDataSetChanged, so the field should keep pointing at the object the
     * adapter received.
     */
    private List<BestAndWorstAtt> listBestAndWorst=new ArrayList<>();
    private TextView title_performance;
    private NiceSpinner category_spinner;
    private RecyclerView att_recycler;
    private BestAndWorstAttAdapter adapter;
    private FrameLayout layout_loading,layout_no_data;
    /**
     * Last division filters passed to generateList, reused when the spinner changes;
     * temp_index_jenis holds the spinner's zero-based index as a string, starting at "1" before
     * any selection.
     */
    private String temp_pembagian1="",temp_pembagian2="",temp_pembagian3="",temp_index_jenis="1";
    /**
     * Incremented once per request; each callback compares its captured copy with this field and
     * drops the reply if a newer request has started since.
     */
    private int requestSeq=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_best_and_worst_attendance, container, false);

        // initialize must run first, because generateList reads layout_loading, adapter and
        // category_spinner, which are null until it does.
        initialize(rootView);
        generateList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
        return rootView;
    }

    private void initialize(View rootView){
        // Each stored value is passed through UtilHelper.decodeData; the second argument of
        // getString is used only when the key is absent.
        SharedPreferences cd = getActivity().getSharedPreferences("CompanyDetails", 0);
        dataCompany = UtilHelper.decodeData(cd.getString("company","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(cd.getString("user","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(cd.getString("setting","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(cd.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(cd.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(cd.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        title_performance=rootView.findViewById(R.id.title_performance);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTimeFormatter date = DateTimeFormat.forPattern("MMMM yyyy");
        // UtilHelper.getDate is parsed with the yyyy-MM-dd pattern and moved back one month, e.g.
        // the fifteenth of March becomes the fifteenth of February, so the title shows February
        // and its year under the MMMM yyyy pattern.
        DateTime date_min_one = dtf.parseDateTime(UtilHelper.getDate());
        date_min_one=date_min_one.minusMonths(1);
        if(isAdded()) {
            title_performance.setText(getActivity().getString(R.string.performance_for) + " " + date_min_one.toString(date));
        }
        att_recycler=rootView.findViewById(R.id.att_recycler);
        layout_loading=rootView.findViewById(R.id.layout_loading);
        layout_no_data=rootView.findViewById(R.id.layout_no_data);
        category_spinner=rootView.findViewById(R.id.attendance_spinner);
        category_spinner.setTextColor(Color.BLACK);
        category_spinner.setLinkTextColor(Color.BLACK);
        // Eleven entries: positions 0 to 8 are attendance rankings labelled with the previous
        // month, and positions 9 and 10 are the contract entries that generateList sends to a
        // separate endpoint.
        List<String> attendances = new LinkedList<>(Arrays.asList(getActivity().getString(R.string.karyawan_terdisiplin)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.karyawan_mangkir)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.mengajukan_izin_terbanyak)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.terlambat_terbanyak)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.durasi_terlambat_terlama)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.pulang_cepta_terbanyak)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.durasi_pulang_cepat_terlama)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.istirahat_lebih_terbanyak)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.durasi_istirahat_lebih_terlama)+" "+getActivity().getString(R.string.on)+" "+date_min_one.toString(date),
                getActivity().getString(R.string.will_expire),
                getActivity().getString(R.string.expire)));
        category_spinner.attachDataSource(attendances);
        category_spinner.setPadding(10,10,10,10);
        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the new zero-based index and reruns the query with the stored filters;
                // generateList reads the category from the spinner itself, not from this field.
                temp_index_jenis=i+"";
                generateList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        att_recycler.setHasFixedSize(true);
        // The grid lays items out two per row and is the manager attached below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),2);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        att_recycler.setLayoutManager(gridLayoutManager);

        // The adapter receives the shared list and the index string as it is now, "1"; later
        // selections change temp_index_jenis but not this argument, and each item gets its
        // category through setIndex_jenis in the callbacks instead.
        adapter=new BestAndWorstAttAdapter(listBestAndWorst,null,getActivity(),temp_index_jenis);
        att_recycler.setAdapter(adapter);
    }

    /**
     * Clears the shown list, sends one request for the current spinner category and the given
     * division filters, and refills the list from the reply. It does nothing when the fragment is
     * not attached. The filters are stored first so spinner changes and the retry dialog reuse
     * them.
     */
    public void generateList(final String pembagian1,final String pembagian2,final String pembagian3){
        if(isAdded()) {
            layout_loading.setVisibility(View.VISIBLE);
            // The list is emptied up front and the adapter is notified right away. Only the
            // reply to the latest request fills it.
            listBestAndWorst.clear();
            adapter.notifyDataSetChanged();
            // Capturing seq after the increment ties this request's callback to it; e.g. if
            // requests 3 and 4 overlap, only the reply with seq 4 equals requestSeq and gets
            // applied.
            final int seq = ++requestSeq;
            temp_pembagian1 = pembagian1;
            temp_pembagian2 = pembagian2;
            temp_pembagian3 = pembagian3;
            JSONObject data = new JSONObject();
            // If dataCompany or dataUser is not valid JSON, or lacks account_id or user_id, the
            // exception is printed and the request still goes out with whatever fields were put
            // before the failure.
            try {
                JSONObject dataCompanyObject = new JSONObject(dataCompany);
                JSONObject dataUserObject = new JSONObject(dataUser);
                account_id = dataCompanyObject.getInt("account_id");
                data.put("account_id", account_id + "");
                data.put("user_id", dataUserObject.getString("user_id"));
                // The server category is one-based: spinner index 0 is sent as "1" and index 10 as
                // "11".
                data.put("category", category_spinner.getSelectedIndex()+1+"");
                data.put("pembagian_1", pembagian1);
                data.put("pembagian_2", pembagian2);
                data.put("pembagian_3", pembagian3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Indexes 9 and 10 are the two contract entries at the end of the spinner list; both
            // use the rekap_contract endpoint and differ only in which array of the reply is read.
            if(category_spinner.getSelectedIndex()==9 || category_spinner.getSelectedIndex()==10) {
                // The request body is the JSON text passed through UtilHelper.encodeData, and
                // onCompleted receives either the reply string or the exception.
                Ion.with(getActivity())
                        .load(UtilHelper.getUrl_server() + "rekap_contract")
                        .setTimeout(0)
                        .setStringBody(UtilHelper.encodeData(data.toString()))
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // Stale replies return here before touching any view, leaving the
                                // loading overlay for the newer request's callback to hide.
                                if (seq != requestSeq) return;
                                if (e == null) {
                                    Log.i("Hasil", "Result Best : " + result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        JSONArray jsonArray;
                                        // Index 9 reads data.will_expire and index 10 reads
                                        // data.expire; a reply lacking the chosen array throws
                                        // JSONException and shows the no-data view.
                                        if(category_spinner.getSelectedIndex()==9) {
                                            jsonArray = jsonObject.getJSONObject("data").getJSONArray("will_expire");
                                        }else{
                                            jsonArray = jsonObject.getJSONObject("data").getJSONArray("expire");
                                        }
                                        // An empty array shows the no-data view; the list was
                                        // already cleared when the request started, so nothing
                                        // from an earlier category remains.
                                        if (jsonArray.length() == 0) {
                                            layout_no_data.setVisibility(View.VISIBLE);
                                        } else {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                // Each element is mapped by Gson onto
                                                // BestAndWorstAtt and tagged with the one-based
                                                // category, the same value sent as category in the
                                                // request.
                                                BestAndWorstAtt data = gson.fromJson(jsonArray.getJSONObject(i).toString(), BestAndWorstAtt.class);
                                                data.setIndex_jenis(String.valueOf(category_spinner.getSelectedIndex()+1));
                                                listBestAndWorst.add(data);
                                            }
                                            layout_no_data.setVisibility(View.GONE);
                                        }

                                    } catch (JSONException e1) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // On a network failure the dialog is shown only while
                                    // attached; pressing Ok reruns generateList with this
                                    // request's filters, which takes a new sequence number.
                                    if (isAdded()) {
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.connection_time_out)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        generateList(pembagian1, pembagian2, pembagian3);
                                                    }
                                                })
                                                .show();
                                    }
                                    e.printStackTrace();
                                }
                                // Runs after success, parse failure and network failure alike,
                                // hiding the overlay and redrawing from the list as it now stands.
                                layout_loading.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        });
            }else{
                Ion.with(getActivity())
                        .load(UtilHelper.getUrl_server() + "rekap_best_and_worst_attendance")
                        .setTimeout(0)
                        .setStringBody(UtilHelper.encodeData(data.toString()))
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // Same stale-reply check as the contract branch, against the
                                // sequence number captured for this request.
                                if (seq != requestSeq) return;
                                if (e == null) {
                                    Log.i("Hasil", "Result Best : " + result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Categories 1 to 9 reply with data as an array directly,
                                        // not as an object holding named arrays.
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        if (jsonArray.length() == 0) {
                                            layout_no_data.setVisibility(View.VISIBLE);
                                        } else {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                BestAndWorstAtt data = gson.fromJson(jsonArray.getJSONObject(i).toString(), BestAndWorstAtt.class);
                                                data.setIndex_jenis(String.valueOf(category_spinner.getSelectedIndex()+1));
                                                listBestAndWorst.add(data);
                                            }
                                            layout_no_data.setVisibility(View.GONE);
                                        }

                                    } catch (JSONException e1) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // As in the contract branch, Ok on this dialog repeats the
                                    // request with the same three filters.
                                    if (isAdded()) {
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.connection_time_out)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        generateList(pembagian1, pembagian2, pembagian3);
                                                    }
                                                })
                                                .show();
                                    }
                                    e.printStackTrace();
                                }
                                // Hides the overlay on every outcome that passed the sequence
                                // check, then redraws the list.
                                layout_loading.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        }
    }
}
