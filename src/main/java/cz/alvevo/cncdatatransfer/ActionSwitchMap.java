/*
 * Builds a lookup table with one slot per FileAction constant, giving SEND_DATA case 1, EDIT case
 * 2 and VIEW case 3, while any other constant keeps 0.
 */
package cz.alvevo.cncdatatransfer;

// Maps AppSettings.FileAction ordinals to switch case numbers
class ActionSwitchMap {

    static final int[] fileActionCases = new int[AppSettings.FileAction.values().length];

    static {
        // Each entry has its own catch, so a NoSuchFieldError for one constant is swallowed and
        // the remaining entries are still filled.
        try {
            fileActionCases[AppSettings.FileAction.SEND_DATA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fileActionCases[AppSettings.FileAction.EDIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fileActionCases[AppSettings.FileAction.VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
