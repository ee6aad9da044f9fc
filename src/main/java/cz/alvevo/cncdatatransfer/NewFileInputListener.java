package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class NewFileInputListener extends FileSystem.InputDialogListener
  {
    final FileSystem controller;
    final Folder folder;

    NewFileInputListener(FileSystem controller, Folder folder)
      {
        // InputDialogListener is an inner class of FileSystem, so its constructor needs the
        // enclosing instance passed this way.
        controller.super();
        this.controller = controller;
        this.folder = folder;
      }

    @Override
    public void onClick(DialogInterface dialog, int which)
      {
        // Builds a new entry in the folder named by the typed text, with the remaining fields empty
        // or zero.
        FileItem file = new FileItem(folder, getInputText(), "", 0L, 0L);
        controller.checkFile(file);
      }
  }
