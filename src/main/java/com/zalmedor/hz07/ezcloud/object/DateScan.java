package com.zalmedor.hz07.ezcloud.object;

/**
 * One day's scan result of an employee, filled by Gson. present, late and absent are 1 when set.
 */
public class DateScan {
    private String date;
    private int present;
    private int late;
    private int absent;
    private String late_mnt;

    public String getDate() {
        return date;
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
