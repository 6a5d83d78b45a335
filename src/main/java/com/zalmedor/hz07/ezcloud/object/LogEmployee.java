package com.zalmedor.hz07.ezcloud.object;

/**
 * One line of an employee's own activity log, built from an ess/log_socket row. id_image picks
 * the row's icon and stays 0 when no icon is set.
 */
public class LogEmployee {
    private String id;
    private String message;
    private String created_at;
    private int id_image;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getId_image() {
        return id_image;
    }

    public void setId_image(int id_image) {
        this.id_image = id_image;
    }
}
