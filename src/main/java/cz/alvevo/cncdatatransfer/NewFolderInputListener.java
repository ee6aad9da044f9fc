package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class NewFolderInputListener
extends FileSystem.InputDialogListener
{
    final FileSystem manager;
    final Folder transfer;
    
    NewFolderInputListener(FileSystem manager, Folder transfer)
    {
        manager.super();
        this.manager = manager;
        this.transfer = transfer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Folder folder = new Folder(transfer, getInputText(), "", 0L);
        manager.checkFolder(folder);
    }
}
