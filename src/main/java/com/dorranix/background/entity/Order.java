/*
 * Represents one coupon order with its owner, code, status, and the Dates it was got and used,
 * plus a validate_type number, each behind a getter and setter. The status constants run 1 to 3
 * and setters store values unchecked, so the class itself does not stop an order moving between
 * any statuses.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {

    /**
     * Changing this serialization id makes previously serialized Order objects fail to load.
     */
    private static final long serialVersionUID = 20110624L;

    private int id;
    private int coupon_id;
    private int user_id;
    private String code;
    /**
     * A freshly built Order has status 0, matching none of the constants 1 to 3, until setStatus
     * runs.
     */
    private int status;
    private Date get_time;
    /**
     * use_time stays null until setUse_time is called; toString then prints null for it.
     */
    private Date use_time;
    private int validate_type;

    public final static int STATUS_NOT_USE = 1;
    public final static int STATUS_HAS_USED = 2;
    public final static int STATUS_DELETED = 3;

    @Override
    public String toString() {
        return "Order [id=" + id + ", coupon_id=" + coupon_id + ", user_id=" + user_id + ", code=" + code + ", status="
                + status + ", get_time=" + get_time + ", use_time=" + use_time + ", validate_type=" + validate_type
                + "]";
    }

    public int getId() {
        return id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public Date getGet_time() {
        return get_time;
    }

    public Date getUse_time() {
        return use_time;
    }

    public int getValidate_type() {
        return validate_type;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setCoupon_id(final int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setUser_id(final int user_id) {
        this.user_id = user_id;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setGet_time(final Date get_time) {
        this.get_time = get_time;
    }

    public void setUse_time(final Date use_time) {
        this.use_time = use_time;
    }

    public void setValidate_type(final int validate_type) {
        this.validate_type = validate_type;
    }
}
