/*
 * Dispatches USB broadcasts by action string and updates the shared state of the UsbService it was
 * built with: usbDevice, usbConnection, chipType, the connected flag and the notification. Real
 * and simulated DUMMY actions share branches, so the emulated device follows the same attach,
 * permission and detect path. An attach while not connected either calls findSerialDevice or, for
 * the simulated device, sets chip type DUMMY and broadcasts DUMMY_GRANTED, which the permission
 * branch treats as granted. Each outcome is rebroadcast as an app-level action, and any exception
 * during handling is only logged.
 */
package cz.alvevo.cncdatatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**
 * Usb Receiver - handles USB permission, attach, detach and
 * "not supported" broadcasts, including the dummy (emulated) ones.
 */
class UsbEventReceiver extends BroadcastReceiver {
    final UsbService service;

    UsbEventReceiver(UsbService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception, e.g. from a null action, is caught below and logged instead of
        // propagating out of onReceive.
        try {
            DebugLog.log(this, "onReceive: " + intent.getAction(), true);

            if (intent.getAction().equals("cz.alvevo.cncdatatransfer.USB_PERMISSION") ||
                    intent.getAction().equals("cz.alvevo.cncdatatransfer.DUMMY_GRANTED")) {

                boolean granted;

                //processing permission of emulation
                if (intent.getAction().equals("cz.alvevo.cncdatatransfer.DUMMY_GRANTED")) {

                    granted = true;

                } else {

                    // If the broadcast carries no extras, getExtras() returns null and the
                    // resulting exception lands in the outer catch, so neither the granted nor the
                    // not-granted broadcast is sent.
                    granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                }


                if (granted) {
                    // The granted broadcast goes out before the device is opened and the detect
                    // thread is started.
                    context.sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.USB_PERMISSION_GRANTED"));

                    // With no usbDevice set, nothing is opened and only the detect thread starts.
                    if (service.usbDevice != null) {
                        service.usbConnection = service.usbManager.openDevice(service.usbDevice);
                    }
                    DebugLog.log(this, "new ConnectionThread(arg0).start();", true);

                    // DeviceDetectThread is an inner class of UsbService, so it is created through
                    // this service instance; each granted permission starts a new thread.
                    UsbService.DeviceDetectThread thread = service.new DeviceDetectThread(context);
                    thread.start();

                } else {
                    // User not accepted our USB connection.
                    context.sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.USB_PERMISSION_NOT_GRANTED"));
                }

            }

            //Usb attached
            else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED") ||
                    intent.getAction().equals("cz.alvevo.cncdatatransfer.DUMMY_DEVICE_ATTACHED")) {

                // Attach events are ignored while the service is connected, so a second device
                // does not replace the first.
                if (!service.connected) {
                    // The simulated device has no USB device to find: it takes the DUMMY chip type
                    // and is granted at once through the DUMMY_GRANTED branch above.
                    if (intent.getAction().equals("cz.alvevo.cncdatatransfer.DUMMY_DEVICE_ATTACHED")) {
                        service.chipType = UsbService.ChipType.DUMMY;
                        context.sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.DUMMY_GRANTED"));
                    } else {
                        service.findSerialDevice();
                    }
                }

            }

            //Usb detached
            else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED") ||
                    intent.getAction().equals("cz.alvevo.cncdatatransfer.DUMMY_DEVICE_DETACHED")) {

                // Usb device was disconnected.
                context.sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.USB_DISCONNECTED"));
                // The disconnected broadcast above is sent even when nothing was connected; the
                // driver is closed and disconnected only when connected, after which connected is
                // cleared and the notification reset in every case.
                if (service.connected) {
                    service.serialDriver.close();
                    service.serialDriver.disconnect();
                }
                service.connected = false;

                service.updateNotification(service.getString(R.string.usb_service_ready));
            }

            else if (intent.getAction().equals("cz.alvevo.cncdatatransfer.USB_NOT_SUPPORTED")) {
                context.sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.USB_NO_COMPATIBLE_DEVICES_FOUND"));

                DebugLog.log(this, "sending broadcast ACTION_USB_NO_COMPATIBLE_DEVICES_FOUND", true);

            }
        } catch (Exception ex) {
            DebugLog.log(this, ex.getMessage(), true);
        }

    }

}
