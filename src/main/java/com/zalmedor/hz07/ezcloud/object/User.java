/*
 * Holds one admin account as parsed by Gson and is read only through its getters.
 */
package com.zalmedor.hz07.ezcloud.object;

/**
 * An admin account from user/list, filled by Gson. pembagian1..3 and user_device hold JSON array
 * text.
 */
public class User {
    /**
     * The number fields are boxed, so a key missing from the JSON leaves null rather than 0;
     * callers unboxing getUser_id, getStatus or getOnline must check for null first.
     */
    private Integer user_id;
    private String name;
    private String email;
    private Integer status;
    private Integer online;
    private String pembagian1;
    private String pembagian2;
    private String pembagian3;
    private String user_device;

    public Integer getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getOnline() {
        return online;
    }

    public String getPembagian1() {
        return pembagian1;
    }

    public String getPembagian2() {
        return pembagian2;
    }

    public String getPembagian3() {
        return pembagian3;
    }

    public String getUser_device() {
        return user_device;
    }
}
