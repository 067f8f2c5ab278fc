/*
 * Holds one activity record: identifiers, text, a start and end Date, a numeric status, counters
 * and a sequence value, with a getter and setter per field. Setters store values unchecked, so
 * status may hold any int, not only the three STATUS constants, and nothing here compares
 * start_time with end_time. The Date fields are stored and returned by reference, so a caller that
 * mutates a returned Date changes this object.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 活动
 */
public class Act implements Serializable {

    /**
     * Serialization checks this identifier on read; altering it breaks deserialization of Act
     * objects written earlier.
     */
    private static final long serialVersionUID = 6422505867467396446L;

    private int id;
    private int shop_id;
    private String name;
    private String description;
    private String url;
    private Date start_time;
    private Date end_time;
    /**
     * A new Act starts with status 0, which equals STATUS_EXPIRED, until setStatus assigns another
     * value.
     */
    private int status;
    private int chain_count;
    private String share_content;
    private int seq;
    private Date create_time;

    /**
     * The three status codes run from -1 for deleted through 0 for expired to 1 for normal; code
     * comparing status should use these constants instead of the raw numbers.
     */
    public static final int STATUS_DELETE = -1;
    public static final int STATUS_EXPIRED = 0;
    public static final int STATUS_NORMAL = 1;

    @Override
    public String toString() {
        // Dates are printed with Date.toString, and a null date prints as null.
        return "Act [id=" + id + ", shop_id=" + shop_id + ", name=" + name + ", description=" + description + ", url="
                + url + ", start_time=" + start_time + ", end_time=" + end_time + ", status=" + status
                + ", chain_count=" + chain_count + ", share_content=" + share_content + ", seq=" + seq
                + ", create_time=" + create_time + "]";
    }

    public int getId() {
        return id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public Date getStart_time() {
        return start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    public int getChain_count() {
        return chain_count;
    }

    public String getShare_content() {
        return share_content;
    }

    public int getSeq() {
        return seq;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setShop_id(final int shop_id) {
        this.shop_id = shop_id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setStart_time(final Date start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(final Date end_time) {
        this.end_time = end_time;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setChain_count(final int chain_count) {
        this.chain_count = chain_count;
    }

    public void setShare_content(final String share_content) {
        this.share_content = share_content;
    }

    public void setSeq(final int seq) {
        this.seq = seq;
    }

    public void setCreate_time(final Date create_time) {
        this.create_time = create_time;
    }
}
