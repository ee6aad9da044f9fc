/*
 * The ".." entry of a listing: it holds the folder being shown and resolves that folder's parent
 * only when asked, so the entry exists even when the parent is null.
 */
package cz.alvevo.cncdatatransfer;

public class ParentFolderItem extends FileItemBase {
    private Folder folder;

    public ParentFolderItem(Folder currentFolder)
    {
        this.folder = currentFolder;
        if(currentFolder.getParent() == null) {
            DebugLog.log(this, "currentFolder.getParentFolder() == null", true);
        }
        else
        {
            DebugLog.log(this, currentFolder.getParent().getName(), false);
        }
    }

    public Folder getParentFolder(){return folder.getParent();}
    public String getDisplayName(){return "..";}
}
