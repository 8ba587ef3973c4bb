/*
 * Drives the crop screen end to end under Robolectric: a 200x100 PNG whose colours encode each
 * pixel's coordinates is written to the files directory, wn2MediaCrop is called as a page would,
 * and CropImageActivity is built from the intent that call started. Drags convert image pixels to
 * view pixels with the same fit-and-centre scale the view uses, so touches land exactly on the
 * frame's centre or corners. Results come back as JSON in the finishing activity's result intent
 * and are checked for status, the path aliases and, pixel by pixel, the cropped content. Cancel,
 * unreadable sources and destination naming when the target file already exists are covered too.
 */
package m.client.library.addon.media.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import m.client.library.addon.media.HostActivity;
import m.client.library.addon.media.R;
import m.client.library.addon.media.WNInterfaceMedia;

/**
 * Job 21: the crop screen opened by wn2MediaCrop, its frame, done, cancel and destination rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Both sizes stay within one colour channel (0..255), so red = x and green = y identify every
     * source pixel uniquely.
     */
    private static final int W = 200;
    private static final int H = 100;

    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        // Roots the public external storage directory at the external storage directory, so code
        // resolving public folders gets a real path in the test sandbox.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // every pixel its own colour: red = x, green = y
        Bitmap source = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) source.setPixel(x, y, Color.rgb(x, y, 128));
        }
        write(source, doc("src.png"));
    }

    private File doc(String name) {
        return new File(host.getFilesDir(), name);
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        // Needed for nested names such as out/cut.png, whose folder does not yet exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (the quality argument is ignored for it), which the exact per-pixel
            // colour checks depend on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The page calls wn2MediaCrop; the crop screen is built from the intent it started. */
    private CropImageActivity open(String params) throws Exception {
        // The call only answers PROCESSING; the crop result arrives later through the crop
        // activity's result intent.
        String ret = new WNInterfaceMedia(host, host.webView).wn2MediaCrop(params);
        assertEquals("PROCESSING", new JSONObject(ret).getString("status"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(61468, started.requestCode);
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The params string is passed through untouched, so the crop screen parses the same JSON
        // the page sent.
        assertEquals(params, started.intent.getStringExtra("req-json-object"));
        // setup takes the activity to resumed and visible, which the first test relies on for
        // CropView to have a width and height.
        return Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
    }

    private static JSONObject result(Activity crop, int code) throws Exception {
        // Used for both success and failure: either way the activity has finished, the callback
        // name comes back as "cb", and the JSON payload sits in jsonValue.
        assertTrue(crop.isFinishing());
        assertEquals(code, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        assertEquals("cb", data.getStringExtra("callback"));
        return new JSONObject(data.getStringExtra("jsonValue"));
    }

    private static JSONObject done(CropImageActivity crop) throws Exception {
        crop.findViewById(R.id.btn_crop_done).performClick();
        return result(crop, Activity.RESULT_OK);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Meta state 0; the event is recycled after dispatch because obtain hands out pooled
        // instances.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down, a halfway move, the full move, then up at the end point, so the view sees a gesture
     * with intermediate movement rather than a jump.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void done_writesDraggedFrameRegionAtSourceResolution() throws Exception {
        CropImageActivity crop = open("{\"source\":\"doc://src.png\",\"callback\":\"cb\"}");
        CropView view = crop.findViewById(R.id.crop_view);
        // the image fitted and centred: view px per image px, and its offset
        float s = Math.min(view.getWidth() / (float) W, view.getHeight() / (float) H);
        float ox = (view.getWidth() - W * s) / 2;
        float oy = (view.getHeight() - H * s) / 2;
        // The frame is in image pixels, so every touch position below is image coordinate times s
        // plus the offset.
        Rect f = view.getCropRect();

        // drag inside: 10 px past the left edge (stops there) and 5 px down
        drag(view, ox + f.exactCenterX() * s, oy + f.exactCenterY() * s, -(f.left + 10) * s, 5 * s);
        // Same size as the default frame, shifted to the left edge and 5 px down.
        Rect moved = new Rect(0, f.top + 5, f.width(), f.bottom + 5);
        assertEquals(moved, view.getCropRect());

        // drag the right-bottom corner 10 px past the right edge (stops there) and 20 px up
        drag(view, ox + moved.right * s, oy + moved.bottom * s, (W - moved.right + 10) * s, -20 * s);
        Rect r = new Rect(0, moved.top, W, moved.bottom - 20);
        assertEquals(r, view.getCropRect());

        JSONObject json = done(crop);
        // No destination was given, so the output lands next to the source with a _crop suffix.
        String path = doc("src_crop.png").getPath();
        assertEquals("SUCCESS", json.getString("status"));
        assertEquals("/src_crop.png", json.getString("path"));
        assertEquals("doc://src_crop.png", json.getString("alias"));
        assertEquals(path, json.getString("source"));
        assertEquals(path, json.getString("fullpath"));

        Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(r.width(), out.getWidth());
        assertEquals(r.height(), out.getHeight());
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                // Output pixel (x, y) must equal source pixel (r.left + x, r.top + y), proving the
                // crop is cut from the source at its own resolution, not from the scaled view.
                assertEquals(Color.rgb(r.left + x, r.top + y, 128), out.getPixel(x, y));
            }
        }
    }

    @Test
    public void cancelAndUnreadableSource() throws Exception {
        CropImageActivity crop = open("{\"source\":\"doc://src.png\",\"callback\":\"cb\"}");
        // Cancel reports RESULT_CANCELED; no JSON payload is read for it.
        crop.findViewById(R.id.btn_crop_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // a missing file, and a file that is no image
        try (FileOutputStream out = new FileOutputStream(doc("note.png"))) {
            out.write("not an image".getBytes());
        }
        // Neither source can be decoded; the screen finishes on its own without any tap.
        for (String source : new String[]{"doc://missing.png", "doc://note.png"}) {
            crop = open("{\"source\":\"" + source + "\",\"callback\":\"cb\"}");
            // A failure still reports RESULT_OK, carrying status FAIL and a non-empty error
            // message.
            JSONObject json = result(crop, Activity.RESULT_OK);
            assertEquals(source, "FAIL", json.getString("status"));
            assertTrue(source, json.getString("error").length() > 0);
        }
    }

    @Test
    public void existingDestination_freeNameUnlessOverwriteTrue() throws Exception {
        File dest = doc("out/cut.png");
        // The existing destination is a full-size copy, width W, so an untouched file can be told
        // apart from a crop.
        write(BitmapFactory.decodeFile(doc("src.png").getPath()), dest);
        // Left without its closing brace so each case appends its own ending.
        String params = "{\"source\":\"doc://src.png\",\"destination\":\"doc://out/cut.png\",\"callback\":\"cb\"";

        CropImageActivity crop = open(params + "}");
        Rect r = ((CropView) crop.findViewById(R.id.crop_view)).getCropRect();
        // Without overwrite the crop goes to the free name cut_0.png in the same folder, and the
        // existing file keeps width W.
        assertEquals(doc("out/cut_0.png").getPath(), done(crop).getString("fullpath"));
        assertEquals(W, BitmapFactory.decodeFile(dest.getPath()).getWidth());

        // overwrite is passed as the string "true".
        crop = open(params + ",\"overwrite\":\"true\"}");
        assertEquals(dest.getPath(), done(crop).getString("fullpath"));
        // The destination now holds the crop; r is the default frame from the first open, which is
        // the same for the same source.
        assertEquals(r.width(), BitmapFactory.decodeFile(dest.getPath()).getWidth());
    }
}
