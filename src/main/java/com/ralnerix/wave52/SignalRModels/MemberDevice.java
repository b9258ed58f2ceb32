/*
 * Jackson-mapped record tying a device id string and an int device type to a member id. Its fields
 * are private and set through their JSON key annotations, with plain accessors.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MemberDevice {

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public int getMemberID() {
        return MemberID;
    }

    public void setMemberID(int memberID) {
        MemberID = memberID;
    }

    @JsonProperty("DeviceType")
    private int DeviceType;

    @JsonProperty("DeviceID")
    private String DeviceID;

    @JsonProperty("MemberID")
    private int MemberID;

}
