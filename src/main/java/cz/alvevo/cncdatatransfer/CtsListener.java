package cz.alvevo.cncdatatransfer;

class CtsListener implements b.c.b.h.b_2 {

    final FtdiUsbPort port;

    CtsListener(FtdiUsbPort port) {
        this.port = port;
    }

    @Override
    public void a(boolean cts) {
        DebugLog.log(this, "onCTSChanged: " + cts, false);

        // This flag is the value FtdiUsbPort.doOpen returns.
        port.cts = cts;
    }
}
