/*
 * Holds the inputs for one conversion: context, request, chosen option strings and a destination
 * document, plus a helper that ranks a variable-bitrate choice.
 */
package app.conversion;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

import kotlin.text.StringsKt;

// ─────────────────────────────────────────────
// Conversion plan
// ─────────────────────────────────────────────
public final class ConversionPlan {

    public Context context = null;
    public ArrayList<String> options = new ArrayList<>();
    public ConversionRequest request = null;
    public String bitrateValue = "";
    public String frequencyValue = "";
    public String channelValue = "";
    public String encodingValue = "";
    public DocumentFile destinationFile = null;

    public ConversionPlan(Context context, ConversionRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * Keeps the bitrate entries for formatCode that contain "vbr" in any case, in list order, and
     * returns their count minus the selected entry's index as text. With five such entries, index
     * 0 gives "5" and index 4 gives "1"; a value not in the list has index -1 and gives count plus
     * one.
     */
    public String vbrRank(String selected, int formatCode) {
        FormatCapabilities optionsBuilder = new FormatCapabilities(context);
        FormatCapabilities.CapabilityLists lists = optionsBuilder.capabilitiesFor(formatCode);

        ArrayList<String> vbrValues = new ArrayList<>();
        for (String value : lists.bitrates) {
            if (StringsKt.contains(value, "vbr", true)) {
                vbrValues.add(value);
            }
        }

        return (vbrValues.size() - vbrValues.indexOf(selected)) + "";
    }

}
