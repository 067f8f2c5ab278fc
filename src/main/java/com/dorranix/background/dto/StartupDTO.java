/*
 * Carries one client startup report as eight string fields, each read and written through a plain
 * getter and setter pair and rendered together by toString. Nothing is validated or derived: every
 * setter stores its argument as given, nulls included, and every getter returns the stored value.
 */
package com.dorranix.background.dto;

import java.io.Serializable;

public class StartupDTO implements Serializable {

    /**
     * Java serialization compares this value when reading a stored or transmitted StartupDTO;
     * changing it makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 20111025L;

    private String code; // 手机识别代码
    private String channel_id; // 安装渠道id
    private String version; // 客户端版本号
    private String ip; // IP地址
    private String mobile; // 手机型号
    private String device; // 设备
    private String os; // 操作系统版本
    private String resolution; // 分辨率

    @Override
    public String toString() {
        // Null fields print as the text null, so the output shows which of the eight values were
        // never set.
        return "StartupDTO [code=" + code + ", channel_id=" + channel_id + ", version=" + version + ", ip=" + ip
                + ", mobile=" + mobile + ", device=" + device + ", os=" + os + ", resolution=" + resolution + "]";
    }

    public String getCode() {
        return code;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getVersion() {
        return version;
    }

    public String getIp() {
        return ip;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDevice() {
        return device;
    }

    public String getOs() {
        return os;
    }

    public String getResolution() {
        return resolution;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setChannel_id(final String channel_id) {
        this.channel_id = channel_id;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public void setDevice(final String device) {
        this.device = device;
    }

    public void setOs(final String os) {
        this.os = os;
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution;
    }
}
