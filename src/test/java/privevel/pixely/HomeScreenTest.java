/*
 * Checks what HomeScreen shows right after it starts: the Gallery and Memories tabs, a gallery
 * holding the photos created in dcim, and the empty text when there are none.
 */
package privevel.pixely;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsTwoTabsAndThePhotosNewestFirst() throws Exception {
        File older = photo(dcim(), "a.jpg", 0xFFFF0000, 40, 30, 100);
        File newer = photo(dcim(), "b.jpg", 0xFF00FF00, 40, 30, 10);
        HomeScreen home = startHome();

        TabLayout tabs = HomeScreen.tabLayout;
        assertEquals(2, tabs.getTabCount());
        assertEquals("Gallery", tabs.getTabAt(0).getText());
        assertEquals("Memories", tabs.getTabAt(1).getText());
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.galleryContent);
        // The grid is filled after the images load, so its count is read only after waiting.
        waitForImages(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The file made with the smaller last photo argument is expected first in the shared list.
        assertEquals(newer, ImageDirectory.imageList.get(0));
        assertEquals(older, ImageDirectory.imageList.get(1));
        assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void withoutPhotosTheGalleryShowsItsEmptyText() {
        HomeScreen home = startHome();
        // No photo is created here, so the grid is hidden and the empty text is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.galleryContent).getVisibility());
    }
}
