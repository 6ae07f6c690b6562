/*
 * Builds and shows the modal dialog where the user picks an output format, a quality preset or
 * custom bitrate, frequency and channels, and a destination folder for the selected files.
 * showDialog inflates the layout and shows it, then fills the spinners and wires the radio buttons
 * to two shared listeners that update formatCode and qualityMode. It then sets the file name and
 * destination from the shared selection and saved preferences. Each format change calls
 * refreshSpinners so the spinner choices follow the format. The edit, folder, convert and cancel
 * click listeners each receive this object and read its public fields, such as dialog,
 * selectedPath, formatCode and qualityMode.
 */
package app.conversion;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.documentfile.provider.DocumentFile;

import app.media.AdHelper;
import app.media.DefaultStorage;

import app.paths.PathUtils;

import app.util.Preferences;
import common.StorageUtils;

import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;

import java.io.File;
import java.util.ArrayList;

import state.SelectionStore;

// ─────────────────────────────────────────────
// Conversion settings dialog
// ─────────────────────────────────────────────
public final class ConversionSettingsDialog {

    /**
     * Used to build the dialog and as the context for strings, preferences and document lookups.
     */
    public Activity activity;
    /**
     * Set from outside when a base activity hosts the dialog; the cancel and storage-choice
     * listeners use it when it is not null.
     */
    public BaseActivity baseActivity = null;
    /**
     * Alternative host, used by StorageChoiceListener when baseActivity is null.
     */
    public BatchPickerActivity batchActivity = null;
    /**
     * Output destination: a directory path in file-path mode, otherwise a tree Uri string.
     * showDialog does not reset it, so a value from an earlier showing stays when no saved
     * location qualifies.
     */
    public String selectedPath;
    /**
     * Null until showDialog creates the dialog; refreshSpinners and several listener paths check
     * it before looking up views.
     */
    public AlertDialog dialog = null;
    /**
     * Source of the bitrate, frequency and channel lists for each formatCode.
     */
    public FormatCapabilities formatOptions;
    /**
     * Set by qualityListener: 1 same, 2 high, 3 average, 4 low, 5 custom. showDialog resets it
     * to 1.
     */
    public int qualityMode = 1;
    /**
     * Numeric format set by formatListener; 1 is the value set for the mp3 button, and
     * refreshSpinners reads it.
     */
    public int formatCode = 1;

    /**
     * Shared by every format radio button. The buttons span two RadioGroups, so both are cleared
     * and the clicked one is checked again. All quality presets are then shown again, which brings
     * back a same-quality option hidden by an earlier amr_nb, amr_wb or gp pick. Finally the
     * button id is mapped to formatCode and the spinners are refreshed.
     */
    public CompoundButton.OnCheckedChangeListener formatListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking also fires this listener, including through clearCheck below, and is
            // ignored.
            if (!isChecked) return;

            if (dialog != null) {
                ((RadioGroup) dialog.findViewById(R.id.format_1)).clearCheck();
                ((RadioGroup) dialog.findViewById(R.id.format_2)).clearCheck();
            }

            ((AppCompatRadioButton) buttonView).setChecked(true);

            if (dialog != null) {
                dialog.findViewById(R.id.same_quality).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.low_quality).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.average_quality).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.high_quality).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.customization).setVisibility(View.VISIBLE);
            }

            switch (buttonView.getId()) {
                case R.id.aac:
                    formatCode = 10;
                    break;
                case R.id.ac3:
                    formatCode = 11;
                    break;
                case R.id.aiff:
                    formatCode = 9;
                    break;
                case R.id.flac:
                    formatCode = 12;
                    break;
                case R.id.mp2:
                    formatCode = 17;
                    break;
                case R.id.mp3:
                    formatCode = 1;
                    break;
                case R.id.m4a:
                    formatCode = 3;
                    break;
                case R.id.m4b:
                    formatCode = 4;
                    break;
                case R.id.m4r:
                    formatCode = 5;
                    break;
                case R.id.oga:
                    formatCode = 19;
                    break;
                case R.id.ogg:
                    formatCode = 13;
                    break;
                case R.id.opus:
                    formatCode = 14;
                    break;
                case R.id.amr_nb:
                    formatCode = 7;
                    // For amr_nb, amr_wb and gp the same-quality preset is hidden. If it was
                    // selected, low quality is checked first; through qualityListener that sets
                    // qualityMode to 4, so no hidden option stays chosen.
                    if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                    }
                    dialog.findViewById(R.id.same_quality).setVisibility(View.GONE);
                    break;
                case R.id.amr_wb:
                    formatCode = 8;
                    if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                    }
                    dialog.findViewById(R.id.same_quality).setVisibility(View.GONE);
                    break;
                case R.id.gp:
                    formatCode = 18;
                    if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                    }
                    dialog.findViewById(R.id.same_quality).setVisibility(View.GONE);
                    break;
                case R.id.wav:
                    formatCode = 2;
                    break;
                case R.id.wma:
                    formatCode = 15;
                    break;
                case R.id.wv:
                    formatCode = 16;
                    break;
            }

            // Runs after every format change, even for an id with no case, so the spinner lists
            // and the bitrate or bit-depth label match formatCode.
            refreshSpinners();
        }
    };

    /**
     * Shared by the five quality buttons. It maps the checked button to qualityMode and shows the
     * extra_options panel only for customization, hiding it for every preset.
     */
    public CompoundButton.OnCheckedChangeListener qualityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignore the unchecked side of each switch so qualityMode is set once per change.
            if (!isChecked) return;

            ((AppCompatRadioButton) buttonView).setChecked(true);
            
            switch (buttonView.getId()) {
                case R.id.same_quality:
                    qualityMode = 1;
                    if (dialog != null) {
                        dialog.findViewById(R.id.extra_options).setVisibility(View.GONE);
                    }
                    break;
                case R.id.low_quality:
                    qualityMode = 4;
                    if (dialog != null) {
                        dialog.findViewById(R.id.extra_options).setVisibility(View.GONE);
                    }
                    break;
                case R.id.average_quality:
                    qualityMode = 3;
                    if (dialog != null) {
                        dialog.findViewById(R.id.extra_options).setVisibility(View.GONE);
                    }
                    break;
                case R.id.high_quality:
                    qualityMode = 2;
                    if (dialog != null) {
                        dialog.findViewById(R.id.extra_options).setVisibility(View.GONE);
                    }
                    break;
                case R.id.customization:
                    qualityMode = 5;
                    if (dialog != null) {
                        dialog.findViewById(R.id.extra_options).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Creates the capability source once per dialog object, before any showing.
     */
    public ConversionSettingsDialog(Activity activity) {
        this.activity = activity;
        formatOptions = new FormatCapabilities(activity);
    }

    /**
     * clearSelection is passed through to the cancel button, where 1 empties the selection on cancel.
     */
    public void showDialog(final int clearSelection) {
        // Resets the format to MP3 and the quality to "same" so they match the freshly inflated
        // layout's checked buttons.
        formatCode = 1;
        qualityMode = 1;

        // Inflated into a new LinearLayout, so each showing starts from the layout's default
        // checked buttons.
        LinearLayout containerLayout = new LinearLayout(activity);
        View.inflate(activity, R.layout.dialog_conversion_settings, containerLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through dismiss() calls such as the cancel
        // button's; DialogDismissHandler receives each dismissal.
        builder.setView(containerLayout)
                .setCancelable(false)
                .setOnDismissListener(new DialogDismissHandler(this));
        dialog = builder.create();

        // The dialog field is already set here, but with a destroyed activity nothing is shown and
        // no listeners are wired.
        if (activity.isDestroyed()) return;
        dialog.show();

        // Filled after show() with formatCode already reset to 1, so the spinners start with that
        // format's lists.
        refreshSpinners();

        ((AppCompatRadioButton) dialog.findViewById(R.id.aac)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.ac3)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.aiff)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.amr_nb)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.amr_wb)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4a)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4b)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4r)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.mp2)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.mp3)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.oga)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.ogg)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wav)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.opus)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.flac)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wma)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wv)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wv)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.gp)).setOnCheckedChangeListener(formatListener);

        ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.average_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.high_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.customization)).setOnCheckedChangeListener(qualityListener);

        String fileName;
        // Copy the shared selection so the count and the first entry come from one snapshot.
        ArrayList<String> tmpSelectedSrcFilePaths = new ArrayList<>();
        tmpSelectedSrcFilePaths.addAll(SelectionStore.get().selectedPaths);

        // One file shows its name and hides the edit button. Any other count, zero included, shows
        // a count label with the edit button instead; for example, 3 paths give "3 " plus the
        // selections string.
        if (tmpSelectedSrcFilePaths.size() == 1) {
            if (StorageUtils.usesFilePaths()) {
                fileName = PathUtils.getName(tmpSelectedSrcFilePaths.get(0));
                ((TextView) dialog.findViewById(R.id.file_name)).setText(fileName);
            } else {
                // Without file paths the entry is a content Uri string, so the name comes from its
                // DocumentFile.
                DocumentFile file = DocumentFile.fromSingleUri(activity, Uri.parse(tmpSelectedSrcFilePaths.get(0)));
                fileName = PathUtils.getName(file.getName());
                ((TextView) dialog.findViewById(R.id.file_name)).setText(fileName);
            }

            dialog.findViewById(R.id.edit).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.file_name_display)).setText(tmpSelectedSrcFilePaths.size() + " " + activity.getString(R.string.selections));
            dialog.findViewById(R.id.file_name).setVisibility(View.GONE);
            dialog.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        }

        dialog.findViewById(R.id.edit).setOnClickListener(new EditClickListener(this));

        // In file-path mode the default storage directory is tried first and the saved location
        // second, so a saved folder that is still a directory wins. A candidate that is not a
        // directory leaves the field and label unchanged.
        if (StorageUtils.usesFilePaths()) {
            String savedPath = DefaultStorage.path;

            if (new File(savedPath).isDirectory()) {
                selectedPath = savedPath;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }

            savedPath = Preferences.getString(activity, "CACHE_SELECTED_STORAGE_URI");
            if (savedPath != null && new File(savedPath).isDirectory()) {
                selectedPath = savedPath;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }
        } else {
            // Otherwise only a saved tree Uri counts, and only when AdHelper.canAccessTree accepts
            // it and the folder exists. The label then shows .../name/ instead of the full Uri.
            String savedPath = Preferences.getString(activity, "CACHE_SELECTED_STORAGE_URI");

            if (savedPath != null) {
                Uri savedUri = Uri.parse(savedPath);

                if (AdHelper.canAccessTree(activity, savedUri)) {
                    DocumentFile file = DocumentFile.fromTreeUri(activity, savedUri);
                    if (file != null && file.exists()) {
                        selectedPath = file.getUri().toString();
                        ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(".../" + file.getName() + "/");
                    }
                }
            }
        }

        // Click handlers are attached last; each one receives this object and reads its fields at
        // click time.
        dialog.findViewById(R.id.select_path).setOnClickListener(new SelectPathClickListener(this));
        dialog.findViewById(R.id.convert).setOnClickListener(new ConvertClickListener(this));
        dialog.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, clearSelection));
    }

    /**
     * Binds the values to the spinner using the platform's simple item and dropdown layouts.
     */
    public void fillSpinner(Spinner spinner, String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Does nothing before showDialog creates the dialog. Otherwise it replaces all three spinners'
     * lists with formatOptions' lists for the current formatCode, then sets the bitrate label.
     */
    public void refreshSpinners() {
        if (dialog != null) {
            FormatCapabilities.CapabilityLists capabilityLists = formatOptions.capabilitiesFor(formatCode);
            fillSpinner((Spinner) dialog.findViewById(R.id.bitrate), capabilityLists.bitrates);
            fillSpinner((Spinner) dialog.findViewById(R.id.frequency), capabilityLists.frequencies);
            fillSpinner((Spinner) dialog.findViewById(R.id.channel), capabilityLists.channels);

            // AIFF, FLAC and WAV take a bit depth instead of a bitrate
            if (formatCode == 9 || formatCode == 12 || formatCode == 2) {
                ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(activity.getString(R.string.bit_depth));
            } else {
                ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(activity.getString(R.string.bitrate) + " (kbps/" + activity.getString(R.string.per_channel) + ")");
            }
        }
    }
}
