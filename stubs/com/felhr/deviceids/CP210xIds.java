/*
 * Stand-in for the USB-serial library's CP2102 (CP210x) device-ID table.
 * Plain stand-in: a device counts as supported when its vendor id is Silicon Labs (0x10C4);
 * the product id is not checked. Only the member the app calls.
 */
package com.felhr.deviceids;

public class CP210xIds {

    private static final int VENDOR_ID = 0x10C4;

    private CP210xIds() {
    }

    /** Tells whether the vendor/product id pair is a CP2102 (CP210x) device (vendor id only). */
    public static boolean isDeviceSupported(int vendorId, int productId) {
        return vendorId == VENDOR_ID;
    }
}
