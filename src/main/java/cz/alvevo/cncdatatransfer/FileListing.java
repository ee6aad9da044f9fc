/*
 * Holds one folder's listing: the folder it describes and an ordered list of entries, which
 * callers append with addItem or addItems. getItems returns the live list, so changes made through
 * it alter the listing.
 */
package cz.alvevo.cncdatatransfer;

import java.util.ArrayList;

public class FileListing{

    private ArrayList<FileItemBase> items = new ArrayList<>();
    private Folder folder;
    public FileListing(Folder folder)
    {
        this.folder = folder;
    }
    public Folder getFolder() {
        return folder;
    }

    public ArrayList<FileItemBase> getItems() {
        return items;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void addItem(FileItemBase item)
    {
        this.items.add(item);
    }

    public void addItems(ArrayList<RootFolder> subfolders) {
        this.items.addAll(subfolders);
    }
}
