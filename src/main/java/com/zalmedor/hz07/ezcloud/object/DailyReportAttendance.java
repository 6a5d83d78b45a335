/*
 * Holds one employee's row of a daily attendance report as Serializable String fields with plain
 * accessors. Every value is text, identifiers included, so this emp_id cannot be compared with the
 * Integer emp_id of the other records without parsing.
 */
package com.zalmedor.hz07.ezcloud.object;

import java.io.Serializable;

public class DailyReportAttendance implements Serializable {

    private String emp_id;
    private String pegawai_id;
    private String full_name;
    /**
     * jk_in, jk_out, scan_in and scan_out are independent Strings. Nothing checks their format or
     * that an in value comes before an out value, and a missing value is null.
     */
    private String jk_in;
    private String jk_out;
    private String scan_in;
    private String scan_out;
    private String emp_pin;

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getPegawai_id() {
        return pegawai_id;
    }

    public void setPegawai_id(String pegawai_id) {
        this.pegawai_id = pegawai_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getJk_in() {
        return jk_in;
    }

    public void setJk_in(String jk_in) {
        this.jk_in = jk_in;
    }

    public String getJk_out() {
        return jk_out;
    }

    public void setJk_out(String jk_out) {
        this.jk_out = jk_out;
    }

    public String getScan_in() {
        return scan_in;
    }

    public void setScan_in(String scan_in) {
        this.scan_in = scan_in;
    }

    public String getScan_out() {
        return scan_out;
    }

    public void setScan_out(String scan_out) {
        this.scan_out = scan_out;
    }
}
