/*
 * Passes the text typed into an input dialog to FileSystem.startRename for the item captured at
 * construction.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class RenameInputListener
extends FileSystem.InputDialogListener
{
    final FileSystem manager;
    final Item item;
    
    RenameInputListener(FileSystem manager, Item item)
    {
        // InputDialogListener is an inner class of FileSystem, so this instance is bound to the
        // given manager.
        manager.super();
        this.manager = manager;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        manager.startRename(item, getInputText());
    }
}
