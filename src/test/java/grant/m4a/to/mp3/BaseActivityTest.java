/*
 * Builds the main activity under Robolectric and checks its first screen. The tab strip and the
 * pager each hold two tabs, the file tab's browse fragment has its list view, and the menu holder
 * is visible.
 */
package grant.m4a.to.mp3;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import grant.m4a.to.mp3.slidingtab.SlidingTabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void startShowsTwoTabsAndTheFileList() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Runs the main looper's pending tasks so that work posted during setup has run before any
        // fragment views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        SlidingTabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.strip.getChildCount());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertNotNull(activity.fileTabFragment.browseFragment);
        RecyclerView list = activity.fileTabFragment.browseFragment.getView().findViewById(R.id.rv);
        assertNotNull(list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_holder).getVisibility());
    }
}
