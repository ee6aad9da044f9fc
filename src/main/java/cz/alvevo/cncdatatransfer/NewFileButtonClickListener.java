/*
 * Opens a popup menu anchored on the given button and filled from the new_file_or_folder menu
 * resource, so the user can create a file or a folder.
 */
package cz.alvevo.cncdatatransfer;

import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

class NewFileButtonClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Button button;

    NewFileButtonClickListener(MainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(activity, button);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.new_file_or_folder, popup.getMenu());

        // The item listener reaches the activity through this listener's activity field.
        popup.setOnMenuItemClickListener(new NewFileMenuItemClickListener(this));

        popup.show();
    }
}
