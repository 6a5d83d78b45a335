package com.zalmedor.hz07.ezcloud.object;

/**
 * One employee's scan result on a day, filled by Gson. present, late and absent are 1 when set.
 */
public class EmployeeScan {
    private String emp_pin;
    private String full_name;
    private int present;
    private int late;
    private int absent;
    private String late_mnt;

    public String getEmp_pin() {
        return emp_pin;
    }

    public String getFull_name() {
        return full_name;
    }

    public int getPresent() {
        return present;
    }

    public int getLate() {
        return late;
    }

    public int getAbsent() {
        return absent;
    }

    public String getLate_mnt() {
        return late_mnt;
    }
}
