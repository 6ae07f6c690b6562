package androidx.work.impl.background.systemjob;

import android.text.Html;
import android.text.Spanned;

public final class b_2 {

    /** HTML to styled text (API 24+ form). */
    public static Spanned e(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
