/*
 * Shows a quick serial setup dialog when a view is clicked. Its four spinners are passed to the
 * shared SerialPortStatus for filling, and the OK and Cancel buttons go to
 * BaudSettingsClickListener and QuickSetupCancelListener, which are each given this listener.
 */
package cz.alvevo.cncdatatransfer;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

class QuickSetupClickListener implements View.OnClickListener {

    final SerialPortStatus status;


    QuickSetupClickListener(SerialPortStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View view) {

        View dialogView = LayoutInflater.from(this.status.getActivity()).inflate(R.layout.quick_com_setup, null);

        Spinner serialBaudRateSpinner = dialogView.findViewById(R.id.baudrateSpinner);
        Spinner serialParitySpinner = dialogView.findViewById(R.id.paritySpinner);
        Spinner serialDataBitsSpinner = dialogView.findViewById(R.id.databitsSpinner);
        Spinner serialStopBitsSpinner = dialogView.findViewById(R.id.stopbitsSpinner);
        // The spinners are filled before the dialog is built, so they are already populated when
        // it opens.
        status.populateSpinners(serialBaudRateSpinner,
                serialParitySpinner,
                serialDataBitsSpinner,
                serialStopBitsSpinner
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(this.status.getActivity());
        builder.setTitle(status.getString(R.string.quick_setup));
        builder.setView(dialogView);
        // The back key and outside taps do not close the dialog; only its two buttons do.
        builder.setCancelable(false);

        // The OK handler receives the inflated view that holds the spinners.
        builder.setPositiveButton(status.getString(R.string.ok), new BaudSettingsClickListener(this, dialogView));
        builder.setNegativeButton(status.getString(R.string.cancel), new QuickSetupCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();

    }




}
