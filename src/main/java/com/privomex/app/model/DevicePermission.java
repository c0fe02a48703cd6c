/*
 * Plain data holder pairing a device's BLE address with one user's identity, status and date.
 */
package com.privomex.app.model;

public class DevicePermission {

    public String bleAddress;
    public String dateAdded;
    public int devicePermissionId;
    public String email;
    public String firstname;
    public String lastname;
    public String status;
    public String username;
}
