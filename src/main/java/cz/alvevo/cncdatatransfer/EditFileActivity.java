/*
 * Opens the file passed in the intent for viewing or editing: read-only mode shows it in a
 * HighlightJsView, read-write mode in an EditText, and highlightSyntax colors G-code tokens of an
 * Editable with regex rules. onCreate reads the intent extras, the preference colors and the
 * views; onStart then reloads the file on a background FileReadTask thread behind a cancelable
 * progress dialog whenever there are no unsaved edits. The modified flag links the pieces: it
 * blocks reloads, makes back ask whether to save, and in read-write mode makes a charset change
 * write the edits first. Colors come from shared preferences and reach the rules only when
 * highlightSyntax copies them in.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import com.talmelia.highlightjs.HighlightJsView;
import com.talmelia.highlightjs.models.Language;
import com.talmelia.highlightjs.models.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditFileActivity extends android.support.v7.app.AppCompatActivity {

    //set up in onCreate:
    FileItem file;
    /**
     * Shared AppSettings instance; its viewSettings supply the charset, zoom and highlighting
     * switch used throughout this activity.
     */
    AppSettings settings;
    /**
     * Only a default; onCreate always sets it from the EDITING_MODE extra.
     */
    AccessMode accessMode = AccessMode.ReadWrite;
    //edit view:
    EditText editText;
    /**
     * Colors parsed from preferences by loadHighlightColors; each holds 0 until that runs.
     */
    private int keywordColor;
    private int gFunctionColor;
    private int mFunctionColor;
    private int coordinateColor;
    private int feedSpeedColor;
    private int nBlockColor;

    //loader
    private Thread loaderThread;
    ProgressDialog progressDialog;
    HighlightJsView highlightView;

    /**
     * When true, onStart skips reloading, back asks whether to save, and a charset change in
     * read-write mode saves first.
     */
    boolean modified = false;
    AtomicBoolean loadCancelled = new AtomicBoolean(false);
    StringBuilder contentBuilder = new StringBuilder();
    TextWatcher textWatcher = new EditFileTextWatcher(this);

    public static enum AccessMode {ReadOnly, ReadWrite};

    // Construct highlight rules; their colors are set from the color fields before highlighting
    HighlightRule keywordRule = new HighlightRule(Pattern.compile("\\b(LIMS|ANG|ABS|ACOS|ASIN|ATAN|COS|LN|EXP|FIX|FUP|MOD|ROUND|SQRT|SIN|TAN)\\b"), keywordColor);
    HighlightRule gCodeRule = new HighlightRule(Pattern.compile("G\\d+"), gFunctionColor);
    HighlightRule mCodeRule = new HighlightRule(Pattern.compile("M\\d+"), mFunctionColor);
    /**
     * One axis letter, then optional minus signs and dots, then digits; for example "X-1.5"
     * matches as X, -, 1, . and 5.
     */
    HighlightRule coordinateRule = new HighlightRule(Pattern.compile("([XYZABC])\\-*\\.*\\d+\\.*\\d*"), coordinateColor);
    HighlightRule feedSpeedRule = new HighlightRule(Pattern.compile("[FS]\\-*\\d*\\.*\\d*"), feedSpeedColor);
    HighlightRule nBlockRule = new HighlightRule(Pattern.compile("N\\d+"), nBlockColor);

    // Create list of all of the rules
    final HighlightRule[] highlightRules = {
            keywordRule, gCodeRule, mCodeRule, coordinateRule, feedSpeedRule, nBlockRule
    };

    /**
     * The color is mutable so rules built at construction can take the preference colors later.
     */
    private class HighlightRule {
        Pattern pattern;
        int color;

        HighlightRule(Pattern pattern, int color) {
            this.pattern = pattern;
            this.color = color;
        }
    }

    private android.support.v7.app.ActionBar actionBar;

    /**
     * Each call builds a new dialog and replaces the progressDialog field; its maximum is the file
     * size narrowed to int, and canceling it runs EditCancelListener.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading file...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        progressDialog.setMax((int)file.getSize());
        progressDialog.setOnCancelListener(new EditCancelListener(this));
        progressDialog.show();
    }
    /**
     * A Handler is bound to the looper of the thread that creates it, here the main thread, and it
     * is handed to the FileReadTask that the new, not yet started thread runs.
     */
    private Thread createLoaderThread() {
        Handler handler = new Handler();
        return new Thread(new FileReadTask(this, handler));
    }

    /**
     * A missing preference falls back to "black"; Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse.
     */
    private void loadHighlightColors() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        nBlockColor = Color.parseColor(preferences.getString("nblocks_id" , "black"));
        mFunctionColor = Color.parseColor(preferences.getString("mfunctions_id" , "black"));
        coordinateColor = Color.parseColor(preferences.getString("position_coordinates_id" , "black"));
        feedSpeedColor = Color.parseColor(preferences.getString("feedsandspeeds_id" , "black"));
        gFunctionColor = Color.parseColor(preferences.getString("gfunctions_id" , "black"));
        keywordColor = Color.parseColor(preferences.getString("keywords_id" , "black"));

    }

    /*
     * Copies the loaded colors into the highlight rules
     */
    private void applyColorsToRules() {
        keywordRule.color = keywordColor;
        gCodeRule.color = gFunctionColor;
        mCodeRule.color = mFunctionColor;
        coordinateRule.color = coordinateColor;
        feedSpeedRule.color = feedSpeedColor;
        nBlockRule.color = nBlockColor;
    }


    private void updateTitle() {
        // The subtitle is the file name and the charset, for example "part.nc - UTF-8".
        actionBar.setSubtitle(file.getName() + " - " + settings.viewSettings.getCharset());
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, a yes, no and cancel dialog is shown and all three buttons share one
        // EditFileResultListener; without edits the activity ends at once with RESULT_CANCELED.
        if (modified == true) {
            DialogInterface.OnClickListener dialogClickListener = new EditFileResultListener(this);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.save_changes);

            builder.setPositiveButton(getString(R.string.yes), dialogClickListener);
            builder.setNegativeButton(getString(R.string.no), dialogClickListener);
            builder.setNeutralButton(getString(R.string.cancel), dialogClickListener);

            builder.show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_file);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sets the private sHasPermanentMenuKey flag of ViewConfiguration to false through
        // reflection, so the action bar shows its overflow menu even on devices with a hardware
        // menu key; any failure only prints the stack trace.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
            ex.printStackTrace();
        }

        // The EDITING_MODE extra must be present, since equalsIgnoreCase is called on it; any
        // value other than READ_ONLY, in any letter case, gives read-write.
        file = (FileItem) getIntent().getSerializableExtra("FS_FILE");
        settings = AppSettings.getInstance();
        String accessModeString = getIntent().getStringExtra("EDITING_MODE");

        if (accessModeString.equalsIgnoreCase("READ_ONLY")) {
            accessMode = AccessMode.ReadOnly;
        } else {
            accessMode = AccessMode.ReadWrite;
        }

        loadHighlightColors();

        editText = findViewById(R.id.editText);
        highlightView = findViewById(R.id.highlightJsView);

        actionBar = getSupportActionBar();

        // Only one of the two views stays visible: read-only hides the EditText and read-write
        // hides the HighlightJsView.
        if (accessMode == AccessMode.ReadOnly) {
            editText.setVisibility(View.GONE);
            actionBar.setTitle(getString(R.string.view));
        } else {
            highlightView.setVisibility(View.GONE);
            actionBar.setTitle(getString(R.string.edit));
        }

        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.charset, menu);
        CharsetList.addCharsetMenu(menu.findItem(R.id.action_charset));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than the charset parent, home included, is looked up as a charset; an
        // empty name means it is not one, and the home check below still runs for it.
        if (item.getItemId() != R.id.action_charset) {
            String charset = CharsetList.getCharsetName(item.getItemId());
            if (!charset.equalsIgnoreCase("")) {
                // Edits, if any, are written back in the charset they were read with, before the
                // reload reads the file in the new charset. An unedited file is not rewritten.
                if (accessMode == AccessMode.ReadWrite && modified) {
                    saveFile(file.getPath(), editText.getText().toString());
                }
                settings.viewSettings.setCharset(charset);
                updateTitle();

                // The reload uses the charset just set; the loaderThread field is simply pointed
                // at the new thread.
                showLoadingDialog();
                loaderThread = createLoaderThread();
                loaderThread.start();
            }
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity becomes visible, so the file is reloaded on each
        // return, unless it has unsaved edits that a reload would overwrite.
        if (!modified) {
            showLoadingDialog();

            loaderThread = createLoaderThread();
            loaderThread.start();
        }

        // Viewer settings are applied on every start, so a changed highlighting switch or zoom
        // takes effect each time the screen returns.
        if (accessMode == AccessMode.ReadOnly) {
            if (settings.viewSettings.isSyntaxHighlighting()) {
                highlightView.setHighlightLanguage(Language.G_CODE);
            } else {
                highlightView.setHighlightLanguage(Language.DISABLE_HIGHLIGHT);
            }

            highlightView.setTheme(Theme.ARDUINO_LIGHT);
            highlightView.setZoomSupportEnabled(true);
            highlightView.getSettings().setTextZoom(settings.viewSettings.getZoom());
        }

    }


    /**
     * Recolors the whole Editable on each call: old foreground spans are removed, then every match
     * of every rule, in array order, gets a new span. For "G01 X-1.5", gCodeRule colors "G01" and
     * coordinateRule colors "X-1.5".
     */
    void highlightSyntax(Editable e) {

        // When highlighting is off, existing spans are left untouched.
        if (!settings.viewSettings.isSyntaxHighlighting()) {
            return;
        }

        // Colors are copied in on every call because the rules were built with 0.
        applyColorsToRules();
        clearSpans(e, ForegroundColorSpan.class);

        for (HighlightRule rule : highlightRules) {
            Matcher matcher = rule.pattern.matcher(e);
            while (matcher.find()) {
                e.setSpan(new ForegroundColorSpan(rule.color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


    }

    /**
     * Removes only spans of the given class, so spans of other types on the text stay in place.
     */
    private void clearSpans(Editable e, Class<? extends CharacterStyle> clazz) {
        CharacterStyle[] characterStyles = e.getSpans(0, e.length(), clazz);
        for (CharacterStyle characterStyle : characterStyles) {
            e.removeSpan(characterStyle);
        }
    }

    /**
     * Truncates and overwrites the file at path in the current charset. An IOException from write
     * is shown in a toast and makes the result false; one from close is ignored.
     */
    boolean saveFile(String path, String content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            // getBytes with a charset name throws UnsupportedEncodingException, an IOException, so
            // an unknown charset also ends in the toast and false.
            fos.write(content.getBytes(settings.viewSettings.getCharset()));
            return true;
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
    }
}
