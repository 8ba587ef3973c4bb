/*
 * Drives the picker and its preview screen end to end under Robolectric: three grid files are
 * picked, the preview is built from the intent the picker starts, and its result is handed back by
 * hand, since Robolectric only records a started activity and never runs it. The test checks that
 * closing the preview cancels and leaves the picker open. It checks that deselecting and
 * reselecting a page renumbers the rest of the selection. It checks that sending returns the paths
 * in selection order through the picker's own result.
 */
package m.client.library.addon.media.ui_picker;

import static m.client.library.addon.media.ui_picker.PickerFixture.idle;
import static m.client.library.addon.media.ui_picker.PickerFixture.open;
import static m.client.library.addon.media.ui_picker.PickerFixture.placeFiles;
import static m.client.library.addon.media.ui_picker.PickerFixture.setCamera;
import static m.client.library.addon.media.ui_picker.PickerFixture.setOptions;
import static m.client.library.addon.media.ui_picker.PickerFixture.tapCell;
import static m.client.library.addon.media.ui_picker.PickerFixture.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import m.client.library.addon.media.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {

    /**
     * Reads a TextView found by its resource id name on the given screen.
     */
    private static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** Taps the picker's preview link and opens the preview from the intent it starts. */
    private static MediaPreviewActivity openPreview(MediaPickerActivity picker) {
        view(picker, "txt_preview").performClick();
        // peek leaves the start request queued, so answer() can later take the same request with
        // getNextStartedActivityForResult; each openPreview must be paired with one answer.
        Intent intent = shadowOf(picker).peekNextStartedActivityForResult().intent;
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        // Runs posted main-thread work such as the layout pass, so the page and badge texts are
        // set before the test reads them.
        idle();
        return preview;
    }

    /** Hands the preview's answer back to the picker that started it. */
    private static void answer(MediaPickerActivity picker, MediaPreviewActivity preview) {
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // Delivers the preview's result code and data to the picker's onActivityResult, matched to
        // the intent the picker started.
        shadowOf(picker).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void previewPagesTogglesWithRenumberingAndSendsThroughThePicker() throws Exception {
        // With the camera feature off and the files placed newest first, grid cells 0, 1 and 2 are
        // a, b and c, as the final path check confirms.
        setCamera(false);
        // The selectable count of Integer.MAX_VALUE puts no practical cap on picks, so all three
        // taps select.
        setOptions(MediaPickerOption.PagingType.NONE, 20, Integer.MAX_VALUE);
        List<File> files = placeFiles("Trip/a.jpg", "Trip/b.jpg", "Trip/c.jpg");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        MediaPickLib.from(host).forResult(1);
        MediaPickerActivity picker = open(MediaPickerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        tapCell(picker, 0);
        tapCell(picker, 1);
        tapCell(picker, 2);

        // Close cancels; the picker stays open.
        MediaPreviewActivity preview = openPreview(picker);
        assertEquals("1/3", text(preview, "txt_page"));
        view(preview, "img_close").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        answer(picker, preview);
        // A canceled preview leaves the picker running for another try.
        assertFalse(picker.isFinishing());

        preview = openPreview(picker);
        ViewPager2 pager = view(preview, "viewpager2");
        // The selection starts as A=1, B=2, C=3, and page 1 shows A.
        assertEquals("1", text(preview, "txt_select"));
        view(preview, "txt_select").performClick();
        // Deselecting A clears its badge and moves B and C up to 1 and 2; reselecting it appends
        // it last, as 3.
        assertEquals("", text(preview, "txt_select"));
        view(preview, "txt_select").performClick();
        assertEquals("3", text(preview, "txt_select"));
        pager.setCurrentItem(1, false);
        assertEquals("2/3", text(preview, "txt_page"));
        // Page 2 is B, which is now first.
        assertEquals("1", text(preview, "txt_select"));
        // Dropping B moves C to first place and A to second.
        view(preview, "txt_select").performClick();
        pager.setCurrentItem(2, false);
        assertEquals("1", text(preview, "txt_select"));
        pager.setCurrentItem(0, false);
        assertEquals("2", text(preview, "txt_select"));

        view(preview, "btn_send").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Only C and A remain selected after B was dropped.
        assertEquals(2, MediaPickLib.obtainMediaInfoResult(shadowOf(preview).getResultIntent()).size());
        answer(picker, preview);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The paths come back in selection order, C then A, not in grid order.
        assertEquals(Arrays.asList(files.get(2).getAbsolutePath(), files.get(0).getAbsolutePath()),
                MediaPickLib.obtainPathResult(shadowOf(picker).getResultIntent()));
    }
}
