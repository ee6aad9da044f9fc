/*
 * Handles taps on rows of the main file list. The tapped adapter item is tested against each item
 * kind in turn: a folder becomes the working folder, the parent entry moves up one level, and a
 * file runs the configured default action.
 */
package cz.alvevo.cncdatatransfer;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;
    ListItemClickListener(MainActivity a) {activity = a; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to FileItemBase, so every adapter entry must be of that type; the
        // instanceof tests below then pick the branch.
        FileItemBase f=(FileItemBase)activity.fileAdapter.getItem(position);
        if (f instanceof Folder) {
            activity.fileAdapter.setWorkingFolder((Folder) f);
            activity.scrollToTop();
        }
        if (f instanceof ParentFolderItem) {
            activity.fileAdapter.goToParentFolder();
            activity.scrollToTop();
        }
        // a file action runs only when none is already pending
        if (f instanceof FileItem && !activity.fileActionPending) {
            AppSettings.FileAction fileAction = activity.fileSource.fileSettings.getDefaultFileAction();
            // Each handled action sets fileActionPending, which blocks further file taps until it
            // is cleared elsewhere; an action not listed in the switch does nothing and leaves the
            // flag unset.
            switch (fileAction) {
                case SEND_DATA:
                    activity.sendFileToUsb(position);
                    activity.fileActionPending = true;
                    break;
                case EDIT:
                    activity.openItem(position, true);
                    activity.fileActionPending = true;
                    break;
                case VIEW:
                    activity.openItem(position, false);
                    activity.fileActionPending = true;
                    break;
            }
        }
    }
}
