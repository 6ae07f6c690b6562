/*
 * Renders a waveform for the cutter from a SoundFile's per-frame levels, scaled so the loudest
 * frame reaches the view's half height. setSoundFile must run before drawing or converting: it
 * copies the rate and frame size, normalises the levels into heights, precomputes each zoom
 * level's width in pixels, and marks the view initialised. Selection, offset and playback are kept
 * in pixels of the current zoom, so setZoomLevel rescales them all, and the millisecond and second
 * conversions depend on the zoom level in effect.
 */
package grant.m4a.to.mp3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import audio.SoundFile;

/**
 * Draws a SoundFile's frame levels, one column per pixel. At zoom factor z one pixel covers 1/z
 * frames; positions (selection, offset, playback) are pixels at the current zoom level.
 */
public final class WaveformView extends View {
    /** Implemented by the cutter; it declares no callbacks. */
    public interface WaveformListener {
    }

    /**
     * Level 3 is factor 1.0, one pixel per frame; each step up or down doubles or halves it.
     */
    public final double[] zoomFactors = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};
    public int zoomLevel = 3;
    /**
     * levelLengths[i] is the waveform width in pixels at zoom level i; for example, 1000 frames
     * give 125 at level 0 and 4000 at level 5.
     */
    public int[] levelLengths;
    public double[] heights;
    public boolean initialized;
    public SoundFile soundFile;
    public int samplesPerFrame;
    public int sampleRate;
    public int selectionStart;
    public int selectionEnd;
    public int offset;
    public int playback = -1;
    public WaveformListener listener;
    public final Paint wavePaint = new Paint();
    public final Paint selectionPaint = new Paint();
    public final Paint playbackPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF1E88E5);
        selectionPaint.setColor(0x40FFC107);
        playbackPaint.setColor(0xFFE53935);
    }

    public final void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public final void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.sampleRate;
        samplesPerFrame = soundFile.samplesPerFrame;
        // Levels are scaled so the loudest frame fills the height.
        int max = 1;
        // Starting max at 1 keeps the division below defined for an all-silent file, where every
        // height becomes 0.
        for (int level : soundFile.frameLevels)
            max = Math.max(max, level);
        heights = new double[soundFile.numFrames];
        for (int i = 0; i < heights.length; i++)
            heights[i] = soundFile.frameLevels[i] / (double) max;
        levelLengths = new int[zoomFactors.length];
        for (int i = 0; i < zoomFactors.length; i++)
            levelLengths[i] = (int) (soundFile.numFrames * zoomFactors[i]);
        initialized = true;
        invalidate();
    }

    // The playback line is as wide as 2 dp.
    public final void applyDensity(float density) {
        playbackPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    public final int pixelsToMillisecs(int pixels) {
        // Example at level 3 with 1152 samples per frame at 44100 Hz: 441 pixels give
        // 441*1000*1152/44100 = 11520 ms; the +0.5 rounds to nearest for non-negative pixels.
        return (int) (pixels * 1000.0 * samplesPerFrame / (sampleRate * zoomFactors[zoomLevel]) + 0.5);
    }

    public final int secondsToPixels(double seconds) {
        // The inverse of pixelsToMillisecs: 11.52 s at 44100 Hz, 1152 samples per frame and factor
        // 1.0 gives 441 pixels.
        return (int) (seconds * sampleRate * zoomFactors[zoomLevel] / samplesPerFrame + 0.5);
    }

    // -1 hides the line. Callable from any thread.
    public final void setPlayback(int pixel) {
        playback = pixel;
        // postInvalidate queues the redraw on the UI thread, which is why this can be called from
        // other threads.
        postInvalidate();
    }

    public final void zoomIn() {
        if (zoomLevel < zoomFactors.length - 1)
            setZoomLevel(zoomLevel + 1);
    }

    public final void zoomOut() {
        if (zoomLevel > 0)
            setZoomLevel(zoomLevel - 1);
    }

    // Positions are rescaled to the new level, keeping the centre of the view in place.
    public final void setZoomLevel(int level) {
        // Computed before zoomLevel changes, because it needs the old factor; going from level 3
        // to 4 gives scale 2.
        double scale = zoomFactors[level] / zoomFactors[zoomLevel];
        zoomLevel = level;
        selectionStart = (int) (selectionStart * scale);
        selectionEnd = (int) (selectionEnd * scale);
        if (playback >= 0)
            playback = (int) (playback * scale);
        int half = getMeasuredWidth() / 2;
        // The pixel at the view centre stays put: with width 400 and offset 100, doubling gives
        // (100+200)*2-200 = 400. When zooming out near the start, the result is clamped at 0.
        offset = Math.max(0, (int) ((offset + half) * scale) - half);
        invalidate();
    }

    public final int getStart() {
        return selectionStart;
    }

    public final int getEnd() {
        return selectionEnd;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized)
            return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int middle = height / 2;
        // The selection is drawn first, so the waveform lines paint over its translucent fill.
        canvas.drawRect(selectionStart - offset, 0, selectionEnd - offset, height, selectionPaint);
        double zoom = zoomFactors[zoomLevel];
        // Stops at the view's right edge or at the end of the waveform, whichever comes first.
        for (int x = 0; x < width && offset + x < levelLengths[zoomLevel]; x++) {
            // Dividing by zoom maps the pixel back to a frame; heights are scaled to just under
            // half the view, plus 1, so a silent frame still draws a 2-pixel line.
            int h = (int) (heights[(int) ((offset + x) / zoom)] * (middle - 1)) + 1;
            canvas.drawLine(x, middle - h, x, middle + h, wavePaint);
        }
        if (playback >= 0)
            canvas.drawLine(playback - offset, 0, playback - offset, height, playbackPaint);
    }
}
