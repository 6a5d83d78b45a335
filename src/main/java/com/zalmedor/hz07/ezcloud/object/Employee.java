/*
 * Models one employee as a Serializable bean of boxed Integers and Strings, with a getter and a
 * setter for each field. Unlike the other record classes, a few setters normalise their input:
 * setFace, setFinger and setCard turn null into 0, and setFull_name and setAlias turn an empty
 * string into "No Name". Several Integer fields start at 0 instead of null, while the rest,
 * including every String, start as null.
 */
package com.zalmedor.hz07.ezcloud.object;

import java.io.Serializable;

public class Employee implements Serializable {
    /**
     * account_id, emp_id, pegawai_id, status_apk, gender and employement_status start at 0. Their
     * setters store whatever they receive, though, so passing null makes the getter return null
     * from then on.
     */
    private Integer account_id = 0;
    private Integer emp_id = 0;
    private Integer pegawai_id = 0;
    /**
     * The pembagian ids have no initialiser, so a fresh Employee returns null for them while
     * account_id returns 0. Code that reads them must check for null.
     */
    private Integer pembagian1_id;
    private Integer pembagian2_id;
    private Integer pembagian3_id;
    private Integer status_apk = 0;
    private Integer gender = 0;
    private Integer employement_status = 0;
    /**
     * finger, card and face start at 0, and their setters map null back to 0, so these three
     * getters never return null.
     */
    private Integer finger = 0;
    private Integer card = 0;
    private Integer face = 0;
    private String emp_pin;
    private String nip;
    private String full_name;
    private String alias;
    private String scan_gps;
    /**
     * emp_id_apk is a String separate from the Integer emp_id, and no setter keeps the two in
     * step.
     */
    private String emp_id_apk;
    private String birth_date;
    /**
     * birth_date, start_working, created_at and updated_at are raw text; no date parsing or
     * ordering check happens here.
     */
    private String start_working;
    private String created_at;
    private String updated_at;
    private String photo;
    private String email;
    /**
     * The jatah_c amounts are Strings, so any arithmetic between them needs parsing first. Nothing
     * here keeps them consistent with one another.
     */
    private String jatah_c_jml;
    private String jatah_c_hak_jml;
    private String jatah_c_ambil_jml;
    private String jatah_c_utang_jml;
    private String pembagian1_nama;
    private String pembagian2_nama;
    private String pembagian3_nama;
    private String android_id;

    private String password;
    private String device_privilege;

    public String getScan_gps() {
        return scan_gps;
    }

    public void setScan_gps(String scan_gps) {
        this.scan_gps = scan_gps;
    }

    public Integer getFace() {
        return face;
    }

    public void setFace(Integer face) {
        // A null argument stores 0 rather than null. For example, setFace(null) followed by
        // getFace() gives 0, and setFace(2) gives 2.
        if (face != null) this.face = face;
        else this.face = 0;
    }

    public Integer getFinger() {
        return finger;
    }

    public void setFinger(Integer finger) {
        // This follows the same null-to-0 rule as setFace, so getFinger never returns null.
        if (finger != null) this.finger = finger;
        else this.finger = 0;
    }

    public Integer getCard() {
        return card;
    }

    public void setCard(Integer card) {
        // This follows the same null-to-0 rule, so the result of getCard can be unboxed without a
        // null check.
        if (card != null) this.card = card;
        else this.card = 0;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice_privilege() {
        return device_privilege;
    }

    public void setDevice_privilege(String device_privilege) {
        this.device_privilege = device_privilege;
    }

    public String getPembagian1_nama() {
        return pembagian1_nama;
    }

    public void setPembagian1_nama(String pembagian1_nama) {
        this.pembagian1_nama = pembagian1_nama;
    }

    public String getPembagian2_nama() {
        return pembagian2_nama;
    }

    public void setPembagian2_nama(String pembagian2_nama) {
        this.pembagian2_nama = pembagian2_nama;
    }

    public String getPembagian3_nama() {
        return pembagian3_nama;
    }

    public void setPembagian3_nama(String pembagian3_nama) {
        this.pembagian3_nama = pembagian3_nama;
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

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public Integer getStatus_apk() {
        return status_apk;
    }

    public void setStatus_apk(Integer status_apk) {
        this.status_apk = status_apk;
    }

    public Integer getEmployement_status() {
        return employement_status;
    }

    public void setEmployement_status(Integer employement_status) {
        this.employement_status = employement_status;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        // Only the exact empty string is replaced: setFull_name("") stores "No Name", but "  " is
        // kept as two spaces. The argument must be non-null, because equals is called on it and a
        // null would throw NullPointerException.
        if (full_name.equals("")) {
            this.full_name = "No Name";
        } else this.full_name = full_name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        // setAlias applies the same empty-to-"No Name" rule as setFull_name, but on its own, so
        // alias does not fall back to full_name. A null alias also throws NullPointerException.
        if (alias.equals("")) {
            this.alias = "No Name";
        } else this.alias = alias;
    }

    public String getEmp_id_apk() {
        return emp_id_apk;
    }

    public void setEmp_id_apk(String emp_id_apk) {
        this.emp_id_apk = emp_id_apk;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getStart_working() {
        return start_working;
    }

    public void setStart_working(String start_working) {
        this.start_working = start_working;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Integer getPegawai_id() {
        return pegawai_id;
    }

    public void setPegawai_id(Integer pegawai_id) {
        this.pegawai_id = pegawai_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJatah_c_jml() {
        return jatah_c_jml;
    }

    public void setJatah_c_jml(String jatah_c_jml) {
        this.jatah_c_jml = jatah_c_jml;
    }

    public String getJatah_c_hak_jml() {
        return jatah_c_hak_jml;
    }

    public void setJatah_c_hak_jml(String jatah_c_hak_jml) {
        this.jatah_c_hak_jml = jatah_c_hak_jml;
    }

    public String getJatah_c_ambil_jml() {
        return jatah_c_ambil_jml;
    }

    public void setJatah_c_ambil_jml(String jatah_c_ambil_jml) {
        this.jatah_c_ambil_jml = jatah_c_ambil_jml;
    }

    public String getJatah_c_utang_jml() {
        return jatah_c_utang_jml;
    }

    public void setJatah_c_utang_jml(String jatah_c_utang_jml) {
        this.jatah_c_utang_jml = jatah_c_utang_jml;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }
}
