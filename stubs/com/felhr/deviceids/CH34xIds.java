/*
 * Stand-in for the USB-serial library's CH340 device-ID table.
 * Plain stand-in: a device counts as supported when its vendor id is WCH (0x1A86);
 * the product id is not checked. Only the member the app calls.
 */
package com.felhr.deviceids;

public class CH34xIds {

    private static final int VENDOR_ID = 0x1A86;

    private CH34xIds() {
    }

    /** Tells whether the vendor/product id pair is a CH340 device (vendor id only). */
    public static boolean isDeviceSupported(int vendorId, int productId) {
        return vendorId == VENDOR_ID;
    }
}
