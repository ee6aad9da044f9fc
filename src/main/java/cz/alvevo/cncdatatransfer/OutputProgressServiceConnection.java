/*
 * Ties OutputProgressActivity to UsbService. On connect it stores the service, opens the port,
 * shows the port's serial settings as connected and turns DTR on. On a lost connection it clears
 * the service reference and the connected status.
 */
package cz.alvevo.cncdatatransfer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class OutputProgressServiceConnection
implements ServiceConnection
{
    final OutputProgressActivity activity;
    
    OutputProgressServiceConnection(OutputProgressActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast only succeeds for the in-process LocalBinder.
        activity.usbService = ((UsbService.LocalBinder) binder).getService();
        activity.usbService.openPort();
        activity.logDebug("onServiceConnected");
        activity.serialPortStatus.setConnected(true);
        activity.serialPortStatus.showSerialSettings(activity.usbService.getBaudRate(), activity.usbService.getParityLabel(), activity.usbService.getDataBits(), activity.usbService.getStopBitsLabel(), activity.usbService.getFlowControlLabel());
        // Set DTR on
        activity.usbService.setDtr(true);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // After this, usbService is null, so later calls through it need a null check.
        activity.usbService = null;
        activity.serialPortStatus.setConnected(false);
    }
}
