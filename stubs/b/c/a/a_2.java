/*
 * Stand-in for the USB-serial library's CH340 device-ID table (shrunk name b.c.a.a_2).
 * Plain stand-in: a device counts as supported when its vendor id is WCH (0x1A86);
 * the product id is not checked. Only the member the app calls.
 */
package b.c.a;

public class a_2 {

    private static final int VENDOR_ID = 0x1A86;

    private a_2() {
    }

    /** Tells whether the vendor/product id pair is a CH340 device (vendor id only). */
    public static boolean a(int vendorId, int productId) {
        return vendorId == VENDOR_ID;
    }
}
