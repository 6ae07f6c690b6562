package grant.m4a.to.mp3.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import grant.m4a.to.mp3.R;

/**
 * A selection marker of the cutter, drawn as a solid block: green for the start marker, red for
 * the end marker (told apart by the view id).
 */
public final class MarkerView extends ImageView {
    /** Implemented by the cutter; it declares no callbacks. */
    public interface MarkerListener {
    }

    public MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getId() == R.id.endmarker ? 0xFFE53935 : 0xFF43A047);
        shape.setSize((int) (48 * density), (int) (24 * density));
        setImageDrawable(shape);
    }

    public final void setListener(MarkerListener listener) {
        this.listener = listener;
    }
}
