/*
 * Fixed top-level folders, one for each RootKind, each with a reserved id string and a display
 * name from string resources. The plain ROOT kind has an empty name, which Item's path building
 * treats as the top of the tree, and Item.getId compares ids against the My Drive root id from
 * here.
 */
package cz.alvevo.cncdatatransfer;

public class RootFolder extends Folder {
    private RootKind kind;

    public RootFolder(RootFolder parent, RootKind kind) {
        super(parent, getRootName(kind), getRootId(kind), 0);
        this.kind=kind;
    }

    /**
     * These ids are compared by Item.getId, which swaps the My Drive id for "root".
     */
    public static String getRootId(RootKind kind) {
        switch (kind) {
            case ROOT:
                return "0";
            case MY_DRIVE_ROOT:
                return "-1";
            case COMPUTERS_ROOT:
                return "-2";
            case SHARED_WITH_ME_ROOT:
                return "-3";
            case STARRED_ROOT:
                return "-4";
            default:
                return "0";
        }
    }

    /**
     * Names come from the Application singleton, so that instance has to exist before any named
     * root is built.
     */
    private static String getRootName(RootKind kind) {
        switch (kind) {
            case ROOT:
                return "";
            case MY_DRIVE_ROOT:
                return Application.getInstance().getString(R.string.my_drive);
            case COMPUTERS_ROOT:
                return Application.getInstance().getString(R.string.computers);
            case SHARED_WITH_ME_ROOT:
                return Application.getInstance().getString(R.string.shared_with_me);
            case STARRED_ROOT:
                return Application.getInstance().getString(R.string.starred);
            default:
                return "Unknown";
        }
    }

    public RootKind getRootKind() {
        return this.kind;
    }

    /**
     * Roots have no real modification time, since they are built with 0, so the text is left
     * blank.
     */
    @Override
    public String getModifiedText() {
        return "";
    }

    public enum RootKind {
        MY_DRIVE_ROOT,
        COMPUTERS_ROOT,
        SHARED_WITH_ME_ROOT,
        STARRED_ROOT,
        ROOT
    }
}
