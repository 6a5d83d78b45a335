/*
 * Holds one approval record as plain mutable fields, each with a getter and a setter, and does no
 * validation, conversion or defaulting. Every field is a boxed Integer or a String, so a value
 * that was never set reads back as null. Timestamps such as created_at are kept as unparsed text,
 * in whatever format the caller supplies.
 */
package com.zalmedor.hz07.ezcloud.object;

public class Approval {

    private Integer account_id;
    private Integer emp_id;
    private Integer emp_approval_id;
    /**
     * finger and card are boxed Integers with no default, unlike Employee, whose setters map null
     * to 0. A caller must check them for null before unboxing.
     */
    private Integer finger;
    private Integer card;
    private String emp_pin;
    private String alias;
    /**
     * original_alias is stored separately from alias, and no setter ties the two together, so
     * changing alias leaves original_alias as it was.
     */
    private String original_alias;
    private String device_privilege;
    private String password;
    /**
     * package_data is stored as an opaque String and is never inspected or parsed here.
     */
    private String package_data;
    private String created_at;
    private String device_name;

    public Integer getAccount_id() {
        return account_id;
    }

    public Integer getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(Integer emp_id) {
        this.emp_id = emp_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public Integer getEmp_approval_id() {
        return emp_approval_id;
    }

    public void setEmp_approval_id(Integer emp_approval_id) {
        this.emp_approval_id = emp_approval_id;
    }

    public Integer getFinger() {
        return finger;
    }

    public void setFinger(Integer finger) {
        this.finger = finger;
    }

    public Integer getCard() {
        return card;
    }

    public void setCard(Integer card) {
        this.card = card;
    }

    public String getEmp_pin() {
        return emp_pin;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDevice_privilege() {
        return device_privilege;
    }

    public void setDevice_privilege(String device_privilege) {
        this.device_privilege = device_privilege;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPackage_data() {
        return package_data;
    }

    public void setPackage_data(String package_data) {
        this.package_data = package_data;
    }

    public String getOriginal_alias() {
        return original_alias;
    }

    public void setOriginal_alias(String original_alias) {
        this.original_alias = original_alias;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
