package com.privomex.app.model;

/**
 * A saved or permitted BLE device; Func stores lists of these as JSON through Gson.
 */
public class Device {
    public String name;
    public String address;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
