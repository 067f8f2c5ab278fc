/*
 * Describes one shop record as a flat bean: numeric ids for the shop, its area and its latest
 * coupon, descriptive text, integer longitude and latitude, numeric status and type, text fields
 * for figures such as acreage and capita, and two boolean flags. Every field has a getter and
 * setter that move the value across unchanged, so any range or format rule for these fields is not
 * applied here. toString lists all twenty-two fields in declaration order.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class Shop implements Serializable {

    /**
     * Serialization compares this id on read; a new value makes Shop objects serialized under the
     * old one unreadable.
     */
    private static final long serialVersionUID = 20110708L;

    private int id;
    private int area_id;
    /**
     * An int with default 0, so a new Shop reports latest coupon id 0 until setLatest_coupon_id is
     * called.
     */
    private int latest_coupon_id;
    private String name;
    private String description;
    private String mobile;
    private String address;
    private String business_time;
    private String bus_info;
    /**
     * Coordinates are ints, so setLongitude and setLatitude accept no fractional part; a caller
     * holding a decimal value has to convert it to an int first.
     */
    private int longitude;
    private int latitude;
    private int status;
    private int type;
    /**
     * acreage, capita and tags are held as free text, so nothing here parses them as numbers or
     * splits tags.
     */
    private String acreage;
    private String capita;
    private String tags;
    /**
     * Boolean fields default to false and follow the bean isX getter form, isCard and isValidated,
     * rather than getX.
     */
    private boolean card;
    private boolean validated;
    /**
     * validated_method is a separate string and is not tied to the validated flag: setting one
     * leaves the other as it was.
     */
    private String validated_method;
    private String buffet_time;
    private String buffet_dessert;
    /**
     * environ_count is a plain int with default 0; nothing here links it to any other field.
     */
    private int environ_count;

    @Override
    public String toString() {
        // Boolean fields print as true or false, and unset strings print as null.
        return "Shop [id=" + id + ", area_id=" + area_id + ", latest_coupon_id=" + latest_coupon_id + ", name=" + name
                + ", description=" + description + ", mobile=" + mobile + ", address=" + address + ", business_time="
                + business_time + ", bus_info=" + bus_info + ", longitude=" + longitude + ", latitude=" + latitude
                + ", status=" + status + ", type=" + type + ", acreage=" + acreage + ", capita=" + capita + ", tags="
                + tags + ", card=" + card + ", validated=" + validated + ", validated_method=" + validated_method
                + ", buffet_time=" + buffet_time + ", buffet_dessert=" + buffet_dessert + ", environ_count="
                + environ_count + "]";
    }

    public int getId() {
        return id;
    }

    public int getArea_id() {
        return area_id;
    }

    public int getLatest_coupon_id() {
        return latest_coupon_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getBusiness_time() {
        return business_time;
    }

    public String getBus_info() {
        return bus_info;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getAcreage() {
        return acreage;
    }

    public String getCapita() {
        return capita;
    }

    public String getTags() {
        return tags;
    }

    public boolean isCard() {
        return card;
    }

    public boolean isValidated() {
        return validated;
    }

    public String getValidated_method() {
        return validated_method;
    }

    public String getBuffet_time() {
        return buffet_time;
    }

    public String getBuffet_dessert() {
        return buffet_dessert;
    }

    public int getEnviron_count() {
        return environ_count;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setArea_id(final int area_id) {
        this.area_id = area_id;
    }

    public void setLatest_coupon_id(final int latest_coupon_id) {
        this.latest_coupon_id = latest_coupon_id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setBusiness_time(final String business_time) {
        this.business_time = business_time;
    }

    public void setBus_info(final String bus_info) {
        this.bus_info = bus_info;
    }

    public void setLongitude(final int longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(final int latitude) {
        this.latitude = latitude;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setAcreage(final String acreage) {
        this.acreage = acreage;
    }

    public void setCapita(final String capita) {
        this.capita = capita;
    }

    public void setTags(final String tags) {
        this.tags = tags;
    }

    public void setCard(final boolean card) {
        this.card = card;
    }

    public void setValidated(final boolean validated) {
        this.validated = validated;
    }

    public void setValidated_method(final String validated_method) {
        this.validated_method = validated_method;
    }

    public void setBuffet_time(final String buffet_time) {
        this.buffet_time = buffet_time;
    }

    public void setBuffet_dessert(final String buffet_dessert) {
        this.buffet_dessert = buffet_dessert;
    }

    public void setEnviron_count(final int environ_count) {
        this.environ_count = environ_count;
    }
}
