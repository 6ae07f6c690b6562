/*
 * Builds a row of text tabs inside a horizontal scroller for a ViewPager and paints a bar under
 * the selected tab. setViewPager fills the inner strip from the adapter, one tab per page, and
 * registers a pager listener that updates selectedPosition, redraws the strip, and passes each
 * event on to pageListener if one is set. The strip's dispatchDraw reads selectedPosition and
 * indicatorColor, so changing either only needs an invalidate of the strip. setDistributeEvenly
 * must be called before setViewPager, because tab layout params are chosen while the tabs are
 * built.
 */
package grant.m4a.to.mp3.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one title per page from the adapter's page titles, a tap on a title
 * selects its page, and a bar in the indicator colour marks the selected page. The page listener
 * set here hears every pager event.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public final LinearLayout strip;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageListener;
    public boolean distributeEvenly;
    public int indicatorColor = Color.WHITE;
    public int selectedPosition;
    public final Paint indicatorPaint = new Paint();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // getChildAt returns null for a position outside the strip, such as before any
                // tabs exist, so nothing is drawn then.
                View selected = getChildAt(selectedPosition);
                if (selected != null) {
                    // The bar is 3 dp tall and drawn after the children, so it lies over the
                    // selected tab at the strip's bottom edge; at density 2 it is 6 px.
                    int height = (int) (3 * getResources().getDisplayMetrics().density);
                    indicatorPaint.setColor(indicatorColor);
                    canvas.drawRect(selected.getLeft(), getHeight() - height, selected.getRight(), getHeight(), indicatorPaint);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used; a call with no colours throws
        // ArrayIndexOutOfBoundsException.
        indicatorColor = colors[0];
        strip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Can be set before or after setViewPager, since the forwarding listener reads this field
        // on each event.
        pageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears tabs from an earlier call before rebuilding them from the adapter.
        strip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the viewPager field at click time, so it targets the pager last passed
                    // to setViewPager.
                    viewPager.setCurrentItem(position);
                }
            });
            // When even, width 0 with weight 1 shares the strip equally among tabs; otherwise each
            // tab takes its text width.
            strip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f) : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Syncs the bar with the pager's current page, since onPageSelected fires only on later
        // changes.
        selectedPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                strip.invalidate();
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }
}
