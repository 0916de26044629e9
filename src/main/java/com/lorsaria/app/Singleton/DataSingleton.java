/*
 * Holds process-wide device lists and name arrays in a single enum constant, so every caller
 * shares one set of fields. Getters and setters read and assign the fields directly, with no
 * checks and no copying.
 */
package com.lorsaria.app.Singleton;

import java.util.List;

/**
 *
 * @desc:Enum单例模式
 */
public enum DataSingleton {

    INSTANCE;
    //1.参数设置处
    private String[] SalesName;
    /**
     * Raw list, so this class does not fix the element type.
     */
    private List Devices;
    private String[] DevicesName;


    public List getDevices() {
        return Devices;
    }

    public String[] getDevicesName() {
        return DevicesName;
    }

    public String[] getSalesName() {
        return SalesName;
    }

    public void setDevices(List devices) {
        Devices = devices;
    }

    public void setDevicesName(String[] devicesName) {
        DevicesName = devicesName;
    }

    public void setSalesName(String[] salesName) {
        SalesName = salesName;
    }
}
