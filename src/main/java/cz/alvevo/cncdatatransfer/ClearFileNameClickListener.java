package cz.alvevo.cncdatatransfer;

import android.view.View;

/**
 * Clears the file name field and the list filter together.
 */
class ClearFileNameClickListener implements View.OnClickListener {
    final MainActivity activity;
    ClearFileNameClickListener(MainActivity a) { activity=a; }

    @Override
    public void onClick(View v) {
        activity.applyFilter("");
        activity.showFilterText("");
    }
}
