package cz.alvevo.cncdatatransfer;

import android.view.View;

/**
 * Opens storage selection using the clicked view's context.
 */
class StorageClickListener implements View.OnClickListener {
    final MainActivity activity;

    StorageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.createNewFile(v.getContext());
    }
}
