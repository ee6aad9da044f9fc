package cz.alvevo.cncdatatransfer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles taps in the file list. Folders and the parent link change the working folder and refresh
 * the list, and files run the action chosen in settings.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;
    ListItemClickListener(MainActivity a) {activity = a; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem f=(FileItem)activity.fileListAdapter.getItem(position);
        if (f instanceof FolderEntry) {
            activity.fileListAdapter.setWorkingFolder((FolderEntry) f);
            activity.refreshFileList();
        }
        if (f instanceof ParentFolderLink) {
            activity.fileListAdapter.goToParentFolder();
            activity.refreshFileList();
        }
        // a file action runs only when none is already pending
        if (f instanceof FileEntry && !activity.fileActionPending) {
            AppSettings.FileAction fileActionResourceID = activity.appSettings.fileSettings.getFileAction();
            // The switch has no default, so any other FileAction value does nothing and leaves
            // fileActionPending unchanged.
            switch (fileActionResourceID) {
                case SEND_DATA:
                    activity.sendTheFile(position);
                    activity.fileActionPending = true;
                    break;
                case EDIT:
                    activity.showFileFragment(position, true);
                    activity.fileActionPending = true;
                    break;
                case VIEW:
                    activity.showFileFragment(position, false);
                    activity.fileActionPending = true;
                    break;
            }
        }
    }
}
