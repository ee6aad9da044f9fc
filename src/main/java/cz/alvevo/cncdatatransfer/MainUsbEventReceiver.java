/*
 * Turns broadcasts about the USB service and the attached adapter into UI updates on the given
 * MainActivity. A device-attached broadcast shows a please-wait dialog. Each outcome broadcast
 * (permission granted or refused, no USB, disconnected, no compatible devices) hides that dialog
 * and refreshes the receive button, and four of the five also show a short toast. The
 * service-started broadcast only refreshes the button, and any action not listed is ignored.
 */
package cz.alvevo.cncdatatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class MainUsbEventReceiver extends BroadcastReceiver
  {
    final MainActivity activity;

    MainUsbEventReceiver(MainActivity activity)
      {
        this.activity = activity;
      }

    @Override
    public void onReceive(Context context, Intent intent)
      {
        DebugLog.log(this, "onReceive from UsbService: " + intent.getAction(), true);
        // Switching on a String throws NullPointerException when the intent carries no action; an
        // action that matches no case passes through with no effect.
        switch (intent.getAction())
        {
          case "cz.alvevo.cncdatatransfer.ACTION_USB_SERVICE_STARTED":
            // Sent by UsbService's detection thread after it has picked a driver or none; only the
            // button is refreshed here, and the wait dialog is left as it is.
            activity.updateReceiveButton();
            DebugLog.log(this, "received ACTION_USB_SERVICE_STARTED from UsbService", true);
            break;

          case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
            // The dialog stays up until one of the outcome broadcasts below hides it.
            activity.showPleaseWaitDialog(activity.getResources().getString(R.string.initializing_usb_device));
            break;

          case "cz.alvevo.cncdatatransfer.USB_PERMISSION_GRANTED":  // USB PERMISSION GRANTED
            Toast.makeText(context, activity.getResources().getString(R.string.usb_device_ready), Toast.LENGTH_SHORT).show();
            // In every outcome branch hidePleaseWaitDialog runs before updateReceiveButton, so the
            // button is redrawn once the wait dialog is gone.
            activity.hidePleaseWaitDialog();
            activity.updateReceiveButton();
            break;

          case "cz.alvevo.cncdatatransfer.USB_PERMISSION_NOT_GRANTED":  // USB PERMISSION NOT GRANTED
            Toast.makeText(context, activity.getResources().getString(R.string.usb_permission_not_granted), Toast.LENGTH_SHORT).show();
            activity.hidePleaseWaitDialog();
            activity.updateReceiveButton();
            break;

          case "cz.alvevo.cncdatatransfer.NO_USB":  // NO USB CONNECTED
            activity.hidePleaseWaitDialog();
            activity.updateReceiveButton();
            break;

          case "cz.alvevo.cncdatatransfer.USB_DISCONNECTED": // USB DISCONNECTED
            Toast.makeText(context, activity.getResources().getString(R.string.usb_device_disconnected), Toast.LENGTH_SHORT).show();
            activity.hidePleaseWaitDialog();
            activity.updateReceiveButton();
            break;

          case "cz.alvevo.cncdatatransfer.USB_NO_COMPATIBLE_DEVICES_FOUND": // USB NOT SUPPORTED
            Toast.makeText(context, activity.getResources().getString(R.string.usb_device_not_supported), Toast.LENGTH_SHORT).show();
            activity.hidePleaseWaitDialog();
            activity.updateReceiveButton();
            break;
        }
      }
  }
