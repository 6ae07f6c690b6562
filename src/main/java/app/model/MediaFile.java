package app.model;

/**
 * One MediaStore row of a URI-mode scan. dateModified is in milliseconds.
 */
public final class MediaFile {
    public String uri;
    public String displayName;
    public long size;
    public long dateModified;
    public String relativePath;
}
