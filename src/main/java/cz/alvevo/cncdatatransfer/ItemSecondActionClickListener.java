package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class ItemSecondActionClickListener
extends FileSystem.InputDialogListener
{
    final FileSystem manager;
    final NamedItem item;
    
    ItemSecondActionClickListener(FileSystem manager, NamedItem item)
    {
        manager.super();
        this.manager = manager;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        manager.doSecondaryAction(item, getInputText());
    }
}
