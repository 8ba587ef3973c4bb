/*
 * Covers listing, removing and album-copying of media files through WNInterfaceMedia, against
 * MediaStoreProvider registered at the media authority. place writes a three-byte file and asks
 * the provider to scan it, so each file exists both on disk and as a media store row; rows counts
 * those rows by DATA pattern. Results arrive as javascript urls on the host WebView. callback
 * idles the main looper and takes the newest url, and json cuts out its argument.
 */
package m.client.library.addon.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

import device.MediaStoreProvider;
import m.client.android.library.core.common.CommonLibHandler;

/**
 * Jobs 15-18 and 22: media folders and files listed, removed and copied to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

    private HostActivity host;
    private WNInterfaceMedia media;
    private String photos;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        media = new WNInterfaceMedia(host, host.webView);
        // The photo root ends in a slash, so names are appended to it directly; the aliases
        // checked below put it at media/photo/ under the external files directory.
        photos = CommonLibHandler.getInstance().g_strPhotoForNative;
        // Registered for each test so that queries and scan_file calls to the media authority
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A small file with its media store row (the device's scanner's part). */
    private File place(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The registered provider answers scan_file by adding the file's row, which both listing
        // and rows rely on.
        host.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", file.getPath(), null);
        return file;
    }

    private int rows(String pattern) {
        // A like pattern ending in % matches every row under a folder, as in photos + "%".
        try (Cursor cursor = host.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + " like ?", new String[]{pattern}, null)) {
            return cursor.getCount();
        }
    }

    /** The last url the page got. */
    private String callback() {
        // Posted callbacks only run once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return host.loadedUrls.get(host.loadedUrls.size() - 1);
    }

    private static JSONObject json(String url) throws Exception {
        return new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
    }

    @Test
    public void folderInfo_namesAndFileCounts() throws Exception {
        place(photos + "trip/a.jpg");
        place(photos + "trip/b.jpg");
        assertTrue(new File(photos + "empty").mkdirs());

        // The path / lists the subfolders of the photo root, empty ones included.
        media.wnGetMediaFolderInfo("/", "PHOTO", "onFolders");
        String url = callback();
        assertTrue(url.startsWith("javascript:onFolders("));
        JSONArray folders = json(url).getJSONArray("mediaFolderInfo");
        assertEquals(2, folders.length());
        for (int i = 0; i < 2; i++) {
            JSONObject folder = folders.getJSONObject(i);
            // Folder order is not fixed, so each entry's count is checked against its name.
            assertEquals(folder.getString("name").equals("trip") ? 2 : 0, folder.getInt("subFileCnt"));
        }

        // The wn2 form with privacy NO reads the same external root.
        media.wn2MediaGetFoldersInfo("{\"media\":\"PHOTO\",\"path\":\"/\",\"callback\":\"onFolders\",\"privacy\":\"NO\"}");
        assertEquals(2, json(callback()).getJSONArray("mediaFolderInfo").length());
    }

    @Test
    public void filesInfo_listsFiles_emptyOrFailWhenNone() throws Exception {
        File photo = place(photos + "trip/a.jpg");

        media.wnGetMediaFilesInfo("/trip", "PHOTO", "onFiles");
        String url = callback();
        assertTrue(url.startsWith("javascript:onFiles( 'SUCCESS',"));
        // listed once, though both the media store and the folder hold it
        assertEquals(1, json(url).getJSONArray("mediaFileInfo").length());
        JSONObject item = json(url).getJSONArray("mediaFileInfo").getJSONObject(0);
        assertEquals("a.jpg", item.getString("name"));
        // The size is the three bytes written by place.
        assertEquals(3, item.getLong("size"));

        media.wn2MediaInfo("{\"path\":\"/trip\",\"mediaType\":\"PHOTO\",\"callback\":\"onFiles\",\"privacy\":\"NO\"}");
        JSONObject data = json(callback());
        assertEquals("SUCCESS", data.getString("status"));
        assertEquals(1, data.getJSONArray("files").length());
        item = data.getJSONArray("files").getJSONObject(0);
        assertEquals(photo.getPath(), item.getString("fullpath"));
        assertEquals("ext://media/photo/trip/a.jpg", item.getString("alias"));
        assertEquals("/media/photo/trip/a.jpg", item.getString("path"));

        // For a folder that does not exist, the three-argument call reports EMPTY and the wn2 call
        // reports FAIL.
        media.wnGetMediaFilesInfo("/none", "PHOTO", "onFiles");
        assertTrue(callback().startsWith("javascript:onFiles( 'EMPTY',"));
        media.wn2GetMediaFilesInfo("/none", "PHOTO", "onFiles");
        assertEquals("FAIL", json(callback()).getString("status"));
    }

    @Test
    public void filesInfo_videoDurationsAreTimesInAnyZone() throws Exception {
        // London kept UTC+1 all through 1970, so a duration read as a local 1970 time is off there
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            String clips = CommonLibHandler.getInstance().g_strVideoForNative + "clips/";
            // The shadow retriever is given each file's duration, 61000 ms, keyed by absolute
            // path.
            ShadowMediaMetadataRetriever.addMetadata(clips + "a.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
            ShadowMediaMetadataRetriever.addMetadata(clips + "b.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
            // Only a.mp4 gets a store row; b.mp4 is written directly without one.
            place(clips + "a.mp4");
            try (FileOutputStream out = new FileOutputStream(clips + "b.mp4")) {
                out.write(new byte[]{1});
            }

            // a from its media store row, b (not in the store) from the folder walk
            media.wn2GetMediaFilesInfo("/clips", "VIDEO", "onFiles");
            JSONArray files = json(callback()).getJSONArray("files");
            assertEquals(2, files.length());
            // The store entry comes first. The same 61000 ms, which is 1 minute 1 second, prints
            // as the digits 000101000 from the store row and as 00:01:01.000 from the folder walk.
            assertEquals("000101000", files.getJSONObject(0).getString("duration"));
            assertEquals("00:01:01.000", files.getJSONObject(1).getString("duration"));

            // The wn listing produces the same two formats in the same order.
            media.wnGetMediaFilesInfo("/clips", "VIDEO", "onFiles");
            files = json(callback()).getJSONArray("mediaFileInfo");
            assertEquals("000101000", files.getJSONObject(0).getString("duration"));
            assertEquals("00:01:01.000", files.getJSONObject(1).getString("duration"));
        } finally {
            // The default zone is restored so that later tests run under the original one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void remove_deletesFilesAndFoldersWithRows() throws Exception {
        File photo = place(photos + "a.jpg");
        File trip = place(photos + "trip/b.jpg").getParentFile();
        assertEquals(2, rows(photos + "%"));

        // Entries are relative to the photo root. A folder entry removes the folder with its
        // contents, and all their rows go too.
        media.wnRemoveMediaFilesInfo("{\"files\":[\"/a.jpg\",\"/trip\"]}", "PHOTO", "onRemoved");
        assertEquals("javascript:onRemoved( 'SUCCESS')", callback());
        assertFalse(photo.exists());
        assertFalse(trip.exists());
        assertEquals(0, rows(photos + "%"));

        // wn2: privacy defaults to the internal folder; aliases are resolved
        String internal = CommonLibHandler.getInstance().g_strPhotoForNativeInternal;
        File own = place(internal + "c.jpg");
        String result = media.wn2MediaRemove(
                "{\"mediaType\":\"PHOTO\",\"removeFiles\":[\"doc://media/photo/c.jpg\"],\"callback\":\"onRemoved\"}");
        // The call returns PROCESSING synchronously and reports SUCCESS later through the
        // callback.
        assertEquals("PROCESSING", new JSONObject(result).getString("status"));
        assertEquals("SUCCESS", json(callback()).getString("status"));
        assertFalse(own.exists());
        assertEquals(0, rows(own.getPath()));

        // A files value that is not JSON, and a removeFiles value that is a string instead of an
        // array, both end in FAIL.
        media.wnRemoveMediaFilesInfo("not json", "PHOTO", "onRemoved");
        assertEquals("javascript:onRemoved( 'FAIL')", callback());
        media.wn2MediaRemove("{\"mediaType\":\"PHOTO\",\"removeFiles\":\"c.jpg\",\"callback\":\"onRemoved\"}");
        assertEquals("FAIL", json(callback()).getString("status"));
    }

    @Test
    public void remove_leavesPathsOutsideMediaFolder() throws Exception {
        // beside sits one level above the photo root, which is where /../keep.jpg points.
        File beside = place(host.getExternalFilesDir(null) + "/media/keep.jpg");
        File foreign = place(Environment.getExternalStorageDirectory() + "/DCIM/keep.jpg");

        media.wnRemoveMediaFilesInfo("{\"files\":[\"/../keep.jpg\",\"" + foreign + "\"]}", "PHOTO", "onRemoved");
        media.wn2MediaRemove("{\"mediaType\":\"PHOTO\",\"privacy\":\"NO\",\"removeFiles\":[\"/../keep.jpg\",\""
                + foreign + "\"]}");
        // Neither file nor its row is touched by either remove call.
        assertTrue(beside.exists());
        assertTrue(foreign.exists());
        assertEquals(1, rows(beside.getPath()));
        assertEquals(1, rows(foreign.getPath()));
    }

    @Test
    public void legacyListAndRemove_meetInTheSameStorage() throws Exception {
        // issue 8: isMAM "NO" (the 3-argument default) is the external folder, "YES" the internal one
        File external = place(photos + "own.jpg");
        // The three-argument listing reads the external root.
        media.wnGetMediaFilesInfo("/", "PHOTO", "onFiles");
        assertTrue(callback().contains("\"name\":\"own.jpg\""));
        // A name without a leading slash is still resolved against that root.
        media.wnRemoveMediaFilesInfo("{\"files\":[\"own.jpg\"]}", "PHOTO", "onRemoved");
        assertFalse(external.exists());

        File internal = place(CommonLibHandler.getInstance().g_strPhotoForNativeInternal + "own.jpg");
        // YES as the fourth argument switches both listing and removal to the internal root.
        media.wnGetMediaFilesInfo("/", "PHOTO", "onFiles", "YES");
        assertTrue(callback().contains("\"name\":\"own.jpg\""));
        media.wnRemoveMediaFilesInfo("{\"files\":[\"/own.jpg\"]}", "PHOTO", "onRemoved", "YES");
        assertFalse(internal.exists());
    }

    @Test
    public void album_copiesToSharedFolderAndScans() throws Exception {
        File source = place(host.getFilesDir() + "/shots/pic.jpg");
        String result = media.wn2MediaAlbum("{\"path\":\"doc://shots/pic.jpg\",\"callback\":\"onAlbum\"}");
        assertEquals("PROCESSING", new JSONObject(result).getString("status"));

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.jpg");
        assertEquals(source.length(), copy.length());
        // the scan runs on the scanner's thread
        for (int i = 0; i < 250 && rows(copy.getPath()) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, rows(copy.getPath()));

        JSONObject data = json(callback());
        assertEquals("SUCCESS", data.getString("status"));
        assertEquals("/pic.jpg", data.getString("path"));
        assertEquals("media://pic.jpg", data.getString("alias"));
        assertEquals(copy.getPath(), data.getString("source"));
    }

    @Test
    public void helpers_urlSchemeAndFileName() {
        assertTrue(WNInterfaceMedia.isUrlScheme("content://media/external/images/media/1"));
        assertTrue(WNInterfaceMedia.isUrlScheme("file:///sdcard/a.jpg"));
        assertFalse(WNInterfaceMedia.isUrlScheme("doc://a.jpg"));
        assertEquals("1.jpg", media.getFileNameFromPath("/storage/sdcard/1.jpg"));
        // A bare name without a slash is returned unchanged.
        assertEquals("1.jpg", media.getFileNameFromPath("1.jpg"));
    }
}
