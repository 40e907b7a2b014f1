/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * DeviceControl drives the phone's backlight and vibra, a device the host
 * does not have, so both calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }

    /**
     * These do nothing here. Nokia's calls drive the backlight and vibra.
     */
    public static void startVibra(int duration, int intensity) {
    }
}
