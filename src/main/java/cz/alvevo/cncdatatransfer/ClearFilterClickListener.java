package cz.alvevo.cncdatatransfer;

import android.view.View;

/**
 * Clears the list filter and hides the filter bar together.
 */
class ClearFilterClickListener implements View.OnClickListener {
    final MainActivity activity;
    ClearFilterClickListener(MainActivity a) { activity=a; }

    @Override
    public void onClick(View v) {
        activity.applyFilter("");
        activity.showFilterText("");
    }
}
