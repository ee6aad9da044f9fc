package cz.alvevo.cncdatatransfer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Attached to the editor once the file is loaded. Every edit marks the file as modified, so Back
 * asks to save, and colours the G-code again.
 */
class EditFileTextWatcher implements TextWatcher {

    final EditFileActivity activity;

    EditFileTextWatcher(EditFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        activity.modified = true;
        activity.highlightSyntax(e);
    }
}
