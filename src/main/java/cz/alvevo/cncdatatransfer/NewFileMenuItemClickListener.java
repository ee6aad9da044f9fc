/*
 * Maps the popup's createNewFile and createNewFolder items to the matching MainActivity calls.
 */
package cz.alvevo.cncdatatransfer;

import android.view.MenuItem;
import android.widget.PopupMenu;

class NewFileMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final NewFileButtonClickListener owner;
    NewFileMenuItemClickListener(NewFileButtonClickListener o) { owner=o; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.createNewFile)
            owner.activity.createNewFile();
        if (id == R.id.createNewFolder)
            owner.activity.createNewFolder();

        // True marks the click as handled for every item id, matched or not.
        return true;
    }
}
