package cz.alvevo.cncdatatransfer;

class DsrListener2 implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final Cp2102SerialPort controller;

    DsrListener2(Cp2102SerialPort controller) {
        this.controller = controller; }

    /**
     * Stores each reported status in the controller's writeEnabled.
     */
    @Override public void onDSRChanged(boolean status) {
        controller.writeEnabled = status; }
}
