package com.zalmedor.hz07.ezcloud.object;

/**
 * A notification row: a LogSocket row plus the sender's full_name. The number setters store their
 * value as the text LogSocket holds.
 */
public class Notif extends LogSocket {
    private String full_name;

    public String getFull_name() {
        return full_name;
    }

    public void setFrom_id(Integer from_id) {
        setFrom_id(String.valueOf(from_id));
    }

    public void setRespon(int respon) {
        setRespon(String.valueOf(respon));
    }
}
