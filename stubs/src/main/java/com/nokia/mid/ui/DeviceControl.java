// Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl (no Nokia UI jar is served):
// a host-side device that prints each vibration request to System.out instead of vibrating.
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl.stopVibra()");
    }
}
