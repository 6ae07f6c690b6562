/*
 * Runs an audio trimming screen for one file. The file is either the single preselected path or
 * one chosen after CutterPermissionListener's request. A content URI is first copied to a local
 * file, then a background CutterLoadThread runs behind a non-cancelable loading dialog. The user
 * picks a range on the waveform by dragging two markers or typing seconds, previews it through
 * AudioPlayer, and onSave hands the range to AudioCutTask. A 100 ms handler loop keeps the text
 * fields and markers in step, with updateDisplay doing the easing, fling decay and playback
 * following. playFrom, stopPlayback and updateDisplay all lock on the activity.
 */
package grant.m4a.to.mp3;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.CutterLoadThread;
import app.listeners.CutterPermissionListener;
import app.listeners.CutterProgressHost;
import app.listeners.OkClickListener;
import app.media.AdHelper;
import app.media.FilePicker;
import app.util.AppUtils;

import app.paths.PathUtils;

import ads.AdManager;

import audio.SoundFile;

import common.LoadingDialog;
import common.MessageHelper;
import common.StorageUtils;

import grant.m4a.to.mp3.view.MarkerView;
import grant.m4a.to.mp3.view.WaveformView;

import java.io.File;
import java.util.Locale;

import dialogs.CancelButtonListener;

import state.AppContextHolder;
import state.SelectionStore;

import app.conversion.AudioCutTask;

@SuppressLint("ClickableViewAccessibility")
public class CutterActivity extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * The same four extensions that onSave maps to an output format index.
     */
    public static final String[] SUPPORTED_FORMATS = {"m4a", "m4b", "m4p", "m4r"};

    /**
     * audioPath keeps the string handed to loadFile, which may be a content URI, and is the path
     * AudioCutTask cuts from. audioUri holds a readable local path, the copied file in URI mode,
     * and stays null until loadFile gets that far, which onSave checks.
     */
    public String audioPath;
    public String audioUri = null;
    public String title = null;
    /**
     * Taken from the loaded file's extension in loadFile; anything other than the four known
     * extensions falls back to index 3 in onSave.
     */
    public String outputFormat = "m4a";

    /**
     * Set just before the loader thread starts and cleared in onDestroy before that thread is
     * joined.
     */
    public boolean isLoading;
    public SoundFile soundFile;
    public String infoText = "";
    public File audioFile;
    public boolean isPlaying = false;
    public LoadingDialog loadingDialog;
    public FloatingActionButton playButton;
    public AudioPlayer audioPlayer = null;
    public CutterLoadThread loaderThread;
    public boolean ignoreFocusChange;
    /**
     * Milliseconds taken from System.nanoTime, so the value is monotonic rather than wall-clock
     * time.
     */
    public long loadStartMillis;
    public String labelText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_cut);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.cut));
        filePicker = new FilePicker(this);
        // Both panels stay hidden until loadFile shows the editor, so no controls are usable
        // before a file exists.
        findViewById(R.id.editor).setVisibility(View.INVISIBLE);
        findViewById(R.id.holder).setVisibility(View.INVISIBLE);
        audioPlayer = new AudioPlayer(this);

        // Hiding the button for 50 ms before acting gives tap feedback; the play, zoom in and zoom
        // out buttons use the same pattern.
        findViewById(R.id.cut_song).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        view.setVisibility(View.INVISIBLE);
                        view.postDelayed(new Runnable() {
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                                onSave();
                            }
                        }, 50);
                    }
                }
        );

        // Exactly one preselected path is loaded at once; zero or several selected paths go
        // through the permission request instead.
        if (SelectionStore.getInstance().selectedPaths.size() == 1)
            loadFile(SelectionStore.getInstance().selectedPaths.get(0));
        else
            AdHelper.requestPermission(this, new CutterPermissionListener(this));

        adManager = new AdManager(this, (LinearLayout) findViewById(R.id.ad_layout));
        adManager.adSpace = (LinearLayout) findViewById(R.id.ad_space);
        adManager.load();
    }

    protected void onSave() {
        // A null waveformView means initViews never ran, so no file has been loaded and there is
        // nothing to cut.
        if (waveformView == null) {
            MessageHelper.show(this, getString(R.string.prompt_select_files));
        } else {
            if(audioUri == null){
                MessageHelper.show(this, getString(R.string.prompt_select_files));
                return;
            }
            // Preview playback is stopped first so the player is idle while the cut runs.
            if (isPlaying) {
                stopPlayback();
            }
            // The indexes are m4a 3, m4b 4, m4r 5 and m4p 6. Unknown or null extensions keep 3.
            int outputFormatIndex = 3;
            if (outputFormat != null) {
                if (outputFormat.toLowerCase(Locale.getDefault()).equalsIgnoreCase("m4a"))
                    outputFormatIndex = 3;
                if (outputFormat.toLowerCase(Locale.getDefault()).equalsIgnoreCase("m4b"))
                    outputFormatIndex = 4;
                if (outputFormat.toLowerCase(Locale.getDefault()).equalsIgnoreCase("m4p"))
                    outputFormatIndex = 6;
                if (outputFormat.toLowerCase(Locale.getDefault()).equalsIgnoreCase("m4r"))
                    outputFormatIndex = 5;
            }
            AudioCutTask audioCutTask = new AudioCutTask(CutterActivity.this);
            audioCutTask.callback = CutterActivity.this;
            // Each bound goes pixel to seconds string to milliseconds. For example, "10.24" from
            // formatTime becomes 10240 ms before formatDuration. The result is therefore rounded
            // to hundredths of a second. Before the waveform is ready formatTime returns "0.0",
            // which yields 0 ms.
            audioCutTask.cut(audioPath,
                    AppUtils.formatDuration((long) (Double.valueOf(formatTime(startPixel)) * 1000.0D)),
                    AppUtils.formatDuration((long) (Double.valueOf(formatTime(endPixel)) * 1000.0D)),
                    outputFormatIndex);
        }
    }

    // Converts a waveform pixel position to seconds, formatted with two decimals
    public final String formatTime(int pixels) {
        if (waveformView != null && waveformView.initialized) {
            double time;
            int haveTime;
            int i;
            // Seconds = pixels × samplesPerFrame / (sampleRate × zoomFactor). With 1024 samples
            // per frame, 44100 Hz and zoom factor 1, pixel 441 gives 10.24 s. haveTime then holds
            // 10 and i holds the rounded hundredths, 24.
            double zoomFactor = waveformView.zoomFactors[waveformView.zoomLevel];
            time = (double) pixels * waveformView.samplesPerFrame / (waveformView.sampleRate * zoomFactor);
            haveTime = (int) time;
            i = (int) ((time - ((double) haveTime)) * 100.0d + 0.5d);
            // Rounding can reach 100 hundredths: 3.996 s gives i = 100, which carries into the
            // seconds and produces "4.00".
            if (i >= 100) {
                haveTime++;
                i -= 100;
                if (i < 10) {
                    i *= 10;
                }
            }
            // Pads single-digit hundredths, so 5.07 s prints as "5.07" rather than "5.7".
            if (i < 10) {
                return haveTime + ".0" + i;
            }
            return haveTime + "." + i;
        }
        return "0.0";
    }

    /**
     * Called after every change to isPlaying so the icon and the spoken description match the
     * state.
     */
    public final void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Synchronized on the activity, the same lock playFrom and updateDisplay take, so a stop
     * cannot interleave with a display pass. It is also the completion callback set in playFrom.
     */
    public final synchronized void stopPlayback() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    public final void loadFile(String filename) {
        // In path mode the given string is used directly as both the cut source and the readable
        // file.
        if (StorageUtils.usesFilePaths()) {
            audioPath = filename;
            audioUri = filename;
        } else {
            audioPath = filename;
            Uri sourceUri = Uri.parse(filename);
            if (sourceUri == null) {
                return;
            }

            // The DocumentFile is resolved through the activity held by AppContextHolder, not
            // through this activity.
            DocumentFile documentFile = DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, sourceUri);
            if (documentFile == null) {
                return;
            }

            String trueFileName = null;
            // If reading the display name throws, the copy is named "unknown.m4a" so loading can
            // still go on.
            try {
                trueFileName = documentFile.getName();
            } catch (Exception e) {
                e.printStackTrace();
                trueFileName = "unknown.m4a";
            }

            // The URI content is copied to a local file. That file's path becomes audioUri and
            // later filePath, while audioPath still keeps the URI.
            String outFile = AppUtils.copyUriToFile(this, sourceUri, trueFileName + "");
            audioUri = outFile;
        }
        // The title shown in the toolbar and the output format both come from the local file's
        // name, so its extension decides the cut format.
        title = PathUtils.getFileName(audioUri);
        outputFormat = PathUtils.getExtension(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        findViewById(R.id.holder).setVisibility(View.INVISIBLE);
        findViewById(R.id.editor).setVisibility(View.VISIBLE);

        // The editor takes a third of the screen height, for example 640 px on a 1920 px display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        findViewById(R.id.editor).getLayoutParams().height = height / 3;
        filePath = audioUri;
        // Cleared so initViews does not attach the previous file's data to the waveform.
        soundFile = null;
        ignoreFocusChange = false;
        // The loop of a file loaded before is stopped, so only one runs.
        if (handler != null) handler.removeCallbacks(updateTimeTask);
        // A new handler is created, the views are bound, and only then does the refresh loop
        // start. The loop reads startInput and waveformView, which initViews sets.
        handler = new Handler();
        initViews();
        handler.postDelayed(updateTimeTask, 100);
        // A failed copy leaves filePath null. The error dialog is shown and no loader is started,
        // although the refresh loop already runs.
        if (filePath == null) {
            showErrorDialog(getResources().getText(R.string.read_error));
            return;
        }

        audioFile = new File(filePath);
        loadStartMillis = System.nanoTime() / 1000000;
        isLoading = true;
        // The dialog cannot be dismissed by back or outside taps; only its cancel button, handled
        // by CancelButtonListener, closes it early.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.messageView.setText(getString(R.string.prompt_loading));
        loadingDialog.builder.setCancelable(false);
        loadingDialog.builder.setNegativeButton(getString(R.string.cancel), new CancelButtonListener(this, 1));
        LoadingDialog loadingDialog = this.loadingDialog;
        loadingDialog.dialog = loadingDialog.builder.create();
        loadingDialog.dialog.show();
        CutterProgressHost progressListener = new CutterProgressHost(this);
        // The loader is started last, after the file, the dialog and isLoading are all set.
        loaderThread = new CutterLoadThread(this, progressListener);
        loaderThread.start();
    }

    public FilePicker filePicker;
    public WaveformView waveformView = null;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public TextView startInput;
    public TextView endInput;
    public String filePath;
    /**
     * Selection bounds in waveform pixels at the current zoom level; zoomIn and zoomOut read them
     * back from the view because the same time maps to different pixels per level.
     */
    public int startPixel;
    public int endPixel;
    /**
     * Pixel length of the waveform at the current zoom, taken from levelLengths; scroll and fling
     * limits are derived from it.
     */
    public int maxOffset;
    /**
     * targetOffset is where scrolling is heading and currentOffset is where the view is.
     * updateDisplay moves currentOffset toward targetOffset on each pass.
     */
    public int targetOffset;
    public int flingVelocity;
    /**
     * Bounds in milliseconds of the current preview, used by playback stop and the 5 s seek
     * buttons.
     */
    public int playStartMs;
    public int playEndMs;
    /**
     * The last pixel values written to the text fields, so the loop only rewrites a field when its
     * bound changed.
     */
    public int shownStartPixel;
    public int shownEndPixel;
    public int markerTopMargin;
    public int markerBottomMargin;
    public int waveformWidth;
    /**
     * Horizontal offsets between a marker's pixel and its drawn position, in px after initViews
     * scales them by density.
     */
    public int startMarkerInset;
    public int endMarkerInset;
    public Handler handler;
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    public float density;
    /**
     * This runs every 100 ms until the activity is destroyed. A field that has focus is not
     * overwritten, so text the user is typing stays. shownStartPixel and shownEndPixel start at -1
     * to force the first refresh.
     */
    public Runnable updateTimeTask = new Runnable() {
        public void run() {
            if (CutterActivity.this.startPixel != CutterActivity.this.shownStartPixel && !CutterActivity.this.startInput.hasFocus()) {
                CutterActivity.this.startInput.setText(CutterActivity.this.formatTime(CutterActivity.this.startPixel));
                CutterActivity.this.shownStartPixel = CutterActivity.this.startPixel;
            }
            if (CutterActivity.this.endPixel != CutterActivity.this.shownEndPixel && !CutterActivity.this.endInput.hasFocus()) {
                CutterActivity.this.endInput.setText(CutterActivity.this.formatTime(CutterActivity.this.endPixel));
                CutterActivity.this.shownEndPixel = CutterActivity.this.endPixel;
            }
            // Each tick also redraws while playing or scrolling: the playback line moves, playback
            // stops at the end marker and the view eases toward its target, centred (half the width).
            waveformWidth = waveformView.getMeasuredWidth();
            // When nothing plays and the view has reached its target, the tick skips the redraw.
            if (isPlaying || currentOffset != targetOffset)
                updateDisplay();
            // The task reposts itself; loadFile and onDestroy remove it, so only one chain runs at
            // a time.
            CutterActivity.this.handler.postDelayed(CutterActivity.this.updateTimeTask, 100);
        }
    };
    /**
     * While true, setTargetOffset ignores requests and updateDisplay neither flings nor eases the
     * offset.
     */
    public boolean isDragging;
    public float zoomScale;
    public int currentOffset;
    public long lastTickMillis;
    public int pendingAction;
    public int pendingOffset;
    public int pendingFlag;
    /**
     * Always previews from the start marker. Because playFrom toggles, a tap during playback stops
     * it instead.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            v.setVisibility(View.INVISIBLE);
            v.postDelayed(new Runnable() {
                public void run() {
                    v.setVisibility(View.VISIBLE);
                    CutterActivity.this.playFrom(CutterActivity.this.startPixel);
                }
            }, 50);
        }
    };

    /**
     * Bounds an offset to 0..maxOffset; with maxOffset 500, -3 becomes 0 and 620 becomes 500.
     */
    public final int clampOffset(int offset) {
        if (offset < 0) {
            return 0;
        }
        if (offset > this.maxOffset) {
            return this.maxOffset;
        }
        return offset;
    }

    public final synchronized void playFrom(int pixels) {
        // Calling this while playing acts as stop, which is what makes the play button a toggle.
        if (isPlaying) {
            stopPlayback();
            return;
        } else if (audioPlayer == null) {
            return;
        } else {
            try {
                // The end point depends on where the start pixel falls. Before the start marker,
                // playback runs up to it. Past the end marker, it runs to maxOffset. Otherwise it
                // runs to the end marker. The play button passes startPixel, so a normal range
                // plays from marker to marker.
                playStartMs = waveformView.pixelsToMillisecs(pixels);
                if (pixels < startPixel) {
                    playEndMs = waveformView.pixelsToMillisecs(startPixel);
                } else if (pixels > endPixel) {
                    playEndMs = waveformView.pixelsToMillisecs(maxOffset);
                } else {
                    playEndMs = waveformView.pixelsToMillisecs(endPixel);
                }
                // Reaching the end of the file also stops playback and resets the button.
                audioPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        stopPlayback();
                    }
                });
                // isPlaying is set before updateDisplay so that pass already follows the playback
                // position.
                isPlaying = true;
                audioPlayer.seekTo(playStartMs);
                audioPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                // Any failure while seeking or starting is reported as a play error.
                showErrorDialog(getResources().getText(R.string.prompt_play_error));
                return;
            }
        }
    }

    public View.OnClickListener rewindClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // During playback this seeks back 5 s but not before playStartMs. For example, at 7000
            // ms with a start of 4000 ms the seek goes to 4000, not 2000.
            if (isPlaying) {
                int newPos = (int) audioPlayer.getCurrentPosition() - 5000;
                if (newPos < playStartMs) {
                    newPos = playStartMs;
                }
                audioPlayer.seekTo(newPos);
                return;
            }
            // When idle, the button instead focuses the start marker and scrolls it to the centre.
            startMarker.requestFocus();
            CutterActivity.this.focusMarker(CutterActivity.this.startMarker);
        }
    };
    public View.OnClickListener forwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (isPlaying) {
                // During playback this seeks forward 5 s but not past playEndMs; when idle it
                // centres the end marker.
                int newPos = (int) audioPlayer.getCurrentPosition() + 5000;
                if (newPos > playEndMs) {
                    newPos = playEndMs;
                }
                audioPlayer.seekTo(newPos);
                return;
            }
            endMarker.requestFocus();
            CutterActivity.this.focusMarker(CutterActivity.this.endMarker);
        }
    };
    public TextWatcher timeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a field that has focus is read. The loop writes only to fields without focus,
            // so its own setText calls never feed back into the selection.
            if (CutterActivity.this.startInput.hasFocus()) {
                try {
                    // Text that is not a number, such as "" or ".", throws and leaves the bound
                    // unchanged.
                    startPixel = waveformView.secondsToPixels(Double.parseDouble(startInput.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            if (CutterActivity.this.endInput.hasFocus()) {
                try {
                    endPixel = waveformView.secondsToPixels(Double.parseDouble(endInput.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Ignored while dragging so a drag is not fought by a scroll target.
     */
    public final void setTargetOffset(int targetOffset) {
        if (isDragging) {
            return;
        }
        this.targetOffset = targetOffset;
        // The target is clamped to 0..maxOffset - waveformWidth/2, the same bounds updateDisplay
        // applies to a fling.
        if (this.targetOffset + (this.waveformWidth / 2) > this.maxOffset) {
            this.targetOffset = this.maxOffset - (this.waveformWidth / 2);
        }
        if (this.targetOffset < 0) {
            this.targetOffset = 0;
        }
    }

    public final void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Dp values are scaled by density; at density 2.0 the margins become 20 px and the insets
        // 92 and 96 px.
        markerTopMargin = (int)(10 * density);
        markerBottomMargin = (int)(10 * density);
        startMarkerInset = (int)(46 * density);
        endMarkerInset = (int)(48 * density);
        startInput = findViewById(R.id.start_input);
        startInput.addTextChangedListener(timeTextWatcher);
        endInput = findViewById(R.id.end_input);
        endInput.addTextChangedListener(timeTextWatcher);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        findViewById(R.id.rew).setOnClickListener(rewindClickListener);
        findViewById(R.id.ffwd).setOnClickListener(forwardClickListener);
        FloatingActionButton zoomInButton = findViewById(R.id.zoom_in);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        CutterActivity.this.zoomIn();
                    }
                }, 50);
            }
        });

        FloatingActionButton zoomOutButton = findViewById(R.id.zoom_out);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        CutterActivity.this.zoomOut();
                    }
                }, 50);
            }
        });
        updatePlayButton();
        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);
        
        infoView = findViewById(R.id.info);
        infoView.setText(infoText);
        
        // maxOffset stays 0 until a sound file is attached, which blocks scrolling before loading
        // finishes; a waveform that already has one (a rerun after a configuration change) keeps
        // its limit.
        maxOffset = waveformView.soundFile == null ? 0 : waveformView.levelLengths[waveformView.zoomLevel];
        shownStartPixel = -1;
        shownEndPixel = -1;
        // A file loaded before this call is attached only to a view that has none, and maxOffset
        // is then taken from it.
        if (soundFile != null && waveformView.soundFile == null) {
            waveformView.setSoundFile(soundFile);
            waveformView.applyDensity(density);
            maxOffset = waveformView.levelLengths[waveformView.zoomLevel];
        }
        // Both markers start opaque and focusable, so requestFocus in the rewind and forward
        // handlers can move focus to them.
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1.0f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1.0f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        // Places the markers and pushes the selection into the freshly bound view.
        updateDisplay();
    }

    public TextView infoView;
    
    public final void focusMarker(MarkerView marker) {
        ignoreFocusChange = false;
        if (marker == startMarker) {
            // Centres the marker: startPixel 600 with width 400 gives a target of 400.
            setTargetOffset(startPixel - (waveformWidth / 2));
        } else {
            setTargetOffset(endPixel - (waveformWidth / 2));
        }
        // A redraw is posted 100 ms later in addition to the loop's own ticks.
        handler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    public final void updateDisplay() {
        synchronized (this) {
            int pixels;
            if (isPlaying) {
                // Playback position in milliseconds, converted to waveform pixels
                int positionMillis = (int) audioPlayer.getCurrentPosition();
                double zoomFactor = waveformView.zoomFactors[waveformView.zoomLevel];
                // The inverse of formatTime's formula, rounded to the nearest pixel; 10240 ms at
                // 44100 Hz and 1024 samples per frame gives pixel 441.
                int playbackPixel = (int) (positionMillis * 1.0d * waveformView.sampleRate * zoomFactor
                        / (waveformView.samplesPerFrame * 1000.0d) + 0.5d);
                waveformView.setPlayback(playbackPixel);
                // Keeps the playback line centred while playing.
                setTargetOffset(playbackPixel - (waveformWidth / 2));
                // Playback stops once the player passes the end of the chosen range.
                if (positionMillis >= playEndMs) {
                    // Range stops happen here; once playback stops, the loop no longer redraws
                    // unless the offset is still easing.
                    stopPlayback();
                }
            }
            int x;
            if (!isDragging) {
                // A fling moves velocity/30 px per pass while velocity drops by 80 toward zero.
                // Starting at 300, the moves are 10, 7, 4 and 2 px, after which velocity is 0, for
                // 23 px in total. Hitting either edge ends the fling at once.
                if (flingVelocity != 0) {
                    x = flingVelocity / 30;
                    if (flingVelocity > 80) {
                        flingVelocity -= 80;
                    } else if (flingVelocity < -80) {
                        flingVelocity += 80;
                    } else {
                        flingVelocity = 0;
                    }
                    currentOffset += x;
                    if (currentOffset + (waveformWidth / 2) > maxOffset) {
                        currentOffset = maxOffset - (waveformWidth / 2);
                        flingVelocity = 0;
                    }
                    if (currentOffset < 0) {
                        currentOffset = 0;
                        flingVelocity = 0;
                    }
                    // The target follows the fling so easing does not pull the view back.
                    targetOffset = currentOffset;
                } else {
                    // Easing covers a tenth of the remaining distance while it exceeds 10 px, then
                    // moves 1 px per pass. A gap of 55 px closes by 5, then 5 again, and so on.
                    x = targetOffset - currentOffset;
                    if (x > 10) {
                        x = x / 10;
                    } else if (x > 0) {
                        x = 1;
                    } else if (x < -10) {
                        x /= 10;
                    } else {
                        if (x < 0) {
                            x = -1;
                        } else {
                            x = 0;
                        }
                    }
                    currentOffset += x;
                }
            }
            waveformView.selectionStart = startPixel;
            waveformView.selectionEnd = endPixel;
            waveformView.offset = currentOffset;
            waveformView.invalidate();
            startMarker.setContentDescription(((Object) getResources().getText(R.string.start_marker)) + " " + formatTime(startPixel));
            endMarker.setContentDescription(((Object) getResources().getText(R.string.end_marker)) + " " + formatTime(endPixel));
            // Start marker position on screen. Once it is wholly off the left edge it turns
            // transparent and is pinned at x 0. It becomes visible again through a posted
            // runnable.
            x = startPixel - currentOffset - startMarkerInset;
            if (x + startMarker.getWidth() < 0) {
                if (startMarkerVisible) {
                    startMarker.setAlpha(0.0f);
                    startMarkerVisible = false;
                }
                x = 0;
            } else if (!startMarkerVisible) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
            // The end marker is placed so its right side lines up with endPixel, shifted by its
            // inset, and it hides the same way as the start marker.
            pixels = ((endPixel - currentOffset) - endMarker.getWidth()) +endMarkerInset;
            if (pixels + endMarker.getWidth() < 0) {
                if (endMarkerVisible) {
                    endMarker.setAlpha(0.0f);
                    endMarkerVisible = false;
                }
                pixels = 0;
            } else if (!endMarkerVisible) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
            // -2 is WRAP_CONTENT. The start marker sits markerTopMargin from the top, and the end
            // marker sits markerBottomMargin above the waveform's bottom edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.setMargins(x, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
            startMarker.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(-2, -2);
            params.setMargins(pixels, waveformView.getMeasuredHeight() - endMarker.getHeight() - markerBottomMargin, -startMarker.getWidth(), -startMarker.getHeight());
            endMarker.setLayoutParams(params);
        }
    }

    public final void zoomIn() {
        // Pixel values change with zoom, so the selection, offset and limit are all read back from
        // the view. The target is set equal to the offset so no easing follows.
        waveformView.zoomIn();
        startPixel = waveformView.getStart();
        endPixel = waveformView.getEnd();
        maxOffset = waveformView.levelLengths[waveformView.zoomLevel];
        currentOffset = waveformView.getOffset();
        targetOffset = currentOffset;
        updateDisplay();
    }

    public final void zoomOut() {
        // Same re-sync as zoomIn after the view lowers its zoom level.
        waveformView.zoomOut();
        startPixel = waveformView.getStart();
        endPixel = waveformView.getEnd();
        maxOffset = waveformView.levelLengths[waveformView.zoomLevel];
        currentOffset = waveformView.getOffset();
        targetOffset = currentOffset;
        updateDisplay();
    }


    public AdManager adManager = null;

    @Override
    public final void onBackPressed() {
        // The ad manager is told the screen is being left after the default back handling runs.
        super.onBackPressed();
        if (adManager != null) {
            adManager.onLeave();
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        if(waveformView != null) {
            // The zoom level is read before initViews rebinds the views. After 500 ms it is
            // restored along with density, and the view recentres on the start marker.
            final int zoomLevel = waveformView.getZoomLevel();
            super.onConfigurationChanged(newConfig);
            initViews();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startMarker.requestFocus();
                    focusMarker(startMarker);
                    waveformView.setZoomLevel(zoomLevel);
                    waveformView.applyDensity(density);
                    updateDisplay();
                }
            }, 500);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cut_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation closes the screen and notifies the ad manager, like back.
        if (id == android.R.id.home) {
            finish();
            if (adManager != null)
                adManager.onLeave();
            return true;
        }

        // Picking a new file goes through the same permission path onCreate uses when there is no
        // single selection.
        if (id == R.id.action_new) {
            AdHelper.requestPermission(this, new CutterPermissionListener(this));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adManager != null && adManager.adView != null)
            adManager.adView.onDestroy();
        // Cleanup order: stop the refresh loop, clear isLoading, then wait for the loader. join
        // blocks the main thread until it ends, and an interruption is ignored.
        if (handler != null) handler.removeCallbacks(updateTimeTask);
        isLoading = false;
        if (loaderThread != null && loaderThread.isAlive()) {
            try {
                loaderThread.join();
            } catch (InterruptedException ex) {
            }
        }
        loaderThread = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The player is stopped and released, then nulled so playFrom returns early if called
        // afterward.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying())
                audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        // Clearing the shared selection keeps a later open from reusing it. The holding activity
        // then refreshes its selection UI unless it is already destroyed.
        if (SelectionStore.getInstance().selectedPaths != null)
            SelectionStore.getInstance().selectedPaths.clear();
        if (AppContextHolder.getInstance().activity != null) {
            if (AppContextHolder.getInstance().activity.isDestroyed())
                return;
            AppContextHolder.getInstance().activity.updateSelectionUi();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The pause, resume, start and stop callbacks each forward the lifecycle event to the ad
        // view when one exists.
        if (adManager != null && adManager.adView != null)
            adManager.adView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adManager != null && adManager.adView != null)
            adManager.adView.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (adManager != null && adManager.adView != null)
            adManager.adView.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (adManager != null && adManager.adView != null)
            adManager.adView.onStop();
    }
    
    public final void showErrorDialog(CharSequence message) {   
        // A destroyed activity has no window to attach the dialog to, so the message is dropped.
        if (isDestroyed()) 
            return;   
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.okay,  new OkClickListener());
        // Only the OK button closes the dialog.
        builder.setCancelable(false);
        builder.show();
    }
}
