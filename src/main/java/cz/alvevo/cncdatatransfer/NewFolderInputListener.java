/*
 * When the dialog's button is pressed, builds a Folder under the captured parent, named by the
 * typed text, and passes it to the manager's checkFolder.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class NewFolderInputListener
extends FileSystem.InputDialogListener
{
    final FileSystem manager;
    final Folder parent;
    
    NewFolderInputListener(FileSystem manager, Folder parent)
    {
        manager.super();
        this.manager = manager;
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the name comes from the input, and the remaining fields are an empty string and
        // zero.
        Folder folder = new Folder(parent, getInputText(), "", 0L);
        manager.checkFolder(folder);
    }
}
