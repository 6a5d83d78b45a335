package com.zalmedor.hz07.ezcloud.object;

/**
 * One month of the rekap report, filled by Gson. month runs 1..12; persentase stays null when the
 * server sends none.
 */
public class SummaryMonth {
    private int month;
    private int count;
    private int total;
    private Float persentase;

    public int getMonth() {
        return month;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public Float getPersentase() {
        return persentase;
    }
}
