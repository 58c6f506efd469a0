package com.zaltevel.lowbatterynotifier.models;

/**
 * One paired tracker as the devices endpoint returns it; Gson fills the fields by name.
 */
public class Device {
    private String id;
    private String type;
    // "Full", "High", "Medium" or "Low"
    private String battery;
    /**
     * Raw text such as "2026-12-11T20:15:00.000"; nothing here parses it.
     */
    private String lastSyncTime;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getBattery() {
        return battery;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }
}
