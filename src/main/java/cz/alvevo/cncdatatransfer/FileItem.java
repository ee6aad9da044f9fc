/*
 * Adds file data to Item: a byte size, an optional path to file content and a description that
 * createDescriptionItem turns into a companion item.
 */
package cz.alvevo.cncdatatransfer;

import java.io.Serializable;

public class FileItem extends Item implements Serializable {
    private long size=0;
    private String path="";
    private String description="";

    public FileItem(Folder parent, String name, String id, long lastModified, long size) {
        super(parent, name, id, lastModified);
        this.size = size;
    }

    /**
     * The exponent picks the prefix; 1536 bytes gives exp 1 and "1.5 KiB" with si false, or "1.5
     * kB" with si true. Values below one unit, negatives included, return early as plain bytes,
     * and the decimal separator follows the default locale.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private String getFileExtension(String fileName) {
        // A dot at index 0 counts as no extension, so ".profile" gives "", and a trailing dot also
        // gives "".
        int dotIndex = fileName.lastIndexOf('.');
        String result = "";
        if (dotIndex > 0) {
            try {
                result = fileName.substring(dotIndex + 1);
            } catch (Exception e) {
                result = "";
            }
        }
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return getFileExtension(name);
    }

    public String getDescription() {
        // A description set to null is reported as "".
        if (description==null) {
            return "";
        }
        return description;
    }

    /**
     * The companion item that CreateFileTask saves beside this file: a new item in the same folder
     * (an empty id, so storage creates it) whose content is the file named by the description.
     */
    public FileItem createDescriptionItem() {
        FileItem result=new FileItem(getParent(), "", "", 0, 0);
        result.setPath(description);
        return result;
    }

    public long getSize() {
        return size;
    }
    public String getPath() {
        return path;
    }
    public boolean hasPath() {
        return !(path.isEmpty());
    }
    public String getFormattedSize() {
        return formatSize(size, true);
    }
}
