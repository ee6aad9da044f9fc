package cz.alvevo.cncdatatransfer;

class Cp2102DsrListener implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final Cp2102SerialPort controller;

    Cp2102DsrListener(Cp2102SerialPort controller) {
        this.controller = controller; }

    /**
     * Stores each reported status in the controller's dsrActive.
     */
    @Override public void onDSRChanged(boolean status) {
        controller.dsrActive = status; }
}
