package com.zalmedor.hz07.ezcloud.object;

import org.json.JSONArray;

/**
 * An employee of the daily report with the scans of each day (DateScan rows).
 */
public class DailyReportEmp {
    private String emp_pin;
    private String full_name;
    private JSONArray data_scan;

    public String getEmp_pin() {
        return emp_pin;
    }

    public String getFull_name() {
        return full_name;
    }

    public JSONArray getData_scan() {
        return data_scan;
    }
}
