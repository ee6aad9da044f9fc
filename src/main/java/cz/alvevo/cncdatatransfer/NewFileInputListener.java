package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class NewFileInputListener extends FileSystem.InputDialogListener
  {
    final FileSystem controller;
    final Folder target;

    NewFileInputListener(FileSystem controller, Folder target)
      {
        // InputDialogListener is an inner class of FileSystem, so its constructor needs the
        // enclosing instance passed this way.
        controller.super();
        this.controller = controller;
        this.target = target;
      }

    @Override
    public void onClick(DialogInterface dialog, int which)
      {
        // Builds a new entry in target named by the typed text, with the remaining fields empty or
        // zero.
        FileItem job = new FileItem(target, getInputText(), "", 0L, 0L);
        controller.checkFile(job);
      }
  }
