/*
 * Stand-in for the simple-dialog library's result listener (shrunk name c.a.l.a_2; not served
 * to this build). The host activity implements it; the colour dialog
 * eltos.simpledialogfragment.color.f_2 calls it when a colour is picked.
 */
package c.a.l;

import android.os.Bundle;

public interface a_2 {

    /**
     * Receives a dialog result: the dialog's tag, the button (DialogInterface.BUTTON_POSITIVE on
     * a pick) and the extras (the caller's extras plus the result). Returns true when handled.
     */
    boolean a(String dialogTag, int which, Bundle extras);
}
