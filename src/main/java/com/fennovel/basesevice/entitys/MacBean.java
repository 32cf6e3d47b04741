/*
 * Plain serializable data holder for one device entry: identifiers such as name, address and imei,
 * display fields, signal strength, selection and current-device flags, and three string fields
 * grouped under analysis, each reached only through its own getter and setter with no checks or
 * derived values.
 */
package com.fennovel.basesevice.entitys;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or removing a field changes it; this matters if instances are stored or passed between
 * builds.
 */
public class MacBean implements Serializable {
    private String macName;
    private String macAddress;
    private String imei;

    private String animalName;
    private String icon;
    /**
     * Kept as a raw int with no range check; a bean that was never set reads 0.
     */
    private int rssi;
    //是否是当前模块
    private boolean isCurrentMac;
    private boolean isSelect;
    private String bleType;

    //analysis
    private String identCode;
    private String headingCode;
    private String broadcast;

    /**
     * Defaults to 0 until set; nothing in this class maps the number to a type.
     */
    private int deviceTypeId;

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getMacName() {
        return macName;
    }

    public void setMacName(String macName) {
        this.macName = macName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getIdentCode() {
        return identCode;
    }

    public void setIdentCode(String identCode) {
        this.identCode = identCode;
    }

    public boolean isCurrentMac() {
        return isCurrentMac;
    }

    /**
     * Boolean accessors pair is/set names that drop the is prefix of the field, so bean-based
     * tools see properties named currentMac and select.
     */
    public void setCurrentMac(boolean currentMac) {
        isCurrentMac = currentMac;
    }

    public String getHeadingCode() {
        return headingCode;
    }

    public void setHeadingCode(String headingCode) {
        this.headingCode = headingCode;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getAnimalName() {
        return animalName;
    }

    public void setAnimalName(String animalName) {
        this.animalName = animalName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBleType() {
        return bleType;
    }

    public void setBleType(String bleType) {
        this.bleType = bleType;
    }
}
