/*
 * Holds one row of a best-or-worst attendance listing as plain String fields with getters and
 * setters and no logic. Even values that look numeric, such as the pembagian ids and total, are
 * Strings. Sorting or summing them therefore needs explicit parsing, because a text comparison
 * puts "10" before "9".
 */
package com.zalmedor.hz07.ezcloud.object;

public class BestAndWorstAtt {

    private String emp_pin;
    private String full_name;
    private String pembagian1_id;
    private String pembagian2_id;
    private String pembagian3_id;
    private String start_working;
    /**
     * total is text, not a number. No conversion happens here, and an unset total reads as null.
     */
    private String total;
    private String photo;
    private String index_jenis;
    /**
     * start_working and end_working_contract are unparsed date text, and nothing checks that one
     * comes before the other.
     */
    private String end_working_contract;

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStart_working() {
        return start_working;
    }

    public void setStart_working(String start_working) {
        this.start_working = start_working;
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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getIndex_jenis() {
        return index_jenis;
    }

    public void setIndex_jenis(String index_jenis) {
        this.index_jenis = index_jenis;
    }

    public String getEnd_working_contract() {
        return end_working_contract;
    }

    public void setEnd_working_contract(String end_working_contract) {
        this.end_working_contract = end_working_contract;
    }
}
