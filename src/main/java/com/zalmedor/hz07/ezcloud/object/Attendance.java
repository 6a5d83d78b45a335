/*
 * Carries one attendance log entry as a Serializable bean of boxed Integers and Strings, each with
 * a plain getter and setter. Nothing is validated or defaulted, so unset fields read as null.
 * Because every field is an Integer or a String, standard Java serialization handles the object
 * without extra work.
 */
package com.zalmedor.hz07.ezcloud.object;

import java.io.Serializable;

public class Attendance implements Serializable {
    private Integer account_id;
    private Integer emp_id;
    /**
     * The three pembagian ids are independent nullable Integers. The class sets no order or
     * dependency between them.
     */
    private Integer pembagian1_id;
    private Integer pembagian2_id;
    private Integer pembagian3_id;
    private String emp_pin;
    private String full_name;
    /**
     * log_type and verify_type are unconstrained Integers with no range check here, so readers
     * must accept null and unexpected values.
     */
    private Integer log_type;
    private Integer verify_type;
    private String cloud_id;
    /**
     * date_time and created_at are kept as raw text. Nothing parses or compares them, so ordering
     * and time-zone handling depend on the format the caller used.
     */
    private String date_time;
    /**
     * Coordinates are Strings rather than numbers, so they keep the exact text they were given.
     * Anyone who needs to compute with them must parse them first, and an empty or malformed value
     * is stored as is.
     */
    private String latitude;
    private String longitude;
    private String created_at;
    private String device_name;
    /**
     * photo, photo_ori and photo_150 are three separate Strings with no link between them, so
     * setting one does not change the others.
     */
    private String photo;
    private String photo_ori;
    private String photo_150;
    private String note;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public Integer getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(Integer emp_id) {
        this.emp_id = emp_id;
    }

    public Integer getLog_type() {
        return log_type;
    }

    public void setLog_type(Integer log_type) {
        this.log_type = log_type;
    }

    public Integer getVerify_type() {
        return verify_type;
    }

    public void setVerify_type(Integer verify_type) {
        this.verify_type = verify_type;
    }

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(String cloud_id) {
        this.cloud_id = cloud_id;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getPembagian1_id() {
        return pembagian1_id;
    }

    public void setPembagian1_id(Integer pembagian1_id) {
        this.pembagian1_id = pembagian1_id;
    }

    public Integer getPembagian2_id() {
        return pembagian2_id;
    }

    public void setPembagian2_id(Integer pembagian2_id) {
        this.pembagian2_id = pembagian2_id;
    }

    public Integer getPembagian3_id() {
        return pembagian3_id;
    }

    public void setPembagian3_id(Integer pembagian3_id) {
        this.pembagian3_id = pembagian3_id;
    }

    public String getPhoto_ori() {
        return photo_ori;
    }

    public void setPhoto_ori(String photo_ori) {
        this.photo_ori = photo_ori;
    }

    public String getPhoto_150() {
        return photo_150;
    }

    public void setPhoto_150(String photo_150) {
        this.photo_150 = photo_150;
    }
}
