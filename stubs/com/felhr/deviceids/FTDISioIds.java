/*
 * Stand-in for the USB-serial library's FTDI device-ID table.
 * Plain stand-in: a device counts as supported when its vendor id is FTDI (0x0403);
 * the product id is not checked. Only the member the app calls.
 */
package com.felhr.deviceids;

public class FTDISioIds {

    private static final int VENDOR_ID = 0x0403;

    private FTDISioIds() {
    }

    /** Tells whether the vendor/product id pair is a FTDI device (vendor id only). */
    public static boolean isDeviceSupported(int vendorId, int productId) {
        return vendorId == VENDOR_ID;
    }
}
