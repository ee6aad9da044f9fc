package cz.alvevo.cncdatatransfer;

import android.view.View;

/**
 * Clears the status line, then reloads the current folder.
 */
class RefreshClickListener implements View.OnClickListener {
    final MainActivity activity;
    RefreshClickListener(MainActivity activity) { this.activity=activity; }

    @Override
    public void onClick(View v) {
        activity.showSearchText("");
        activity.fileAdapter.refreshFolder();
    }
}
