/*
 * Starts a copy of the captured item under the name typed into the dialog when its button is
 * pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class CopyInputListener
extends FileSystem.InputDialogListener
{
    final FileSystem manager;
    final Item item;
    
    CopyInputListener(FileSystem manager, Item item)
    {
        // InputDialogListener is an inner class of FileSystem, so the manager is its enclosing
        // instance.
        manager.super();
        this.manager = manager;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        manager.startCopy(item, getInputText());
    }
}
