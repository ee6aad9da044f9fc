/*
 * Stand-in for the simple-dialog library's SimpleDialog (not served to this build): only its
 * result listener. The host activity implements it; the colour dialog
 * eltos.simpledialogfragment.color.SimpleColorDialog calls it when a colour is picked.
 */
package eltos.simpledialogfragment;

import android.os.Bundle;

public class SimpleDialog {

    public interface OnDialogResultListener {

        /**
         * Receives a dialog result: the dialog's tag, the button (DialogInterface.BUTTON_POSITIVE on
         * a pick) and the extras (the caller's extras plus the result). Returns true when handled.
         */
        boolean onResult(String dialogTag, int which, Bundle extras);
    }
}
