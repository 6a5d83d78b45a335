/*
 * Holds one record of loosely typed values in private String fields, each exposed through a plain
 * getter and setter with no validation, conversion or side effects. The fields fall into an
 * employee block, a block of izin_ and related fields, looked-up name fields, a generic data
 * string and three parallel pembagian groups. Nothing in the class links one field to another, so
 * callers must fill related fields themselves, and every field reads null until its setter runs.
 */
package com.zalmedor.hz07.ezcloud.object;

/**
 * Declares no constructor, so only the implicit no-argument one exists and a new instance starts
 * with every field null; it has no equals or hashCode, so two instances holding the same values
 * still compare unequal through equals.
 */
public class Permit {
    /**
     * Ids are kept as Strings like every other field, so a value such as "007" keeps its leading
     * zeros and an empty or non-numeric id is accepted as given.
     */
    private String account_id;
    private String pegawai_id;
    private String emp_id;

    /**
     * These naming fields are independent: setting full_name leaves alias untouched, and either
     * may be null or empty.
     */
    private String full_name;
    private String alias;
    /**
     * Stored verbatim as a String; the class applies no format or length rule to it.
     */
    private String emp_pin;
    private String device_privilege;
    private String status_apk;
    private String nip;
    /**
     * These three _id fields sit beside pembagian1..3 and pembagian1_nama..pembagian3_nama further
     * down; no setter copies between the groups, so changing one id does not clear or refresh the
     * matching name.
     */
    private String pembagian1_id;
    private String pembagian2_id;
    private String pembagian3_id;
    private String emp_id_apk;
    private String employement_status;
    private String gender;
    /**
     * Date-like values are plain Strings with no parsing, so any format the caller supplies is
     * kept, and sorting them as Strings only follows time order when every value uses the same
     * fixed-width year-month-day layout.
     */
    private String birth_date;
    private String start_working;
    /**
     * created_at and updated_at are never set by the class itself; they change only through their
     * setters.
     */
    private String created_at;
    private String updated_at;


    private String izin_urutan;
    private String izin_tgl_pengajuan;
    private String izin_tgl;
    private String izin_jenis_id;
    private String izin_catatan;
    private String izin_status;
    /**
     * t1 and t2 are set separately, and no check keeps one before or after the other.
     */
    private String izin_tinggal_t1;
    private String izin_tinggal_t2;
    private String cuti_n_id;
    private String izin_ket_lain;
    private String izin_noscan_time;
    private String kat_izin_id;
    private String ket_status;

    /**
     * Name fields held beside izin_jenis_id and kat_izin_id; the class never derives one from the
     * other, so they can disagree if only the id is updated.
     */
    private String izin_jenis_name;
    private String kat_izin_nama;

    private String photo;

    /**
     * A free-form String with no structure imposed here; whatever the caller stores is returned
     * unchanged by getData.
     */
    private String data;

    private String trans_id;

    /**
     * Status-like values are free Strings rather than enums, so any spelling or case is accepted
     * and comparing them is left to callers.
     */
    private String calculate_status;

    private String approval_from;

    private String pembagian1;
    private String pembagian2;
    private String pembagian3;

    private String pembagian1_nama;
    private String pembagian2_nama;
    private String pembagian3_nama;

    /**
     * Returns null until setData has been called, and otherwise the same reference that was
     * stored.
     */
    public String getData() {
        return data;
    }

    /**
     * Accepts null or empty input without complaint; a later call simply overwrites the earlier
     * value.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getPegawai_id() {
        return pegawai_id;
    }

    public void setPegawai_id(String pegawai_id) {
        this.pegawai_id = pegawai_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getIzin_urutan() {
        return izin_urutan;
    }

    public void setIzin_urutan(String izin_urutan) {
        this.izin_urutan = izin_urutan;
    }

    public String getIzin_tgl_pengajuan() {
        return izin_tgl_pengajuan;
    }

    public void setIzin_tgl_pengajuan(String izin_tgl_pengajuan) {
        this.izin_tgl_pengajuan = izin_tgl_pengajuan;
    }

    public String getIzin_tgl() {
        return izin_tgl;
    }

    public void setIzin_tgl(String izin_tgl) {
        this.izin_tgl = izin_tgl;
    }

    public String getIzin_jenis_id() {
        return izin_jenis_id;
    }

    public void setIzin_jenis_id(String izin_jenis_id) {
        this.izin_jenis_id = izin_jenis_id;
    }

    public String getIzin_catatan() {
        return izin_catatan;
    }

    public void setIzin_catatan(String izin_catatan) {
        this.izin_catatan = izin_catatan;
    }

    public String getIzin_status() {
        return izin_status;
    }

    public void setIzin_status(String izin_status) {
        this.izin_status = izin_status;
    }

    public String getIzin_tinggal_t1() {
        return izin_tinggal_t1;
    }

    public void setIzin_tinggal_t1(String izin_tinggal_t1) {
        this.izin_tinggal_t1 = izin_tinggal_t1;
    }

    public String getIzin_tinggal_t2() {
        return izin_tinggal_t2;
    }

    public void setIzin_tinggal_t2(String izin_tinggal_t2) {
        this.izin_tinggal_t2 = izin_tinggal_t2;
    }

    public String getCuti_n_id() {
        return cuti_n_id;
    }

    public void setCuti_n_id(String cuti_n_id) {
        this.cuti_n_id = cuti_n_id;
    }

    public String getIzin_ket_lain() {
        return izin_ket_lain;
    }

    public void setIzin_ket_lain(String izin_ket_lain) {
        this.izin_ket_lain = izin_ket_lain;
    }

    public String getIzin_noscan_time() {
        return izin_noscan_time;
    }

    public void setIzin_noscan_time(String izin_noscan_time) {
        this.izin_noscan_time = izin_noscan_time;
    }

    public String getKat_izin_id() {
        return kat_izin_id;
    }

    public void setKat_izin_id(String kat_izin_id) {
        this.kat_izin_id = kat_izin_id;
    }

    public String getKet_status() {
        return ket_status;
    }

    public void setKet_status(String ket_status) {
        this.ket_status = ket_status;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getDevice_privilege() {
        return device_privilege;
    }

    public void setDevice_privilege(String device_privilege) {
        this.device_privilege = device_privilege;
    }

    public String getStatus_apk() {
        return status_apk;
    }

    public void setStatus_apk(String status_apk) {
        this.status_apk = status_apk;
    }

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public String getPembagian1_id() {
        return pembagian1_id;
    }

    public void setPembagian1_id(String pembagian1_id) {
        this.pembagian1_id = pembagian1_id;
    }

    public String getPembagian2_id() {
        return pembagian2_id;
    }

    public void setPembagian2_id(String pembagian2_id) {
        this.pembagian2_id = pembagian2_id;
    }

    public String getPembagian3_id() {
        return pembagian3_id;
    }

    public void setPembagian3_id(String pembagian3_id) {
        this.pembagian3_id = pembagian3_id;
    }

    public String getEmp_id_apk() {
        return emp_id_apk;
    }

    public void setEmp_id_apk(String emp_id_apk) {
        this.emp_id_apk = emp_id_apk;
    }

    public String getEmployement_status() {
        return employement_status;
    }

    public void setEmployement_status(String employement_status) {
        this.employement_status = employement_status;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getIzin_jenis_name() {
        return izin_jenis_name;
    }

    public void setIzin_jenis_name(String izin_jenis_name) {
        this.izin_jenis_name = izin_jenis_name;
    }

    public String getKat_izin_nama() {
        return kat_izin_nama;
    }

    public void setKat_izin_nama(String kat_izin_nama) {
        this.kat_izin_nama = kat_izin_nama;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getCalculate_status() {
        return calculate_status;
    }

    public void setCalculate_status(String calculate_status) {
        this.calculate_status = calculate_status;
    }

    public String getApproval_from() {
        return approval_from;
    }

    public void setApproval_from(String approval_from) {
        this.approval_from = approval_from;
    }

    /**
     * Returns pembagian1 alone, which is a separate field from pembagian1_id and pembagian1_nama
     * even though all three share a prefix.
     */
    public String getPembagian1() {
        return pembagian1;
    }

    public void setPembagian1(String pembagian1) {
        this.pembagian1 = pembagian1;
    }

    public String getPembagian2() {
        return pembagian2;
    }

    public void setPembagian2(String pembagian2) {
        this.pembagian2 = pembagian2;
    }

    public String getPembagian3() {
        return pembagian3;
    }

    public void setPembagian3(String pembagian3) {
        this.pembagian3 = pembagian3;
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

}
