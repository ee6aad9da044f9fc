/*
 * Keeps the app's file, serial-port and viewer settings in the default SharedPreferences. Every
 * preference key is the text of a string resource id. One instance is built when the class is
 * initialised. Its constructor creates the FileSettings, SerialSettings and ViewSettings groups,
 * then writes their defaults the first time it runs. The groups are inner classes, so they read
 * and write through the outer prefs and context. Enum values are stored as their constant names
 * and numbers as decimal text, and the getters map these back. Unknown or missing values fall back
 * to each group's defaults.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class AppSettings {

    /**
     * Created during class initialisation, so the first getInstance call runs the constructor and
     * may write the default preferences.
     */
    private final static AppSettings INSTANCE = new AppSettings();
    private Context context;
    private SharedPreferences prefs;
    /**
     * Stays null until setProVersion is called; SerialSettings.getBaudRate and setBaudRateText
     * dereference it, so it must be set before those are used.
     */
    private PurchaseManager proVersion;

    public FileSettings fileSettings;
    public SerialSettings serialSettings;
    public ViewSettings viewSettings;

    /**
     * The three groups are created before initDefaults runs, because it calls their resetDefaults.
     * The context and prefs are set before initDefaults because every put and get goes through
     * them.
     */
    private AppSettings() {

        fileSettings = new FileSettings();
        serialSettings = new SerialSettings();
        viewSettings = new ViewSettings();

        // shared preferences backing all settings
        context = Application.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initDefaults();
    }

    /**
     * Returns the shared settings instance
     */
    static public AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The setters in this class store numbers as strings through putInt, so prefs.getInt throws a
     * ClassCastException for them. The catch then parses the stored string instead. For example,
     * "21" becomes 21. If there is no entry, the default is used. Text that is not a number also
     * gives the default.
     */
    private int getInt(int key, int defaultValue) {
        try {
            return prefs.getInt(context.getResources().getString(key), defaultValue);
        } catch (Exception ex) {

            try {
                return Integer.parseInt(prefs.getString(context.getResources().getString(key), String.valueOf(defaultValue)));
            } catch (Exception ex2) {
                return defaultValue;
            }
        }
    }

    private String getString(int key, String defaultValue) {
        return prefs.getString(context.getResources().getString(key), defaultValue);
    }

    private boolean getBoolean(int key, boolean defaultValue) {
        return prefs.getBoolean(context.getResources().getString(key), defaultValue);
    }

    /**
     * This flag records whether the defaults have been written. It is what stops later starts from
     * overwriting values the user has saved.
     */
    private void setConfigGenerated(boolean generated) {
        putBoolean(R.string.default_configuration_generated_id, generated);
    }

    private boolean isConfigGenerated() {
        return getBoolean(R.string.default_configuration_generated_id, false);
    }

    private void putString(int key, String value) {
        prefs.edit().putString(context.getResources().getString(key), value).apply();
    }

    /**
     * Writes the number as decimal text, not as an int. getInt therefore reads it back through its
     * string-parsing branch.
     */
    private void putInt(int key, int value) {
        prefs.edit().putString(context.getResources().getString(key), String.valueOf(value)).apply();
    }

    private void putBoolean(int key, boolean value) {
        prefs.edit().putBoolean(context.getResources().getString(key), value).apply();
    }


    /**
     * Reads a value the same way getInt does, then narrows it to a byte. The narrowing keeps only
     * the low 8 bits, so a stored 300 would come back as 44.
     */
    private byte getByte(int key, byte defaultValue) {
        try {
            return (byte) prefs.getInt(context.getResources().getString(key), defaultValue);
        } catch (Exception ex) {

            try {
                return (byte) Integer.parseInt(prefs.getString(context.getResources().getString(key), String.valueOf(defaultValue)));

            } catch (Exception ex2) {
                return defaultValue;
            }
        }
    }

    // writes the default configuration if none has been generated yet
    private void initDefaults() {
        // The defaults are written only if the flag has never been set. Every later start keeps
        // the stored values.
        if (!isConfigGenerated()) {
            fileSettings.resetDefaults();
            serialSettings.resetDefaults();
            viewSettings.resetDefaults();
        }

        // The flag is set on every start, including when the defaults were already written before.
        setConfigGenerated(true);
    }

    /**
     * Supplies the purchase state that the baud-rate getter and text setter need. This must be
     * called before either of them.
     */
    public void setProVersion(PurchaseManager proVersion) {
        this.proVersion = proVersion;
    }

    /**
     * Keeps the file-browser preferences: the default action, the extension, the filter and search
     * text, the sort order and the storage type. It also holds the nested groups for local, FTP
     * and Google Drive storage.
     */
    public class FileSettings {

        public final static String MPF_EXTENSION = "mpf";

        private final FileAction defaultFileAction = FileAction.VIEW;
        private final String defaultFileExtension = MPF_EXTENSION;
        private final StorageType defaultStorageType = StorageType.LOCAL;
        private final SortOrder defaultSortOrder = SortOrder.NAME_ASC;

        public LocalSettings localSettings;

        public FtpSettings ftpSettings;

        public GoogleDriveSettings googleDriveSettings;

        public FileSettings() {
            localSettings = new LocalSettings();
            ftpSettings = new FtpSettings();
            googleDriveSettings = new GoogleDriveSettings();
        }

        /**
         * Resets the filter to empty. The search string is left as it is, since it is not part of
         * the defaults.
         */
        private void resetDefaults() {
            DebugLog.log(this, "generateDefaultConfiguration", true);

            setDefaultFileAction(defaultFileAction);
            setDefaultFileExtension(defaultFileExtension);
            setFilterString("");
            setSortingOrder(defaultSortOrder);
            setStorageType(defaultStorageType);
            setCreatePartProgramList(false);
        }

        /**
         * Maps the stored name back to a FileAction. An empty or unknown value gives VIEW.
         */
        public FileAction getDefaultFileAction() {
            switch (getString(R.string.default_file_action_id, "")) {
                case "EDIT":
                    return FileAction.EDIT;
                case "VIEW":
                    return FileAction.VIEW;
                case "SEND_DATA":
                    return FileAction.SEND_DATA;
                case "NONE":
                    return FileAction.NONE;
            }

            return defaultFileAction;
        }

        public void setSearchString(String string) {
            putString(R.string.search_string_id, string);
        }

        public String getFilterString() {
            return getString(R.string.filter_string_id, "");
        }

        public String getSearchString() {
            return getString(R.string.search_string_id, "");
        }

        /**
         * Returns NAME_ASC when nothing is stored or the stored text matches no sort order.
         */
        public SortOrder getSortingOrder() {
            String sortingOrder = getString(R.string.sorting_by_id, "");

            DebugLog.log(this, "getSortingBy: " + sortingOrder, true);

            switch (sortingOrder) {
                case "NAME_ASC":
                    return SortOrder.NAME_ASC;
                case "NAME_DESC":
                    return SortOrder.NAME_DESC;
                case "DATE_ASC":
                    return SortOrder.DATE_ASC;
                case "DATE_DESC":
                    return SortOrder.DATE_DESC;
            }

            return defaultSortOrder;
        }

        public StorageType getStorageType() {
            // The "LOCAL" fallback and the switch's fallback both lead to LOCAL. So a missing or
            // unknown value always gives local storage.
            String storageType = getString(R.string.storage_type_id, "LOCAL");

            DebugLog.log(this, "getStorageType: " + storageType, true);

            switch (storageType) {
                case "LOCAL":
                    return StorageType.LOCAL;
                case "FTP":
                    return StorageType.FTP;
                case "GOOGLE_DRIVE":
                    return StorageType.GOOGLE_DRIVE;
            }

            DebugLog.log(this, "getStorageType: " + storageType, true);

            return defaultStorageType;
        }

        public boolean isCreatePartProgramList() {
            return getBoolean(R.string.create_part_program_list, false);
        }

        public String getDefaultFileExtension() {
            return getString(R.string.default_file_ext_id, MPF_EXTENSION);
        }

        public void setCreatePartProgramList(boolean createPartProgramList) {
            putBoolean(R.string.create_part_program_list, createPartProgramList);
        }

        /**
         * These strings must match the cases in getDefaultFileAction, or a saved action would read
         * back as the default.
         */
        public void setDefaultFileAction(FileAction defaultFileAction) {
            switch (defaultFileAction) {
                case EDIT:
                    putString(R.string.default_file_action_id, "EDIT");
                    break;
                case VIEW:
                    putString(R.string.default_file_action_id, "VIEW");
                    break;
                case SEND_DATA:
                    putString(R.string.default_file_action_id, "SEND_DATA");
                    break;
                case NONE:
                    putString(R.string.default_file_action_id, "NONE");
                    break;
            }
        }

        public void setFilterString(String filterString) {
            putString(R.string.filter_string_id, filterString);
        }

        public void setStorageType(StorageType storageType) {
            switch (storageType) {
                case LOCAL:
                    putString(R.string.storage_type_id, "LOCAL");
                    break;
                case FTP:
                    putString(R.string.storage_type_id, "FTP");
                    break;
                case GOOGLE_DRIVE:
                    putString(R.string.storage_type_id, "GOOGLE_DRIVE");
                    break;
            }

            DebugLog.log(this, "setStorageType: " + storageType, true);
        }

        public void setSortingOrder(SortOrder sorting) {
            switch (sorting) {
                case DATE_ASC:
                    putString(R.string.sorting_by_id, "DATE_ASC");
                    break;
                case DATE_DESC:
                    putString(R.string.sorting_by_id, "DATE_DESC");
                    break;
                case NAME_ASC:
                    putString(R.string.sorting_by_id, "NAME_ASC");
                    break;
                case NAME_DESC:
                    putString(R.string.sorting_by_id, "NAME_DESC");
                    break;
            }
        }

        public void setDefaultFileExtension(String defaultFileExtension) {
            putString(R.string.default_file_ext_id, defaultFileExtension);
        }

        /**
         * The fields are only the fallbacks returned when no preference is stored; nothing here
         * changes them. Port 21 is the standard FTP control port.
         */
        public class FtpSettings {

            private String defaultFolder = "/";
            private String host = "192.168.1.1";
            private String password = "password";
            private int port = 21;

            private String userName = "username";

            public String getDefaultFolder() {
                return getString(R.string.default_ftp_folder_id, defaultFolder);
            }

            public String getHostName() {
                return getString(R.string.host_name_id, host);
            }

            public String getPassword() {
                return getString(R.string.password_id, password);
            }

            /**
             * Reads the port through getInt. A value stored as text, such as "2121", is parsed,
             * and text that is not a number gives 21.
             */
            public int getPort() {
                return getInt(R.string.port_id, port);
            }

            public String getUserName() {
                return getString(R.string.user_name_id, userName);
            }

            public void setDefaultFolder(String defaultFolder) {
                putString(R.string.default_ftp_folder_id, defaultFolder);
            }
        }

        public class GoogleDriveSettings {

            public String getEmail() {
                return getString(R.string.google_drive_email_id, "");
            }

            public void setEmail(String email) {
                putString(R.string.google_drive_email_id, email);
            }
        }

        public class LocalSettings {

            /**
             * Without a saved folder, this uses the absolute path of the device's external storage
             * directory.
             */
            public String getLocalFolder() {
                return getString(R.string.default_local_folder_id, Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            public void setLocalFolder(String folder) {
                putString(R.string.default_local_folder_id, folder);
            }
        }
    }

    /**
     * Keeps the serial-line preferences. The defaults are 300 baud, 7 data bits, even parity, 2
     * stop bits and hardware flow control. By default it does not stop at an EOF character, has a
     * timeout of 0 and does not wait for XON, and text mode is off.
     */
    public class SerialSettings {

        private final int defaultBaudRate = 300;
        private final byte defaultDataBits = 7;
        private final Parity defaultParity = Parity.EVEN;
        private final byte defaultStopBits = 2;
        private final FlowControl defaultFlowControl = FlowControl.HARDWARE;
        private final boolean defaultStopWithEof = false;
        private final String defaultEofCharacter = "1A";
        private final int defaultTimeout = 0;
        private final boolean defaultWaitForXon = false;
        private final boolean defaultTextMode = false;

        private void resetDefaults() {
            setBaudRate(defaultBaudRate);
            setDataBits(defaultDataBits);
            setStopBits(defaultStopBits);
            setParity(defaultParity);
            setFlowControl(defaultFlowControl);
            setStopWithEof(defaultStopWithEof);
            setEofCharacter(defaultEofCharacter);
            setTimeout(defaultTimeout);
            setWaitForXon(defaultWaitForXon);
            setTextMode(defaultTextMode);
        }

        /**
         * Returns the stored baud rate as text, or "300" when none is stored. It needs proVersion
         * to be set.
         */
        public String getBaudRate() {
            if (proVersion.isUnlimitedVersionPurchased()) {
                return getString(R.string.baud_rate_id, String.valueOf(defaultBaudRate));
            } else {
                return getString(R.string.baud_rate_id, "300");
            }
        }

        /**
         * Reads the data bits through getByte. The stored "7" becomes 7.
         */
        public byte getDataBits() {
            return getByte(R.string.data_bits_id, defaultDataBits);
        }

        /**
         * Returns the raw stored text rather than the parsed number.
         */
        public String getDataBitsText() {
            return getString(R.string.data_bits_id, String.valueOf(defaultDataBits));
        }

        public void setStopBitsText(String num) {
            putString(R.string.stop_bits_id, num);
        }
        /**
         * Turns the current flow control into a label taken from the app's string resources. This
         * is for display only.
         */
        public String getFlowControlLabel() {

            FlowControl flowControl = getFlowControl();

            switch (flowControl) {
                case HARDWARE:
                    return context.getResources().getString(R.string.rtscts);
                case SOFTWARE:
                    return context.getResources().getString(R.string.xonxoff);
                case NONE:
                    return context.getResources().getString(R.string.flow_none);
            }

            return context.getResources().getString(R.string.flow_none);
        }

        /**
         * An empty or unrecognised stored name gives EVEN, the default parity.
         */
        public Parity getParity() {

            switch (getString(R.string.parity_id, "")) {
                case "NONE":
                    return Parity.NONE;
                case "EVEN":
                    return Parity.EVEN;
                case "ODD":
                    return Parity.ODD;
                case "MARK":
                    return Parity.MARK;
                case "SPACE":
                    return Parity.SPACE;
            }

            return defaultParity;
        }

        public String getParityLabel() {

            switch (getParity()) {
                case NONE:
                    return context.getResources().getString(R.string.parity_none);
                case EVEN:
                    return context.getResources().getString(R.string.parity_even);
                case ODD:
                    return context.getResources().getString(R.string.parity_odd);
                case MARK:
                    return context.getResources().getString(R.string.parity_mark);
                case SPACE:
                    return context.getResources().getString(R.string.parity_space);
            }

            return context.getResources().getString(R.string.parity_none);
        }

        public String getParityText() {

            return getString(R.string.parity_id, "");
        }

        /**
         * Uses getByte, so the stored text must fit in 8 bits. The result is widened to int.
         */
        public int getStopBits() {

            return getByte(R.string.stop_bits_id, defaultStopBits);
        }

        /**
         * A stored 15 is shown as "1.5". Any other value is shown as its number, so 2 gives "2".
         */
        public String getStopBitsLabel() {

            int stopBits = getStopBits();

            if (stopBits == 15) {
                return "1.5";
            }

            return Integer.toString(stopBits);
        }

        public String getStopBitsText() {

            return getString(R.string.stop_bits_id, String.valueOf(defaultStopBits));
        }

        public boolean isTextMode() {
            return getBoolean(R.string.text_mode_id, defaultTextMode);
        }

        /**
         * The value is in seconds, as getTimeoutMillis shows by multiplying it by 1000.
         */
        public int getTimeout() {

            return getInt(R.string.timeout_id, defaultTimeout);
        }

        /**
         * For example, a stored "5" gives 5000. The default 0 gives 0.
         */
        public int getTimeoutMillis() {

            return getInt(R.string.timeout_id, defaultTimeout) * 1000;
        }

        /**
         * Parses the stored text through getInt. "9600" gives 9600, and a missing or non-numeric
         * value gives 300.
         */
        public int getBaudRateValue() {

            return getInt(R.string.baud_rate_id, defaultBaudRate);
        }

        public void setEofCharacter(String strValue) {
            putString(R.string.eof_character_id, strValue);
        }

        public void setParityText(String parity) {
            putString(R.string.parity_id, parity);
        }

        public FlowControl getFlowControl() {

            switch (getString(R.string.flow_control_id, "")) {
                case "HARDWARE":
                    return FlowControl.HARDWARE;
                case "SOFTWARE":
                    return FlowControl.SOFTWARE;
                case "NONE":
                    return FlowControl.NONE;
            }

            return defaultFlowControl;
        }

        /**
         * Stores any number as text without checking the purchase. Unlike setBaudRateText, it is
         * the path resetDefaults uses.
         */
        public void setBaudRate(int baudRate) {
            putString(R.string.baud_rate_id, String.valueOf(baudRate));
        }

        public void setTimeout(int timeout) {
            putInt(R.string.timeout_id, timeout);
        }

        /**
         * Without the unlimited purchase, "300" is written whatever text is passed. With the
         * purchase, the given text is stored as it is.
         */
        public void setBaudRateText(String baudRate) {
            if (proVersion.isUnlimitedVersionPurchased()) {
                putString(R.string.baud_rate_id, baudRate);
            } else {
                putString(R.string.baud_rate_id, "300");
            }
        }

        public void setDataBitsText(String strDataBits) {
            putString(R.string.data_bits_id, strDataBits);
        }

        public void setWaitForXon(boolean wait) {
            putBoolean(R.string.wait_for_xon_id, wait);
        }

        /**
         * Stores the number as text. Passing 15 is what getStopBitsLabel later shows as "1.5".
         */
        public void setStopBits(int stopBits) {
            putString(R.string.stop_bits_id, String.valueOf(stopBits));
        }

        public void setTextMode(boolean textMode) {
            putBoolean(R.string.text_mode_id, textMode);
        }

        public void setDataBits(byte bits) {
            putString(R.string.data_bits_id, String.valueOf(bits));
        }

        /**
         * Writes the constant's name, which getParity maps back to the same constant.
         */
        public void setParity(Parity parity) {

            switch (parity) {
                case NONE:
                    putString(R.string.parity_id, "NONE");
                    break;
                case EVEN:
                    putString(R.string.parity_id, "EVEN");
                    break;
                case ODD:
                    putString(R.string.parity_id, "ODD");
                    break;
                case MARK:
                    putString(R.string.parity_id, "MARK");
                    break;
                case SPACE:
                    putString(R.string.parity_id, "SPACE");
                    break;
                default:
                    putString(R.string.parity_id, "NONE");
            }
        }

        /**
         * Writes the constant's name so that getFlowControl can map it back.
         */
        public void setFlowControl(FlowControl flowControl) {
            switch (flowControl) {
                case HARDWARE:
                    putString(R.string.flow_control_id, "HARDWARE");
                    break;
                case SOFTWARE:
                    putString(R.string.flow_control_id, "SOFTWARE");
                    break;
                case NONE:
                    putString(R.string.flow_control_id, "NONE");
                    break;
                default:
                    putString(R.string.flow_control_id, "HARDWARE");
                    break;
            }
        }

        public void setStopWithEof(boolean stopWithEof) {
            putBoolean(R.string.stop_with_eof_id, stopWithEof);
        }
    }

    /**
     * Keeps the viewer preferences. The defaults are syntax highlighting on, zoom 100, the
     * ISO-8859-1 charset and a file size warning of 200.
     */
    public class ViewSettings {

        private final boolean defaultSyntaxHighlighting = true;
        private final int defaultZoom = 100;
        private final String defaultCharset = "ISO-8859-1";
        private final int defaultFileSizeWarning = 200;

        private void resetDefaults() {
            setSyntaxHighlighting(true);
            setZoom(defaultZoom);
            setCharset(defaultCharset);
            setFileSizeWarning(defaultFileSizeWarning);
        }

        public void setZoom(int zoom) {
            putString(R.string.default_zoom_id, String.valueOf(zoom));
        }

        public boolean isSyntaxHighlighting() {
            return getBoolean(R.string.syntax_highlighting_id, defaultSyntaxHighlighting);
        }

        /**
         * The zoom is written as text by setZoom, so this read goes through getInt's parsing
         * branch.
         */
        public int getZoom() {
            return getInt(R.string.default_zoom_id, defaultZoom);
        }

        public String getCharset() {
            return getString(R.string.default_charset_id, defaultCharset);
        }

        public int getFileSizeWarning() {
            return getInt(R.string.file_size_warning_id, defaultFileSizeWarning);
        }

        public void setCharset(String charset) {
            putString(R.string.default_charset_id, charset);
        }

        public void setSyntaxHighlighting(boolean syntax) {
            putBoolean(R.string.syntax_highlighting_id, syntax);
        }

        /**
         * Stored through putInt as text, so getFileSizeWarning reads it back through getInt's
         * parsing branch.
         */
        public void setFileSizeWarning(int size) {
            putInt(R.string.file_size_warning_id, size);
        }
    }

    /**
     * The names of these constants are written to and read from preferences as literal strings in
     * the setters and getters. Renaming one needs both switches changed, or stored values fall
     * back to the defaults.
     */
    public enum FlowControl {
        HARDWARE,
        SOFTWARE,
        NONE
    }

    public enum Parity {
        NONE,
        EVEN,
        ODD,
        MARK,
        SPACE
    }

    public enum SortOrder {
        NAME_ASC,
        NAME_DESC,
        DATE_ASC,
        DATE_DESC
    }

    public enum StorageType {
        LOCAL,
        FTP,
        GOOGLE_DRIVE
    }

    public enum FileAction {
        SEND_DATA,
        VIEW,
        EDIT,
        NONE
    }
}
