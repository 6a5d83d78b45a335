/*
 * Describes one device record as plain mutable fields, each with a getter and a setter, and no
 * logic, validation or defaulting. Unset fields read as null, so the boxed Integer fields need a
 * null check before unboxing.
 */
package com.zalmedor.hz07.ezcloud.object;

public class Device {

    private Integer account_id;
    private Integer timezone_id;
    private Integer showroom_id;
    private String cloud_id;
    /**
     * online and lock_device are Integers, not booleans, so any flag meaning depends on the values
     * the caller stores. No range is enforced.
     */
    private Integer online;
    private Integer lock_device;
    private String device_name;
    /**
     * lastactivity and created_at are unparsed text, so any freshness check must parse them in the
     * caller.
     */
    private String lastactivity;
    private String created_at;
    /**
     * timezone_id, timezone_name and timezone_code are set separately, and nothing keeps them
     * consistent with each other.
     */
    private String timezone_name;
    private String timezone_code;
    /**
     * Both server and port are Strings. Opening a connection needs port parsed into a number, and
     * a non-numeric port is accepted here without error.
     */
    private String server;
    private String port;

    public Integer getLock_device() {
        return lock_device;
    }

    public void setLock_device(Integer lock_device) {
        this.lock_device = lock_device;
    }

    public String getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(String cloud_id) {
        this.cloud_id = cloud_id;
    }

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public Integer getTimezone_id() {
        return timezone_id;
    }

    public void setTimezone_id(Integer timezone_id) {
        this.timezone_id = timezone_id;
    }

    public Integer getShowroom_id() {
        return showroom_id;
    }

    public void setShowroom_id(Integer showroom_id) {
        this.showroom_id = showroom_id;
    }

    public Integer getOnline() {
        return online;
    }

    public void setOnline(Integer online) {
        this.online = online;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getLastactivity() {
        return lastactivity;
    }

    public void setLastactivity(String lastactivity) {
        this.lastactivity = lastactivity;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTimezone_name() {
        return timezone_name;
    }

    public void setTimezone_name(String timezone_name) {
        this.timezone_name = timezone_name;
    }

    public String getTimezone_code() {
        return timezone_code;
    }

    public void setTimezone_code(String timezone_code) {
        this.timezone_code = timezone_code;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
