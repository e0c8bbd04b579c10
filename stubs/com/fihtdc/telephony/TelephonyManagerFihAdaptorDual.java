/*
 * Plain stand-in for a phone maker's dual-SIM framework class, which exists only on that maker's
 * devices. Here there is no such device, so it knows no device id.
 */
package com.fihtdc.telephony;

public class TelephonyManagerFihAdaptorDual {
    private static final TelephonyManagerFihAdaptorDual sDefault = new TelephonyManagerFihAdaptorDual();

    public static TelephonyManagerFihAdaptorDual getDefault() {
        return sDefault;
    }

    public String getDeviceId(int slot) {
        return null;
    }
}
