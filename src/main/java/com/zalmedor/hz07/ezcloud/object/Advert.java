package com.zalmedor.hz07.ezcloud.object;

/**
 * An advert of the dashboard, filled by Gson from the remote config "setting" value.
 */
public class Advert {
    private String title;
    private String url_click;
    private String url_image;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public String getUrl_click() {
        return url_click;
    }

    public String getUrl_image() {
        return url_image;
    }

    public boolean isActive() {
        return active;
    }
}
