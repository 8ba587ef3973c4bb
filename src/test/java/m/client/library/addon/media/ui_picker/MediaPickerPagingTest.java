/*
 * Checks the paging picker's load-more: eight photos are placed, the picker is opened through
 * wn2MediaImagePicker with pages of 6, and the grid's size is read from its RecyclerView adapter
 * before and after scrolling the surrounding scroll view to its bottom. With the camera option on,
 * position 0 is a capture cell, so every count and index is offset by one. The second test repeats
 * with and without that cell, picks every photo in grid order and compares the sent paths with the
 * placement order, which catches repeated or skipped rows across the page boundary.
 */
package m.client.library.addon.media.ui_picker;

import static m.client.library.addon.media.ui_picker.PickerFixture.idle;
import static m.client.library.addon.media.ui_picker.PickerFixture.open;
import static m.client.library.addon.media.ui_picker.PickerFixture.placeFiles;
import static m.client.library.addon.media.ui_picker.PickerFixture.setCamera;
import static m.client.library.addon.media.ui_picker.PickerFixture.tapCell;
import static m.client.library.addon.media.ui_picker.PickerFixture.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m.client.library.addon.media.HostActivity;
import m.client.library.addon.media.WNInterfaceMedia;

// A short screen, so that one page of 6 cells already overflows the scroll view.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class MediaPickerPagingTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own host activity.
     */
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    /** 8 photos, newest first; pages of 6. */
    private List<File> placePhotos() throws Exception {
        String[] names = new String[8];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Roll/p" + (10 + i) + ".jpg";
        }
        return placeFiles(names);
    }

    private MediaPickerPagingActivity openPaging() {
        new WNInterfaceMedia(host, host.webView).wn2MediaImagePicker("{\"paging\":true,\"pagingCount\":6,\"callback\":\"cb\"}");
        // MediaPickerOption is a shared instance; the type is set after the call so it is what the
        // screen reads when it is built.
        MediaPickerOption.getInstance().setShowMediaType(MediaPickerOption.ShowMediaType.ALL);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return open(MediaPickerPagingActivity.class, intent);
    }

    private static int gridCount(MediaPickerPagingActivity screen) {
        return ((RecyclerView) view(screen, "rv_media_list")).getAdapter().getItemCount();
    }

    /** Scrolls the grid's scroll view to its bottom, as a finger would, then lays out again. */
    private static void scrollToBottom(MediaPickerPagingActivity screen) {
        // Settles pending work first so measured heights are current before the scroll offset is
        // computed.
        idle();
        NestedScrollView scroll = view(screen, "ns_more_load");
        // Content height minus viewport height is the furthest the view can scroll, i.e. the
        // bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        idle();
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() throws Exception {
        setCamera(true);
        placePhotos();
        MediaPickerPagingActivity screen = openPaging();
        // The capture cell plus the first page of 6.
        assertEquals(1 + 6, gridCount(screen));

        scrollToBottom(screen);
        // The second page adds only the remaining 2 photos, giving 8, not 12.
        assertEquals(1 + 8, gridCount(screen));
    }

    @Test
    public void nextPageContinuesWithoutDuplicatesOrGapsWithAndWithoutCaptureCell() throws Exception {
        List<File> photos = placePhotos();
        List<String> expected = new ArrayList<>();
        for (File photo : photos) {
            expected.add(photo.getAbsolutePath());
        }
        for (boolean camera : new boolean[]{true, false}) {
            setCamera(camera);
            MediaPickerPagingActivity screen = openPaging();
            scrollToBottom(screen);
            // A second scroll after the last page must load nothing more; the count below stays at
            // first + 8.
            scrollToBottom(screen);
            // Starting past the capture cell, when present, so only photo cells are tapped.
            int first = camera ? 1 : 0;
            assertEquals("camera " + camera, first + 8, gridCount(screen));

            // Every cell picked in grid order comes back once, in date order.
            for (int i = first; i < gridCount(screen); i++) {
                tapCell(screen, i);
            }
            view(screen, "btn_send").performClick();
            // Tapping in grid order equals date order, so the sent paths must equal the placement
            // order with each photo once.
            assertEquals("camera " + camera, expected,
                    MediaPickLib.obtainPathResult(shadowOf(screen).getResultIntent()));
        }
    }
}
