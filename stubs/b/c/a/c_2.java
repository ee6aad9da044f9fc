/*
 * Stand-in for the USB-serial library's FTDI device-ID table (shrunk name b.c.a.c_2).
 * Plain stand-in: a device counts as supported when its vendor id is FTDI (0x0403);
 * the product id is not checked. Only the member the app calls.
 */
package b.c.a;

public class c_2 {

    private static final int VENDOR_ID = 0x0403;

    private c_2() {
    }

    /** Tells whether the vendor/product id pair is a FTDI device (vendor id only). */
    public static boolean a(int vendorId, int productId) {
        return vendorId == VENDOR_ID;
    }
}
