/*
 * Common base type that lets files, folders and the parent entry share one listing.
 */
package cz.alvevo.cncdatatransfer;

public class FileItemBase{
    public FileItemBase()
    {}
}
