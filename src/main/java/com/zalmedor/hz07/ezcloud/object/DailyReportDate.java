package com.zalmedor.hz07.ezcloud.object;

import org.json.JSONArray;

/**
 * A day of the daily report (title is its "yyyy-MM-dd" date) with each employee's scan
 * (EmployeeScan rows).
 */
public class DailyReportDate {
    private String title;
    private JSONArray listPegawaiScan;

    public String getTitle() {
        return title;
    }

    public JSONArray getListPegawaiScan() {
        return listPegawaiScan;
    }
}
