package cz.alvevo.cncdatatransfer;

import android.view.View;

/**
 * Starts receiving a program from the USB device, using the clicked view's context.
 */
class ReceiveDataClickListener implements View.OnClickListener {
    final MainActivity activity;

    ReceiveDataClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.receiveData(v.getContext());
    }
}
