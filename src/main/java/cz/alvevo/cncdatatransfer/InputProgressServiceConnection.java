package cz.alvevo.cncdatatransfer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class InputProgressServiceConnection implements ServiceConnection {
    final InputProgressActivity activity;

    InputProgressServiceConnection(InputProgressActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Needs a local bind to UsbService, because the binder is cast to LocalBinder. The port is
        // opened before the read thread starts.
        activity.usbService = ((UsbService.LocalBinder) binder).getService();
        activity.usbService.openPort();

        // A screen that comes back from being stopped binds again and keeps its one read thread.
        if (activity.receiveThread == null) {
            activity.receiveThread = activity.createReceiveThread();
            activity.receiveThread.start();
        }
        DebugLog.log(this,"onServiceConnected " + activity.usbService.getBaudRate(), true);

        activity.serialStatus.setConnected(true);
        activity.serialStatus.showSerialSettings(activity.usbService.getBaudRate(),activity.usbService.getParityLabel(),activity.usbService.getDataBits(),activity.usbService.getStopBitsLabel(), activity.usbService.getFlowControlLabel());

    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the service reference and the connected flag are reset here, and receiveThread is not
        // stopped.
        activity.usbService = null;
        activity.serialStatus.setConnected(false);
    }
}
