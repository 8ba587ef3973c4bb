package m.client.library.addon.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Jobs 19 and 20: images resized / converted by wn2MediaOptimize and described by wn2MediaGet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    private HostActivity host;
    private WNInterfaceMedia media;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        media = new WNInterfaceMedia(host, host.webView);
    }

    /** A w x h gradient image under the app's files (doc://name), JPEG or PNG by extension. */
    private File image(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Neighbouring pixels differ, which gives the encoder real content so that quality
                // changes the file size. Each channel stays within a byte only while x < 64 and y
                // < 52, which holds for every size used here.
                bitmap.setPixel(x, y, 0xff000000 | (x * 4 << 16) | (y * 5 << 8) | ((x * y) & 0xff));
            }
        }
        File file = new File(host.getFilesDir(), name);
        // Parent folders are created so that names with folders, such as in/photo.jpg, can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension chooses the codec; the quality of 90 only affects JPEG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A JPEG whose EXIF says "rotate 90". */
    private File rotatedJpeg(String name, int w, int h) throws IOException {
        File file = image(name, w, h);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the EXIF tag changes and the pixels stay as drawn, so any swap of width and height
        // in an output comes from the optimizer applying the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private JSONObject optimize(String source, String dest, String width, String height, String more) throws Exception {
        // Dimensions are sent as strings, so auto, fractions and pixel counts all use the same
        // fields; more is spliced in raw and must begin with a comma.
        return new JSONObject(media.wn2MediaOptimize("{\"source\":\"doc://" + source + "\",\"destination\":\"doc://" + dest
                + "\",\"dimension\":{\"width\":\"" + width + "\",\"height\":\"" + height + "\"},\"callback\":\"onDone\"" + more + "}"));
    }

    private String size(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the header, which gives width and height without allocating a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(host.getFilesDir(), name).getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    private static int firstByte(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Every JPEG starts with 0xFF and every PNG with 0x89, so the first byte identifies
            // the written format whatever the extension.
            return in.read();
        }
    }

    @Test
    public void optimize_writesExifTurnedSizeAndCallsBack() throws Exception {
        // the turn shows in the size (legacy graphics doesn't move the pixels)
        rotatedJpeg("in/photo.jpg", 40, 20);
        // A 40x20 source tagged rotate-90 must come out 20x40.
        assertEquals("SUCCESS", optimize("in/photo.jpg", "out/photo.png", "auto", "auto", "").getString("status"));
        assertEquals("20x40", size("out/photo.png"));

        // The callback is posted to the main looper and only reaches loadUrl once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        String url = host.loadedUrls.get(0);
        assertTrue(url.startsWith("javascript:onDone( "));
        // The callback's JSON argument is cut from the first { to the last }.
        JSONObject data = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
        String path = host.getFilesDir() + "/out/photo.png";
        assertEquals("SUCCESS", data.getString("status"));
        // path and alias are relative to the files directory, while source and fullpath are both
        // the absolute destination.
        assertEquals("/out/photo.png", data.getString("path"));
        assertEquals("doc://out/photo.png", data.getString("alias"));
        assertEquals(path, data.getString("source"));
        assertEquals(path, data.getString("fullpath"));
    }

    @Test
    public void optimize_sizesFromAutoRatioAndPixels() throws Exception {
        image("src.png", 64, 32);
        // From a 64x32 source, a pixel width with auto height keeps the 2:1 ratio, so 32 gives
        // 32x16.
        optimize("src.png", "px.png", "32", "auto", "");
        assertEquals("32x16", size("px.png"));
        // A fraction scales that side and auto follows it: 0.5 of 32 is 16, and the width follows
        // to 32.
        optimize("src.png", "ratio.png", "auto", "0.5", "");
        assertEquals("32x16", size("ratio.png"));
        // When both sides are set the ratio is not kept: 0.25 of 64 gives 16 wide, and 24 is taken
        // as pixels high.
        optimize("src.png", "both.png", "0.25", "24", "");
        assertEquals("16x24", size("both.png"));
        optimize("src.png", "same.png", "auto", "auto", "");
        assertEquals("64x32", size("same.png"));
        // no dimension at all: the source's size
        media.wn2MediaOptimize("{\"source\":\"doc://src.png\",\"destination\":\"doc://nodim.png\",\"callback\":\"onDone\"}");
        assertEquals("64x32", size("nodim.png"));
    }

    @Test
    public void optimize_qualityAndFormat() throws Exception {
        image("src.png", 64, 48);
        // format is matched in either case (jpg and JPG), and quality is a fraction between 0 and
        // 1.
        optimize("src.png", "low.jpg", "auto", "auto", ",\"format\":\"jpg\",\"quality\":\"0.1\"");
        optimize("src.png", "high.jpg", "auto", "auto", ",\"format\":\"JPG\",\"quality\":\"0.9\"");
        optimize("src.png", "out.png", "auto", "auto", ",\"format\":\"png\"");
        File low = new File(host.getFilesDir(), "low.jpg");
        File high = new File(host.getFilesDir(), "high.jpg");
        assertEquals(0xFF, firstByte(low));
        assertEquals(0xFF, firstByte(high));
        // The same content at lower quality must produce a smaller file.
        assertTrue(low.length() < high.length());
        assertEquals(0x89, firstByte(new File(host.getFilesDir(), "out.png")));
    }

    @Test
    public void optimize_overwriteReplaces_otherwiseWritesElsewhere() throws Exception {
        image("src.png", 8, 4);
        File dest = image("dest.png", 2, 2);
        // overwrite true replaces the 2x2 dest.png with the 8x4 result.
        optimize("src.png", "dest.png", "auto", "auto", ",\"overwrite\":\"true\"");
        assertEquals("8x4", size("dest.png"));
        // in place: the source is the destination, and its turn is kept
        rotatedJpeg("same.jpg", 8, 4);
        // The source and destination are the same file, and the 8x4 image tagged rotate-90 is
        // written back as 4x8.
        assertEquals("SUCCESS", optimize("same.jpg", "same.jpg", "auto", "auto", ",\"format\":\"jpg\",\"overwrite\":\"true\"").getString("status"));
        assertEquals("4x8", size("same.jpg"));

        // With overwrite false and dest.png taken, the output goes to a different path, which is
        // reported as fullpath.
        JSONObject result = optimize("src.png", "dest.png", "4", "auto", ",\"overwrite\":\"false\"");
        File other = new File(result.getString("fullpath"));
        try {
            assertNotEquals(dest, other);
            assertEquals("8x4", size("dest.png"));
            assertTrue(other.length() > 0);
        } finally {
            // The extra file is deleted even when an assertion above fails.
            other.delete();
        }
    }

    @Test
    public void optimize_failsWhenSourceMissing() throws Exception {
        // A missing source fails synchronously, and no destination file is created.
        assertEquals("FAIL", optimize("none.png", "out.png", "auto", "auto", "").getString("status"));
        assertFalse(new File(host.getFilesDir(), "out.png").exists());
    }

    @Test
    public void mediaGet_describesPhoto() throws Exception {
        File photo = rotatedJpeg("info/p.jpg", 40, 20);
        // wn2MediaGet returns the description directly, with no callback.
        JSONObject info = new JSONObject(media.wn2MediaGet("{\"path\":\"doc://info/p.jpg\"}"));
        assertEquals("SUCCESS", info.getString("status"));
        assertEquals("p.jpg", info.getString("name"));
        assertEquals(photo.length(), info.getLong("size"));
        assertEquals("/info/p.jpg", info.getString("path"));
        assertEquals("doc://info/p.jpg", info.getString("alias"));
        assertEquals(photo.getPath(), info.getString("fullpath"));
        // Width and height are the stored pixels, 40x20; the EXIF turn is reported separately as
        // orientation 90.
        assertEquals(40, info.getInt("pixelWidth"));
        assertEquals(20, info.getInt("pixelHeight"));
        assertEquals("PHOTO", info.getString("type"));
        assertEquals("jpeg", info.getString("format"));
        assertEquals(90, info.getInt("orientation"));
    }
}
