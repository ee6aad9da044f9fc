/*
 * A fragment that mirrors a serial port's state. It shows six LED images for RX, TX, RTS, CTS, DTR
 * and DSR, labels for RX and TX speed, and text views for the current port settings.
 * updateFromService copies each signal and rate from a UsbService, and every setter skips work
 * when the value is unchanged, so repeated calls only touch the views on change. populateSpinners
 * and saveSerialSettings move values between the settings spinners and AppSettings, keep the baud
 * rate at 300 unless the unlimited version is purchased, and report each save through
 * OnSettingsChangedListener.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortStatus extends android.support.v4.app.Fragment {
    private ImageView rxLed;
    private ImageView txLed;
    private ImageView rtsLed;
    private ImageView ctsLed;
    private ImageView dtrLed;
    private ImageView dsrLed;
    private TextView rxSpeedText;
    private TextView txSpeedText;
    /**
     * All signals start as false, so a setter called with false before any true returns early and
     * leaves its LED as the layout drew it.
     */
    private boolean rxOn = false;
    private boolean txOn = false;
    private boolean rtsOn = false;
    private boolean ctsOn = false;
    private boolean dtrOn = false;
    private boolean dsrOn = false;
    private float rxSpeed = 0;
    private float txSpeed = 0;
    /**
     * Defaults to false; until setConnected(true) is called, every LED that gets repainted turns
     * dark grey whatever its state.
     */
    private boolean connected;
    TextView baudRateText;
    TextView parityText;
    TextView dataBitsText;
    TextView stopBitsText;
    TextView flowControlText;
    OnSettingsChangedListener listener;
    private PurchaseManager settingsHelper;
    private AppSettings prefs;

    /**
     * Each LED setter returns early when the state is unchanged; otherwise it stores the new state
     * and repaints that one LED. The LED fields are assigned in onViewCreated, so the view must
     * exist before these setters are called.
     */
    public void setDsrOn(boolean dsrOn) {
        if (this.dsrOn == dsrOn) return;
        this.dsrOn = dsrOn;
        updateLedColor(dsrLed, this.dsrOn);
    }

    public void setDtrOn(boolean dtrOn) {
        if (this.dtrOn == dtrOn) return;
        this.dtrOn = dtrOn;
        updateLedColor(dtrLed, this.dtrOn);
    }

    public void setRtsOn(boolean rtsOn) {
        if (this.rtsOn == rtsOn) return;
        this.rtsOn = rtsOn;
        updateLedColor(rtsLed, this.rtsOn);
    }

    public void setRxOn(boolean rxOn) {
        if (this.rxOn == rxOn) return;
        this.rxOn = rxOn;
        updateLedColor(rxLed, this.rxOn);
    }

    public void setTxOn(boolean txOn) {
        if (this.txOn == txOn) return;
        this.txOn = txOn;
        updateLedColor(txLed, this.txOn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PurchaseManager and AppSettings are fetched here, so saveSerialSettings and
        // populateSpinners depend on onCreateView having run first.
        settingsHelper = PurchaseManager.getInstance();
        prefs = AppSettings.getInstance();

        return inflater.inflate(R.layout.fragment_serial_port_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rxLed = getView().findViewById(R.id.imageViewRX);
        txLed = getView().findViewById(R.id.imageViewTX);
        rtsLed = getView().findViewById(R.id.imageViewRTS);
        ctsLed = getView().findViewById(R.id.imageViewCTS);
        dtrLed = getView().findViewById(R.id.imageViewDTR);
        dsrLed = getView().findViewById(R.id.imageViewDSR);

        rxSpeedText = getView().findViewById(R.id.textViewRXSpeed);
        txSpeedText = getView().findViewById(R.id.textViewTXSpeed);

        baudRateText = getView().findViewById(R.id.textViewBaudRate);
        parityText = getView().findViewById(R.id.textViewParity);
        dataBitsText = getView().findViewById(R.id.textViewDataBits);
        stopBitsText = getView().findViewById(R.id.textViewStopBits);
        flowControlText = getView().findViewById(R.id.textViewFlowControl);

        // Speeds are reset to 0 for a rebuilt view. A following setRxSpeed(0) then leaves the
        // label untouched, and the first nonzero rate writes it.
        rxSpeed = 0;
        txSpeed = 0;

        ImageButton quickSetupButton = view.findViewById(R.id.imageButton);
        quickSetupButton.setOnClickListener(new QuickSetupClickListener(this));
    }

    /**
     * Each spinner's selected position indexes the matching values array from resources, so the
     * spinner entries must line up with those arrays. For example, parity position 1 stores
     * pref_parity_values[1]. Flow control is not saved here. The listener, such as
     * OutputProgressActivity, is notified only after all four values are stored.
     */
    final void saveSerialSettings(
            Spinner baudRateSpinner,
            Spinner paritySpinner,
            Spinner dataBitsSpinner,
            Spinner stopBitsSpinner) {

        final String[] baudRate = getResources().getStringArray(R.array.pref_baudrate_values);
        final String[] parity = getResources().getStringArray(R.array.pref_parity_values);
        final String[] dataBits = getResources().getStringArray(R.array.pref_data_bits_values);
        final String[] stopBits = getResources().getStringArray(R.array.pref_stop_bits_values);

        if (!settingsHelper.isUnlimitedVersionPurchased())
            prefs.serialSettings.setBaudRateText("300");
        else
            prefs.serialSettings.setBaudRateText(baudRate[baudRateSpinner.getSelectedItemPosition()]);

        prefs.serialSettings.setParityText(parity[paritySpinner.getSelectedItemPosition()]);
        prefs.serialSettings.setDataBitsText(dataBits[dataBitsSpinner.getSelectedItemPosition()]);
        prefs.serialSettings.setStopBitsText(stopBits[stopBitsSpinner.getSelectedItemPosition()]);

        if (listener != null)
            listener.onSettingsChanged();
    }

    public void setListener(OnSettingsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects each spinner entry by finding the stored text in its values array. For example, a
     * stored data-bits text equal to the array's entry at index 3 selects position 3.
     */
    final void populateSpinners(
            Spinner baudRateSpinner,
            Spinner paritySpinner,
            Spinner dataBitsSpinner,
            Spinner stopBitsSpinner) {

        final String[] baudRates = getResources().getStringArray(R.array.pref_baudrate_values);
        final String[] parities = getResources().getStringArray(R.array.pref_parity_values);
        final String[] numbersOfDataBits = getResources().getStringArray(R.array.pref_data_bits_values);
        final String[] numbersOfStopBits = getResources().getStringArray(R.array.pref_stop_bits_values);

        // In the limited version the baud spinner gets a new one-item adapter holding "300",
        // selected at position 0, which matches the value saveSerialSettings forces.
        if (!settingsHelper.isUnlimitedVersionPurchased()) {
            List<String> list = new ArrayList<>();
            list.add("300");
            baudRateSpinner.setAdapter(
                    new StringSpinnerAdapter(
                            getActivity(),
                            android.R.layout.simple_spinner_dropdown_item,
                            list));
            baudRateSpinner.setSelection(0);
        } else
            baudRateSpinner.setSelection(Arrays.asList(baudRates).indexOf(prefs.serialSettings.getBaudRate()));

        paritySpinner.setSelection(Arrays.asList(parities).indexOf(prefs.serialSettings.getParityText()));
        dataBitsSpinner.setSelection(Arrays.asList(numbersOfDataBits).indexOf(prefs.serialSettings.getDataBitsText()));
        stopBitsSpinner.setSelection(Arrays.asList(numbersOfStopBits).indexOf(prefs.serialSettings.getStopBitsText()));
    }

    /**
     * The fraction is dropped before formatting, e.g. 1500.7 becomes 1500, and "/s" is appended to
     * the FileItem.formatSize text.
     */
    private String formatSpeed(float bps) {
        return FileItem.formatSize((long) bps, false) + "/s";
    }

    /**
     * The label is rewritten only when the rate changes, compared as exact floats; formatSpeed
     * drops the fraction for display only.
     */
    public void setRxSpeed(float rxSpeed) {
        if (this.rxSpeed != rxSpeed) {
            this.rxSpeed = rxSpeed;
            rxSpeedText.setText(formatSpeed(this.rxSpeed));
        }
    }

    public void setTxSpeed(float txSpeed) {
        if (this.txSpeed != txSpeed) {
            this.txSpeed = txSpeed;
            txSpeedText.setText(formatSpeed(this.txSpeed));
        }
    }

    /**
     * Uses three colours. Dark grey means the port is not connected, whatever the signal. Green
     * means an active signal, and light grey an inactive one. The parameter named connected is the
     * signal state and hides the field, which is read as this.connected.
     */
    private void updateLedColor(ImageView signal, boolean connected) {
        if (!this.connected) {
            signal.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
        } else if (connected) {
            signal.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        } else {
            signal.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Only stores the flag. Each LED takes its new colour the next time its setter sees a changed
     * state.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Goes through the setters, so only the signals and speeds that differ from false and 0 are
     * repainted.
     */
    public void resetStatus() {
        setRxOn(false);
        setTxOn(false);
        setRtsOn(false);
        setCtsOn(false);
        setDtrOn(false);
        setDsrOn(false);
        setRxSpeed(0);
        setTxSpeed(0);
    }

    public void showSerialSettings(
            String baudRate,
            String parity,
            String dataBits,
            String stopBits,
            String flowControl) {
        baudRateText.setText(baudRate);
        parityText.setText(parity);
        dataBitsText.setText(dataBits);
        stopBitsText.setText(stopBits);
        flowControlText.setText(flowControl);
    }

    public void setCtsOn(boolean ctsOn) {
        if (this.ctsOn == ctsOn) return;
        this.ctsOn = ctsOn;
        updateLedColor(ctsLed, this.ctsOn);
    }

    /**
     * hasReceivedData and hasWrittenData drive the RX and TX LEDs, and the read and write rates
     * feed the speed labels.
     */
    public void updateFromService(UsbService usbService) {
        setRxOn(usbService.hasReceivedData());
        setTxOn(usbService.hasWrittenData());
        setRtsOn(usbService.isRtsOn());
        setCtsOn(usbService.isCtsOn());
        setDtrOn(usbService.isDtrOn());
        setDsrOn(usbService.isDsrOn());

        setRxSpeed(usbService.getReadRate());
        setTxSpeed(usbService.getWriteRate());
    }

    public interface OnSettingsChangedListener {
        void onSettingsChanged();
    }

    /**
     * A plain string ArrayAdapter, used for the one-entry baud list in the limited version.
     */
    class StringSpinnerAdapter extends ArrayAdapter<String> {
        public StringSpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }
    }
}
