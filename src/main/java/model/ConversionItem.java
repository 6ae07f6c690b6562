package model;

/**
 * One finished conversion: path is the output file path or document URI. id is its key in
 * PrefsHelper's store, 0 until it is first saved.
 */
public final class ConversionItem {
    public String path;
    public long id;

    public ConversionItem(String path) {
        this.path = path;
    }
}
