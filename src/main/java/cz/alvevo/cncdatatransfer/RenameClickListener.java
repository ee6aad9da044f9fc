package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Accept the name.
 */
class RenameClickListener implements DialogInterface.OnClickListener {

    /**
     * The current file object.
     */
    final FileItem item;

    /**
     * The dialogs edit text to retrieve file's name.
     */
    final EditText input;
    /**
     * The instance that has created this object.
     */
    final FileListAdapter owner;

    /**
     * Constructor.
     *
     * @param fileListAdapter The caller instance.
     * @param file             The current file object.
     * @param name           The dialogs edit text to retrieve file's name.
     */
    RenameClickListener(FileListAdapter fileListAdapter, FileItem file, EditText name) {
        owner = fileListAdapter;
        item = file;
        input = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        DebugLog.log(this, "OnClickListener callCheckIfExist", true);
        // The entry's name is changed before checkAndSaveFile runs, so the check receives the
        // entry already carrying the new name. Empty text is accepted as it is.
        dialog.dismiss();
        String s;

        s = input.getText().toString();
        item.setName(s);
        DebugLog.log(this, "callCheckIfExist", true);
        owner.checkAndSaveFile(item);
    }
}
