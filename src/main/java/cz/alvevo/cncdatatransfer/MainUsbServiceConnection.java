/*
 * Binds MainActivity to UsbService. On connect it takes the service from the LocalBinder and
 * stores it in the activity's usbService field; on disconnect it sets that field back to null.
 */
package cz.alvevo.cncdatatransfer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainUsbServiceConnection implements ServiceConnection
  {

    final MainActivity activity;

    MainUsbServiceConnection(MainActivity activity)
      {
        this.activity = activity;
      }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
      {
        activity.usbService = ((UsbService.LocalBinder) binder).getService();
      }

    @Override
    public void onServiceDisconnected(ComponentName name)
      {
        activity.usbService = null;
      }

  }
