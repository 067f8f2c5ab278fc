/*
 * Stores one feedback entry: who sent it, which shop it concerns, contact details, the text, a
 * timestamp, and a type code plus a jump target given as a jump_type code and jump_id. The TYPE_
 * and JUMP_TYPE_ constants name the codes the type and jump_type fields may carry, but the setters
 * accept any int without checking. Each field has one getter and one setter, and toString joins
 * all of them.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.Date;

public class Feedback implements Serializable {

    /**
     * Serialization reads this value to match stored Feedback objects to the class; a change makes
     * older serialized data unreadable.
     */
    private static final long serialVersionUID = 20110822L;

    private int id;
    private int type;
    private int user_id;
    private int shop_id;
    private String shop_name;
    private String address;
    private String contacter;
    private String contact;
    private String content;
    private Date time;

    private int jump_type;
    /**
     * jump_id is read alongside jump_type; with the default values both fields are 0, and
     * jump_type 0 equals JUMP_TYPE_NONE.
     */
    private int jump_id;

    /**
     * Type codes start at 2 and skip 4, so a new Feedback, whose type defaults to 0, matches none
     * of them until setType is called.
     */
    public final static int TYPE_WEB_SHOP = 2;
    public final static int TYPE_CLIENT_INTEREST = 3;
    public final static int TYPE_CLIENT_INTERAC_SEND = 5;
    public final static int TYPE_CLIENT_INTERAC_RECV = 6;
    public final static int TYPE_CLIENT_REPORT_ERROR = 7;

    /**
     * The jump codes run consecutively from 0 to 5, and JUMP_TYPE_NONE is the value a jump_type
     * left unset holds.
     */
    public final static int JUMP_TYPE_NONE = 0;
    public final static int JUMP_TYPE_ACT = 1;
    public final static int JUMP_TYPE_SHOP = 2;
    public final static int JUMP_TYPE_COUPON = 3;
    public final static int JUMP_TYPE_TYPE = 4;
    public final static int JUMP_TYPE_CHAIN = 5;

    @Override
    public String toString() {
        return "Feedback [id=" + id + ", type=" + type + ", user_id=" + user_id + ", shop_id=" + shop_id
                + ", shop_name=" + shop_name + ", address=" + address + ", contacter=" + contacter + ", contact="
                + contact + ", content=" + content + ", time=" + time + ", jump_type=" + jump_type + ", jump_id="
                + jump_id + "]";
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getAddress() {
        return address;
    }

    public String getContacter() {
        return contacter;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public Date getTime() {
        return time;
    }

    public int getJump_type() {
        return jump_type;
    }

    public int getJump_id() {
        return jump_id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setUser_id(final int user_id) {
        this.user_id = user_id;
    }

    public void setShop_id(final int shop_id) {
        this.shop_id = shop_id;
    }

    public void setShop_name(final String shop_name) {
        this.shop_name = shop_name;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setContacter(final String contacter) {
        this.contacter = contacter;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public void setJump_type(final int jump_type) {
        this.jump_type = jump_type;
    }

    public void setJump_id(final int jump_id) {
        this.jump_id = jump_id;
    }
}
