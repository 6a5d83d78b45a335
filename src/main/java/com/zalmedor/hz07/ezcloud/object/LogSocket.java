/*
 * Holds one log record as a Serializable bean of Strings plus one Integer account_id, each with a
 * plain getter and setter and no logic. Values are stored exactly as given with no validation, so
 * unset values read as null.
 */
package com.zalmedor.hz07.ezcloud.object;

import java.io.Serializable;

public class LogSocket implements Serializable {
    private Integer account_id;
    private String trans_id;
    /**
     * from/from_id and to/to_id are independent pairs. Setting one member of a pair leaves the
     * other untouched, so each member has to be set on its own.
     */
    private String from;
    private String from_id;
    private String to;
    private String to_id;
    private String cmd_type;
    /**
     * data and respon are opaque Strings. Any structured payload must be encoded into text before
     * it is stored and parsed again after it is read.
     */
    private String data;
    private String respon;
    /**
     * created_at is kept as unparsed text, so ordering entries by time needs parsing in the
     * caller.
     */
    private String created_at;

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getCmd_type() {
        return cmd_type;
    }

    public void setCmd_type(String cmd_type) {
        this.cmd_type = cmd_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRespon() {
        return respon;
    }

    public void setRespon(String respon) {
        this.respon = respon;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
