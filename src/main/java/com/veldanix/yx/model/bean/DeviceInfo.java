package com.veldanix.yx.model.bean;

/**
 * Device facts sent at bootstrap and activation; InitDialog fills them. The channel fields are those of the
 * package, which nothing in this build sets.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    private String androidVersion;
    private String manufacturer;
    private String phoneModel;
    private String decryptChannel;
    private String unDecryptChannel;
    private String oldChannel;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * The setter names differ from the getters: setOsVersion fills androidVersion, setBrand fills
     * manufacturer and setModel fills phoneModel.
     */
    public void setOsVersion(String osVersion) {
        this.androidVersion = osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setBrand(String brand) {
        this.manufacturer = brand;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setModel(String model) {
        this.phoneModel = model;
    }

    /**
     * The channel fields have no setter, so these three getters return null.
     */
    public String getDecryptChannel() {
        return decryptChannel;
    }

    public String getUnDecryptChannel() {
        return unDecryptChannel;
    }

    public String getOldChannel() {
        return oldChannel;
    }
}
