/*
 * Runs as a foreground service that finds a USB-to-serial adapter, asks the user for access to it
 * and exposes a serial driver to bound clients. onCreate shows the notification, registers the
 * broadcast receiver and calls findSerialDevice. That method scans the attached devices, records
 * the first matching chipType and requests permission. DeviceDetectThread maps chipType to a
 * serialDriver instance, sets connected and broadcasts that the service has started. Clients reach
 * the service through LocalBinder. Most public methods wrap serialDriver and return an empty, zero
 * or false default when it is null or throws.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class UsbService extends Service
  {
    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can check whether a
     * service instance currently exists.
     */
    public static boolean running = false;
    Handler handler;
    UsbManager usbManager;
    /**
     * findSerialDevice sets this to each scanned device in turn. After the scan it holds the
     * matched device, or null when devices were scanned and none matched. requestUsbPermission
     * asks for access to this device.
     */
    UsbDevice usbDevice;
    UsbDeviceConnection usbConnection;
    /**
     * Null until DeviceDetectThread picks a driver. Each method that uses it falls back to its
     * default value when it is null.
     */
    UsbSerialConnection serialDriver;
    private AppSettings settings;
    private Context context;
    /**
     * One binder is handed to every client in onBind; its getService returns this service
     * instance.
     */
    private IBinder binder = new LocalBinder();
    private com.felhr.usbserial.UsbSerialInterface.UsbReadCallback readCallback = new UsbServiceReadCallback(this);
    private com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback ctsListener = new UsbServiceCtsListener(this);
    private com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback dsrListener = new UsbServiceDsrListener(this);
    /**
     * Written by findSerialDevice and read by DeviceDetectThread to choose the driver class. It is
     * NONE after a scan that examined devices and matched none, and it is left unchanged when the
     * scan returns early.
     */
    ChipType chipType;
    private final BroadcastReceiver usbReceiver = new UsbEventReceiver(this);
    /**
     * True once DeviceDetectThread has created a driver; isSerialPortConnected reports it.
     */
    boolean connected;
    /**
     * Created once by buildNotification and reused by updateNotification, which does nothing while
     * this is still null.
     */
    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;

    /**
     * ID 2 is the same ID that updateNotification passes to notify, so later text changes replace
     * this notification instead of adding a second one.
     */
    private void showForegroundNotification()
      {
        startForeground(2, buildNotification(getString(R.string.usb_service_ready)));
      }

    /**
     * Scans the attached devices in the HashMap's iteration order, which is not defined, and stops
     * at the first match. Each device is tested against the PL2303 IDs, then the FTDI library,
     * then the CH340 and CP2102 ID tables. On a match it records chipType, updates the
     * notification and requests permission, and the answer to that request arrives later as a
     * broadcast. It broadcasts NO_USB when the USB manager is missing or no device is attached,
     * and USB_NOT_SUPPORTED when devices exist but none matched.
     */
    final void findSerialDevice()
      {
        Intent intent;
        DebugLog.log(this, "findSerialPortDevice ENTER", true);

        if (usbManager == null)
          {
            DebugLog.log(this, "usbManager is null", true);
            intent = new Intent("cz.alvevo.cncdatatransfer.NO_USB");
            context.sendBroadcast(intent);
            return;
          }

        HashMap<String, UsbDevice> devices;
        devices = usbManager.getDeviceList();
        if (devices.isEmpty())
          {
            DebugLog.log(this, "There is no USB devices connected.", true);
            intent = new Intent("cz.alvevo.cncdatatransfer.NO_USB");
            context.sendBroadcast(intent);
            return;
          }

        // Stays true only if the loop runs through every device without reaching a break.
        boolean keep = true;

        for (Map.Entry<String, UsbDevice> entry : devices.entrySet())
          {
            usbDevice = entry.getValue();

            // In the PL2303 test below, && binds tighter than ||, so it reads as (vendor 1659 and
            // product 8963 or 8964) or (vendor 1659 and product 0xa100). For example, vendor 1659
            // with product 8964 matches, while vendor 1659 with product 8965 goes on to the FTDI
            // test.
            int deviceVID = usbDevice.getVendorId();
            int devicePID = usbDevice.getProductId();

            // PL2303 Driver
            if (deviceVID == 1659 && (devicePID == 8963 || devicePID == 8964) || deviceVID == 1659 && devicePID == 0xa100)
              {
                chipType = ChipType.PL2303;
                updateNotification(getString(R.string.usb_to_serial_adapter_connected));
                keep = false;
                requestUsbPermission();
                break;
              }

            // FTDI Driver
            if (isFtdiDevice(context, usbDevice))
              {
                // Reached when the D2xxManager library recognizes the device. A library error
                // makes isFtdiDevice return false, so the scan goes on to the CH340 and CP2102
                // tables.
                chipType = ChipType.FTDIbinary;
                updateNotification(getString(R.string.usb_to_serial_adapter_connected));
                keep = false;
                requestUsbPermission();
                break;
              }

            // CH340 Driver
            if (com.felhr.deviceids.CH34xIds.isDeviceSupported(deviceVID, devicePID))
              {
                chipType = ChipType.CH340;
                updateNotification(getString(R.string.usb_to_serial_adapter_connected));
                keep = false;
                requestUsbPermission();
                break;
              }

            // CP2102 Driver
            if (com.felhr.deviceids.CP210xIds.isDeviceSupported(deviceVID, devicePID))
              {
                chipType = ChipType.CP2102;
                updateNotification(getString(R.string.usb_to_serial_adapter_connected));
                keep = false;
                requestUsbPermission();
                break;
              }

            // Reset after each device that does not match. A scan with no match therefore ends
            // with chipType NONE and no device kept, which is the state the broadcast below
            // reports.
            chipType = ChipType.NONE;
            usbConnection = null;
            usbDevice = null;
          }

        if (keep)
          {
            intent = new Intent("cz.alvevo.cncdatatransfer.USB_NOT_SUPPORTED");
            context.sendBroadcast(intent);
            DebugLog.log(this, "There is no compatible USB devices connected.", true);
          }
      }

    /**
     * Request user permission. The response will be received in the BroadcastReceiver
     */
    private void requestUsbPermission()
      {
        // Uses usbDevice exactly as findSerialDevice left it after a match. The system answers
        // with the USB_PERMISSION action, which usbReceiver is registered for.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("cz.alvevo.cncdatatransfer.USB_PERMISSION"), 0);
        usbManager.requestPermission(usbDevice, mPendingIntent);
      }

    /**
     * Define which message can be received from the UsbService - hardware messages or user changes
     */
    private void registerUsbReceiver()
      {
        DebugLog.log(this, "setBroadcastMesageFilter ENTER", true);
        // Covers the service's own permission reply, the system attach and detach events, this
        // app's disconnect and not-supported actions, and the DUMMY actions for a simulated
        // device. Any action not added here never reaches usbReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cz.alvevo.cncdatatransfer.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("cz.alvevo.cncdatatransfer.USB_DISCONNECTED");
        filter.addAction("cz.alvevo.cncdatatransfer.USB_NOT_SUPPORTED");

        // dummy device
        filter.addAction("cz.alvevo.cncdatatransfer.DUMMY_GRANTED");
        filter.addAction("cz.alvevo.cncdatatransfer.DUMMY_DEVICE_ATTACHED");
        filter.addAction("cz.alvevo.cncdatatransfer.DUMMY_DEVICE_DETACHED");

        registerReceiver(usbReceiver, filter);
        DebugLog.log(this, "setBroadcastMesageFilter LEAVE", true);
      }

    public String getDataBits()
      {
        // Here and in most getters below, a null serialDriver throws NullPointerException inside
        // the try. The catch therefore turns both "no driver" and a driver error into the empty
        // default.
        try
          {
            return serialDriver.getDataBits();
          } catch (Exception e)
          {
          }
        return "";
      }

    public String getDeviceDescription()
      {
        try
          {
            // With no driver, the description is the readable no-supported-device string rather
            // than empty; the empty string is returned only if the lookup itself throws.
            if (serialDriver != null)
              {
                return serialDriver.getDeviceInfo();
              }
            return context.getString(R.string.no_supported_usb_device_found);
          } catch (Exception e)
          {
          }
        return "";
      }

    public String getFlowControlLabel()
      {
        try
          {
            return serialDriver.getFlowControlLabel();
          } catch (Exception e)
          {
          }
        return "";
      }

    public String getParityLabel()
      {
        try
          {
            return serialDriver.getParityLabel();
          } catch (Exception e)
          {
          }
        return "";
      }

    public boolean isRtsOn()
      {
        try
          {
            return serialDriver.isRtsEnabled();
          } catch (Exception e)
          {
          }
        return false;
      }

    public String getStopBitsLabel()
      {
        try
          {
            return serialDriver.getStopBitsLabel();
          } catch (Exception e)
          {
          }
        return "";
      }

    public boolean isCtsOn()
      {
        try
          {
            return serialDriver.getCts();
          } catch (Exception e)
          {
          }
        return false;
      }

    // -- SERVICE SPECIFIC

    @Override
    public IBinder onBind(Intent intent)
      {
        DebugLog.log(this, "onBind", true);
        return binder;
      }

    @Override
    public void onCreate()
      {
        DebugLog.log(this, "onCreate", true);
        // startForeground runs first, so the notification builder exists before findSerialDevice
        // calls updateNotification.
        showForegroundNotification();
        settings = AppSettings.getInstance();
        // context and usbManager must both be set before findSerialDevice runs at the end. It
        // broadcasts through context, and a null usbManager would make it broadcast NO_USB without
        // scanning.
        context = this;
        connected = false;
        running = true;
        registerUsbReceiver();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        findSerialDevice();
      }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
      {
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // the service is started again explicitly.
        return Service.START_NOT_STICKY;
      }

    @Override
    public void onDestroy()
      {
        DebugLog.log(this, "onDestroy ENTER", true);
        // Pairs with registerUsbReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(usbReceiver);
        super.onDestroy();
        running = false;
        DebugLog.log(this, "onDestroy LEAVE", true);
      }

    public boolean isSerialPortConnected()
      {
        DebugLog.log(this, "serialPortConnected: " + connected, true);
        return connected;
      }

    /**
     * Often used functions
     */
    public boolean isDsrOn()
      {
        try
        {
          return serialDriver.getDsr();
        } catch (Exception e)
        {
        }
        return false;
      }

    public boolean isPortOpen()
      {
        try
        {
          if (serialDriver == null)
          {
            return false;
          }
          return serialDriver.isOpen();
        } catch (Exception e)
        {
          return false;
        }
      }

    public boolean hasReceivedData()
      {
        try
          {
            return serialDriver.hasReceivedData();
          } catch (Exception e)
          {
          }
        return false;
      }

    public boolean hasWrittenData()
      {
        try
          {
            return serialDriver.hasWrittenData();
          } catch (Exception e)
          {
          }
        return false;
      }

    public boolean openPort()
      {
        DebugLog.log(this, "open", true);
        boolean result = false;
        try
          {
            if (serialDriver != null)
              {
                // open receives the text-mode setting, and setParams runs after open whatever open
                // returned. If open returns true but setParams throws, openPort still reports
                // false, because result is assigned only after both calls succeed.
                Boolean isOpened = serialDriver.open(settings.serialSettings.isTextMode());
                serialDriver.setParams();
                result = isOpened;
              }
          } catch (Exception e)
          {
          }

        return result;
      }

    /**
     * Returns an empty array, not null, when there is no driver or the read throws.
     */
    public byte[] readData()
      {
        try
        {
          return serialDriver.read();
        } catch (Exception e)
        {
        }
        return new byte[0];
      }

    /**
     * Updates the text of the foreground notification
     */
    final void updateNotification(String text)
      {
        // Because the same builder is reused, only the content text changes here; the icon,
        // actions and content intent set in buildNotification are kept.
        if (notificationBuilder != null)
        {
          notificationBuilder.setContentText(text);
          ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, notificationBuilder.build());
          DebugLog.log(this, "updateNotification: " + text, false);
        }
      }

    public float getReadRate()
      {
        try
          {
            return serialDriver.getReadRate();
          } catch (Exception e)
          {
          }
        return 0.0f;
      }

    public float getWriteRate()
      {
        try
          {
            return serialDriver.getWriteRate();
          } catch (Exception e)
          {
          }
        return 0.0f;
      }

    public String getBaudRate()
      {
        try
          {
            return serialDriver.getBaudRate();
          } catch (Exception e)
          {
          }
        return "";
      }

    public boolean isClearToSend()
      {
        try
          {
            if (serialDriver != null)
              {
                return serialDriver.readCts();
              }
          } catch (Exception e)
          {
          }
        return false;
      }

    public ChipType getChipType()
      {
        return chipType;
      }

    public boolean isDtrOn()
      {
        try
          {
            return serialDriver.isDtrEnabled();
          } catch (Exception e)
          {
          }
        return false;
      }

    /**
     * Unlike the other getters, the fallback here is null rather than an empty string, so callers
     * must check for null.
     */
    public String getSettingsWarning()
      {
        String result = null;
        try
          {
            if (serialDriver != null)
              {
                return serialDriver.getSettingsWarning();
              }
          } catch (Exception e)
          {
          }
        return result;
      }

    public boolean closePort()
      {
        DebugLog.log(this, "close", true);
        boolean result = false;
        try
          {
            if (serialDriver != null)
              {
                // RTS and DTR are dropped while the port is still open. setRts and setDtr each log
                // and swallow their own failures, so close is still attempted.
                setRts(false);
                setDtr(false);
                result = serialDriver.close();
              }
          } catch (Exception e)
          {
          }
        return result;
      }

    /**
     * create the channel that will be displayed differently on more recent released Android operating systems (above 8.0.0)
     */
    private Notification buildNotification(String text)
    {
      // The package name serves as the channel ID, so the channel created below and the builder
      // share one ID.
      final String CHANNEL_ID = getPackageName();

      // notification extras
      final String channelName = getString(R.string.app_name);
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // Android O specific
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        // Notification channels exist only from API 26. Creating a channel whose ID already exists
        // does not fail, so this step can run more than once.
        NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        androidChannel.setLightColor(Color.BLUE);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(androidChannel);
      }

      // close notification intent
      Intent broadcastIntent = new Intent(this, NotificationActionReceiver.class);
      // The terminate action sends an ACTION_CLOSE broadcast to NotificationActionReceiver with an
      // EXTRA_NOTIFICATION_ID of 0.
      broadcastIntent.setAction("ACTION_CLOSE");
      broadcastIntent.putExtra("cz.alvevo.cncdatatransfer.EXTRA_NOTIFICATION_ID", 0);
      PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0);

      if (notificationBuilder == null)
        notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this, CHANNEL_ID);
      // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and refreshes its extras, so tapping
      // the notification opens MainActivity.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
      notificationBuilder.setContentIntent(pendingIntent);

      // The three branches differ only in the priority and category set from API 26 and in the
      // older icons used below API 21. All three set the same ongoing flag, text and terminate
      // action.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_icon_24dp);
        notificationBuilder.setContentText(text);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setCategory("service");
        notificationBuilder.addAction(R.drawable.ic_close_24dp, getString(R.string.terminate), actionIntent);
        return notificationBuilder.build();

      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_icon_24dp);
        notificationBuilder.setContentText(text);
        notificationBuilder.addAction(R.drawable.ic_close_24dp, getString(R.string.terminate), actionIntent);
        return notificationBuilder.build();

      } else
      {
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_old_andoid);
        notificationBuilder.setContentText(text);
        notificationBuilder.addAction(R.drawable.ic_close_notification_old_andoid, getString(R.string.terminate), actionIntent);
        return notificationBuilder.build();
      }
    }

    private boolean isFtdiDevice(Context context, UsbDevice usbDevice)
      {
        boolean supported;

        try
          {
            // getInstance can throw D2xxException; that case is logged and treated as an
            // unsupported device.
            com.ftdi.j2xx.D2xxManager mDriver = com.ftdi.j2xx.D2xxManager.getInstance(context);
            supported = mDriver.isFtDevice(usbDevice);
          } catch (com.ftdi.j2xx.D2xxManager.D2xxException e)
          {
            supported = false;
            e.printStackTrace();
          }
        return supported;
      }

    /**
     * Returns the count reported by the driver. It returns 0 both when there is no driver or the
     * write throws and for an empty buffer, so a return of 0 alone does not show which happened.
     */
    public int writeData(byte[] buffer)
      {
        try
        {
          return serialDriver.write(buffer);
        } catch (Exception e)
        {
        }
        return 0;
      }

    public void setRts(boolean value)
      {
        try
        {
          serialDriver.setRts(value);
        } catch (Exception e)
        {
          DebugLog.log(this, "setRTS: " + e.getMessage(), true);
        }
      }

    public void setDtr(Boolean value)
      {
        try
        {
          serialDriver.setDtr(value);
        } catch (Exception e)
        {
          DebugLog.log(this, "setDTR: " + e.getMessage(), true);
        }
      }

    /**
     * FTDI and FTDIbinary map to different driver classes in DeviceDetectThread, and DUMMY maps to
     * SimulatedTransfer.
     */
    public enum ChipType
      {
        NONE, PL2303, FTDI, FTDIbinary, CH340, CP2102, DUMMY
      }

    /**
     * Chooses the driver for the current chipType. It drops RTS and DTR on a new driver, records
     * connected and broadcasts the service-started action.
     */
    class DeviceDetectThread extends java.lang.Thread
      {

        /**
         * This field shadows the service's context. The driver constructors receive
         * UsbService.this.context, while the broadcasts below go through this one.
         */
        private Context context;

        public DeviceDetectThread(Context context)
          {
            this.context = context;
          }

        /**
         * Set serial driver by detected chip type
         */
        @Override
        public void run()
          {
            DebugLog.log(this, "run ENTER", true);
            // The ifs below are independent rather than else-if, but at most one can match because
            // chipType holds a single value. A null chipType, as left by an early return in
            // findSerialDevice, matches none and leaves serialDriver unchanged.
            try
            {

              // set communication device
              if (chipType == UsbService.ChipType.PL2303)
              {
                serialDriver = new Pl2303Driver(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.FTDI)
              {
                serialDriver = new FtdiUsbPort(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.FTDIbinary)
              {
                serialDriver = new FtdiBinaryDriver(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.CH340)
              {
                serialDriver = new Ch340Port(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.CP2102)
              {
                serialDriver = new Cp2102SerialPort(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.DUMMY)
              {
                serialDriver = new SimulatedTransfer(UsbService.this.context);
              }

              if (chipType == UsbService.ChipType.NONE)
              {
                serialDriver = null;
              }

              DebugLog.log(this, "detectedDevice: " + chipType, true);
              // When no driver was created, both USB_NOT_SUPPORTED and the service-started
              // broadcast below are sent.
              if (serialDriver != null)
              {
                setRts(false);
                setDtr(false);
              } else
              {
                Intent intent = new Intent("cz.alvevo.cncdatatransfer.USB_NOT_SUPPORTED");
                context.sendBroadcast(intent);
              }

              // Set only here. An exception thrown earlier in the try skips both this assignment
              // and the broadcast, leaving only a log entry.
              connected = serialDriver != null;
              // sending broadcast here will force the MainActivity to check connection for allowed devices
              Intent intent = new Intent("cz.alvevo.cncdatatransfer.ACTION_USB_SERVICE_STARTED");
              context.sendBroadcast(intent);
              DebugLog.log(this, "sending broadcast ACTION_USB_SERVICE_STARTED", true);

            } catch (Exception e)
            {
              DebugLog.log(this, e.getMessage(), true);
            }

            DebugLog.log(this, "run LEAVE", true);
          }
      }

    /**
     * Returned by onBind. Clients cast the IBinder to this class and call getService, which works
     * only when client and service run in the same process.
     */
    public class LocalBinder extends Binder
      {
        public UsbService getService()
          {
            DebugLog.log(this, "getService", true);
            return UsbService.this;
          }
      }
  }
