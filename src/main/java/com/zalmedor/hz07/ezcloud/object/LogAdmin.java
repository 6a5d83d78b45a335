package com.zalmedor.hz07.ezcloud.object;

/**
 * One line of the admin's local activity log. It goes to and from JSON with Gson, so the fields
 * are named as the JSON keys.
 */
public class LogAdmin {
    private String type;
    private String admin_name;
    private String action;
    private String datetime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
