package cz.alvevo.cncdatatransfer;

import android.view.View;

class InputProgressClickListener implements View.OnClickListener {
    final InputProgressActivity activity;

    InputProgressClickListener(InputProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The cancel flag is raised before stopAndExit, so code that polls it sees the cancel
        // while the transfer is being stopped.
        this.activity.stopRequested.set(true);
        this.activity.stopAndExit();
    }

}
