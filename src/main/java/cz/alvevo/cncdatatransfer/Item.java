/*
 * Base entry of the folder tree, holding a name, a storage id, a parent folder, a modification
 * time, a star flag and a colour resource. Paths are derived by walking the parent links up to an
 * unnamed folder or a missing parent. Items are built either from explicit values or by parsing a
 * separator path into a new chain of folders.
 */
package cz.alvevo.cncdatatransfer;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Item extends FileItemBase implements Serializable {
    protected String name;
    protected String id;
    protected Folder parent;
    protected long lastModified;
    protected boolean starred;
    protected int color;

    public Item(Folder parent, String name, String id, long lastModified) {
        this.name=name;
        this.id=id;
        this.parent=parent;
        this.lastModified=lastModified;
        this.starred=false;
        // Every new item gets the primary colour resource until setColor changes it.
        this.color=R.color.colorPrimary;
        DebugLog.log(this, "new: " + describe(), false);
    }

    public void setStarred(boolean starred) {this.starred=starred;}
    public int getColor() {return this.color;}
    public String getId() {
        // The My Drive root id is rewritten to "root" in the field itself, so every later call,
        // and the field, return "root".
        if (RootFolder.getRootId(RootFolder.RootKind.MY_DRIVE_ROOT).equals(this.id)) {
            id="root";
        }
        return this.id;
    }
    public String getModifiedText() {
        // Combines the locale's short date with a 24-hour time.
        Date modifiedDate=new Date(this.lastModified);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return DateFormat.getDateInstance(DateFormat.SHORT).format(modifiedDate)+" "+sdf.format(modifiedDate);
    }
    public String getName() {return this.name;}
    public Folder getParent() {return this.parent;}
    protected String getParentPath() {
        // The recursion stops at a missing or unnamed parent, so for c under b under a under an
        // unnamed root this gives "/a/b" and getFullPath gives "/a/b/c".
        if (this.parent==null){
            return "";
        } else if (!this.parent.getName().isEmpty()) {
            return this.parent.getParentPath() + File.separator + this.parent.getName();
        } else {
            return "";
        }
    }
    protected String getFullPath() {
        return this.getParentPath() + File.separator + this.getName();
    }
    public boolean isStarred() {return this.starred;}
    public void setColor(int color) {this.color=color;}
    public void setName(String name) {this.name=name;}
    public void setId(String id) {this.id=id;}
    public String describe() {
        if (this.parent!=null) {
            // Includes each ancestor's description recursively, so the log line grows with the
            // folder depth.
            return "name: " + this.name + ", id: " + this.id + ", parentFolder: " + this.parent.describe() + ", lastModified: " + this.lastModified + ", starred: " + this.starred + ", color: " + this.color;
        } else {
            return "name: " + this.name + ", id: " + this.id + ", parentFolder: null" + ", lastModified: " + this.lastModified + ", starred: " + this.starred + ", color: " + this.color;
        }
    }

    /**
     * Builds a fresh chain of folders with empty ids from a separator path: "/a/b/c" gives name c
     * under a new (unnamed root) > a > b chain, so ".." never runs out of parents. The leading
     * separator is dropped so that split yields no empty first segment.
     */
    public Item(String path) {
        if (path.startsWith(File.separator)) {
            path=path.substring(1);
        }
        Folder newFolder=new Folder(null, "", "", 0);
        // split drops trailing empty segments, so "a/b/" gives [a, b], and a path of only
        // separators such as "//" gives no segments at all.
        String[] folders=path.split(File.separator);
        if (folders.length>=2) {
            for (int i=0; i<folders.length-1; i++) {
                newFolder=new Folder(newFolder, folders[i], "", 0);
            }
            this.name=folders[folders.length-1];
            this.parent=newFolder;
        }
        // A single segment is the name under the root; the empty path is the root itself.
        if (folders.length==1) {
            this.name = folders[0];
            this.parent = folders[0].isEmpty() ? null : newFolder;
        }
        if (folders.length==0) {
            this.name = "";
            this.parent = null;
        }
        // These fields are set directly, and unlike the other constructor this one writes no log
        // line.
        this.id="";
        this.lastModified=0;
        this.starred=false;
        this.color=R.color.colorPrimary;
    }
}
