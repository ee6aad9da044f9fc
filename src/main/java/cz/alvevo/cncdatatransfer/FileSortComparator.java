/*
 * Orders listing entries in three tiers: the parent entry first, then folders, then everything
 * else, and within a tier by the chosen sort order for Item entries. Each tier test turns two
 * booleans into a comparison where true sorts first.
 */
package cz.alvevo.cncdatatransfer;

import java.util.Comparator;

class FileSortComparator implements Comparator<FileItemBase> {
    final FileListAdapter adapter;
    final AppSettings.SortOrder sortOrder;

    FileSortComparator(FileListAdapter fileListAdapter, AppSettings.SortOrder sortOrder) {
        this.adapter = fileListAdapter;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(FileItemBase left, final FileItemBase right) {

        int sortMultiplier = 1;

        //FileTypeSort
        boolean isLeftSpecial = left instanceof ParentFolderItem;
        boolean isRightSpecial = right instanceof ParentFolderItem;

        // Boolean.compareTo ranks true above false, so negating a nonzero result puts the true
        // side first; with a ParentFolderItem on the left and a Folder on the right, 1 becomes -1.
        int res = ((Boolean) isLeftSpecial).compareTo(isRightSpecial);
        sortMultiplier = res != 0 ? -1 : 1;
        res = res * sortMultiplier;

        if (res == 0) {
            boolean isLeftFolder = left instanceof Folder;
            boolean isRightFolder = right instanceof Folder;

            res = ((Boolean) isLeftFolder).compareTo(isRightFolder);
            sortMultiplier = res != 0 ? -1 : 1;
            res = res * sortMultiplier;
        }

        if (res == 0) {
            // Only pairs whose left side is an Item get the name or date ordering; any other pair,
            // or a sort order not listed, compares equal. Names compare ignoring case.
            if (left instanceof Item) {

                switch (sortOrder) {
                    case NAME_ASC:
                        res = ((Item) left).getName().compareToIgnoreCase(((Item) right).getName());
                        break;
                    case NAME_DESC:
                        res = ((Item) right).getName().compareToIgnoreCase(((Item) left).getName());
                        break;
                    case DATE_ASC:
                        res = ((Long) ((Item) left).lastModified).compareTo(((Item) right).lastModified);
                        break;
                    case DATE_DESC:
                        res = ((Long) ((Item) right).lastModified).compareTo(((Item) left).lastModified);
                        break;
                    default:
                        break;
                }
            }
        }
        return res;
    }
}
