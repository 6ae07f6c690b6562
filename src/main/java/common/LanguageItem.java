package common;

/**
 * One entry of the language list; code is the locale code, e.g. "en".
 */
public final class LanguageItem {
    public final String code;

    public LanguageItem(String code) {
        this.code = code;
    }
}
