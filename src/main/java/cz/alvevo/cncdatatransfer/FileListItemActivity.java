/*
 * Shows the activity_file_list_item layout and does nothing else; it keeps no state and handles no
 * input.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Bundle;

public class FileListItemActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_item);
    }
}
