/*
 * Covers the media picker screens and the MediaPickLib entry point under Robolectric, with media
 * placed in the media store by PickerFixture. Each test starts from wn2MediaImagePicker or the
 * MediaPickLib builder, checks the intent that was started, builds the screen from it, then drives
 * albums, grid cells, the selection strip and the send button, and decodes the result both as JSON
 * and through MediaPickLib's obtain helpers. MediaPickerOption is one shared instance, so tests
 * reset it with setOptions or setShowMediaType before a screen is opened. Camera capture is
 * simulated by writing a JPEG through the file-provider uri and feeding the activity result back,
 * including after the activity is recreated.
 */
package m.client.library.addon.media.ui_picker;

import static m.client.library.addon.media.ui_picker.PickerFixture.answerMediaPermissions;
import static m.client.library.addon.media.ui_picker.PickerFixture.badge;
import static m.client.library.addon.media.ui_picker.PickerFixture.cell;
import static m.client.library.addon.media.ui_picker.PickerFixture.id;
import static m.client.library.addon.media.ui_picker.PickerFixture.idle;
import static m.client.library.addon.media.ui_picker.PickerFixture.open;
import static m.client.library.addon.media.ui_picker.PickerFixture.placeFiles;
import static m.client.library.addon.media.ui_picker.PickerFixture.setCamera;
import static m.client.library.addon.media.ui_picker.PickerFixture.setOptions;
import static m.client.library.addon.media.ui_picker.PickerFixture.tapCell;
import static m.client.library.addon.media.ui_picker.PickerFixture.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m.client.library.addon.media.HostActivity;
import m.client.library.addon.media.WNInterfaceMedia;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    /** wn2MediaImagePicker as a page calls it; returns the screen it started. */
    private ShadowActivity.IntentForResult callPicker(String params) throws Exception {
        // The page gets PROCESSING at once; the selection is delivered later by the started
        // screen.
        String answer = new WNInterfaceMedia(host, host.webView).wn2MediaImagePicker(params);
        assertEquals("PROCESSING", new JSONObject(answer).getString("status"));
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private MediaPickerActivity openPicker(int maxCount) throws Exception {
        // The shared option may still hold a narrower type left by an earlier test, so it is reset
        // to ALL first.
        MediaPickerOption.getInstance().setShowMediaType(MediaPickerOption.ShowMediaType.ALL);
        return open(MediaPickerActivity.class, callPicker("{\"maxCount\":" + maxCount + ",\"callback\":\"cb\"}").intent);
    }

    private static Uri uriOf(File file) {
        // Looks up the store row by its _data path; _id and mime_type are what MediaInfo.valueOf
        // needs to build the content uri the screens return.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{"_id", "mime_type"},
                "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            c.moveToFirst();
            return MediaInfo.valueOf(c).uri;
        }
    }

    @Test
    public void wn2MediaImagePickerStartsPickerOrPagingScreenForResult() throws Exception {
        ShadowActivity.IntentForResult started = callPicker("{\"maxCount\":3,\"callback\":\"onPicked\"}");
        assertEquals(MediaPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Both screens are started with the same request code, paging or not.
        assertEquals(61470, started.requestCode);
        // The callback name is stored on the host's parameters and replaced by each call.
        assertEquals("onPicked", host.getParameters().getParam("MediaPickerOpen_Callback"));

        started = callPicker("{\"paging\":true,\"pagingCount\":10,\"callback\":\"onPaged\"}");
        assertEquals(MediaPickerPagingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(61470, started.requestCode);
        assertEquals("onPaged", host.getParameters().getParam("MediaPickerOpen_Callback"));
    }

    /** The album list's rows as "name count;" each. */
    private static String albumText(Activity picker) {
        AlbumListAdapter albums = (AlbumListAdapter) ((RecyclerView) view(picker, "rv_album_list")).getAdapter();
        StringBuilder albumText = new StringBuilder();
        for (int i = 0; i < albums.getItemCount(); i++) {
            // Each row reads as display name, a space, item count and ';'.
            albumText.append(albums.getAlbum(i).getDisplayName(picker, picker.getResources()))
                    .append(' ').append(albums.getAlbum(i).getCount()).append(';');
        }
        return albumText.toString();
    }

    @Test
    public void pickerListsAlbumsSelectsInOrderUpToMaxCountAndSends() throws Exception {
        setCamera(false);
        // Placement order c1, t1, c2, t2; the returned files list keeps that order.
        List<File> files = placeFiles("DCIM/Camera/c1.jpg", "Trip/t1.jpg", "DCIM/Camera/c2.mp4", "Trip/t2.jpg");
        MediaPickerActivity picker = openPicker(2);

        // All 4, Image 3 (c1, t1, t2), Video 1 (c2), then one row per folder named after its last
        // path part.
        assertEquals("All 4;Image 3;Video 1;Camera 2;Trip 2;", albumText(picker));

        // A folder's row shows only that folder; then back to all media.
        view(picker, "rlayout_selected_album").performClick();
        // Lets the album list lay out so view holders exist for the lookups below.
        idle();
        RecyclerView albumRows = view(picker, "rv_album_list");
        // Position 4 is Trip, after All, Image, Video and Camera.
        albumRows.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("Trip", ((TextView) view(picker, "txt_selected_album_name")).getText().toString());
        assertEquals(2, ((RecyclerView) view(picker, "rv_media_list")).getAdapter().getItemCount());
        idle();
        albumRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(4, ((RecyclerView) view(picker, "rv_media_list")).getAdapter().getItemCount());

        // Grid order is newest first: c1, t1, c2, t2.
        tapCell(picker, 0);
        tapCell(picker, 2);
        // Badges number cells in the order they were picked.
        assertEquals("1", badge(picker, 0));
        assertEquals("2", badge(picker, 2));
        // A third pick with maxCount 2 is refused: a toast naming the limit appears and the cell
        // gets no badge.
        tapCell(picker, 3);
        assertEquals("선택가능 개수를 초과했습니다.\n(2)개 까지 선택가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(picker, 3));

        // The strip shows the selection; deleting there (or tapping again) deselects and renumbers.
        assertEquals(View.VISIBLE, view(picker, "flayout_selected_album_list").getVisibility());
        idle();
        RecyclerView strip = view(picker, "rv_selected_media_list");
        assertEquals(2, strip.getAdapter().getItemCount());
        // Deleting the strip's first entry deselects cell 0, and cell 2 drops from 2 to 1.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(id(picker, "img_del")).performClick();
        assertEquals("", badge(picker, 0));
        assertEquals("1", badge(picker, 2));
        // Trace: cell 3 becomes 2; tapping cell 2 removes it and cell 3 renumbers to 1; tapping
        // cell 2 again makes it 2, so the final order is t2, then c2.
        tapCell(picker, 3);
        assertEquals("2", badge(picker, 3));
        tapCell(picker, 2);
        assertEquals("1", badge(picker, 3));
        tapCell(picker, 2);
        assertEquals("2", badge(picker, 2));
        assertEquals(2, strip.getAdapter().getItemCount());
        // The send button's label carries the selection count.
        assertEquals("2 선택", ((TextView) view(picker, "btn_send")).getText().toString());

        view(picker, "btn_send").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        JSONArray json = new JSONArray(result.getStringExtra("jsonValue"));
        assertEquals(2, json.length());
        // Index 3 is t2 (picked first) and index 2 is c2, the video.
        File image = files.get(3);
        File video = files.get(2);
        JSONObject first = json.getJSONObject(0);
        assertEquals(image.getAbsolutePath(), first.getString("path"));
        assertEquals("t2.jpg", first.getString("name"));
        assertEquals(image.length(), first.getLong("size"));
        assertEquals("image/jpeg", first.getString("type"));
        // Images carry created in their JSON while videos carry startDate, as the next assertions
        // check.
        assertTrue(first.has("created"));
        JSONObject second = json.getJSONObject(1);
        assertEquals("c2.mp4", second.getString("name"));
        assertEquals(video.length(), second.getLong("size"));
        assertEquals("video/mp4", second.getString("type"));
        assertTrue(second.has("startDate"));

        // Every obtain helper must agree with the JSON order: t2 first, c2 second.
        List<Uri> uris = Arrays.asList(uriOf(image), uriOf(video));
        assertEquals(uris, MediaPickLib.obtainUriResult(result));
        assertEquals(uris.get(0), MediaPickLib.obtainMediaInfoResult(result).get(0).uri);
        assertEquals(uris.get(1), MediaPickLib.obtainMediaInfoResult(result).get(1).uri);
        assertEquals(Arrays.asList(image.getAbsolutePath(), video.getAbsolutePath()), MediaPickLib.obtainPathResult(result));
        assertEquals(2, MediaPickLib.obtainCountResult(result));
    }

    @Test
    public void captureOpensCameraOnFileProviderUriAndSelectsTheNewPhoto() throws Exception {
        setCamera(true);
        // Granting CAMERA up front means tapping the capture cell goes straight to the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the picker finds a camera
        // to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        placeFiles("Trip/t1.jpg");
        MediaPickerActivity picker = openPicker(5);

        // With the camera option on, cell 0 is the capture cell.
        cell(picker, 0).performClick();
        Intent shoot = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri belongs to the library's file provider, not the media store.
        assertEquals("m.client.library.addon.media.provider", output.getAuthority());

        // The camera app writes the photo through the uri it was given, then answers OK.
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            PickerFixture.writeJpeg(out);
        }
        shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, null);
        TextView send = view(picker, "btn_send");
        // Scanning the new photo and reloading the lists finish off the main thread, so this polls
        // for up to 250 × 20 ms = 5 s, draining the main looper each round until one item is
        // selected.
        for (int i = 0; i < 250 && !"1 선택".equals(send.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1 선택", send.getText().toString());

        send.performClick();
        String path = MediaPickLib.obtainPathResult(shadowOf(picker).getResultIntent()).get(0);
        File photo = new File(path);
        // The shot is saved in a Pictures folder under a JPEG_ name, and the provider uri ends
        // with that same file name.
        assertEquals("Pictures", photo.getParentFile().getName());
        assertTrue(photo.getName().startsWith("JPEG_") && photo.length() > 0);
        assertTrue(output.getPath().endsWith("/" + photo.getName()));

        // Recreated while the camera app is in front: the photo is still scanned in. The plain
        // picker gets the camera's answer after the permission answer and selects the photo; the
        // paging one before it, and its lists, built after, show the photo.
        for (Class<? extends Activity> screen : Arrays.asList(MediaPickerActivity.class, MediaPickerPagingActivity.class)) {
            setOptions(MediaPickerOption.PagingType.NONE, 20, 5);
            // Built straight from an intent, so the options set just above are what the screen
            // uses.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(host, screen)).setup();
            // The lists and the capture cell appear only after the media permission answer.
            answerMediaPermissions(controller.get());
            cell(controller.get(), 0).performClick();
            ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();
            // Recreation must not lose the pending capture: the new instance receives it through
            // its ActivityResultRegistry.
            controller.recreate();
            ComponentActivity again = (ComponentActivity) controller.get();
            output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = again.getContentResolver().openOutputStream(output)) {
                PickerFixture.writeJpeg(out);
            }
            // The saved file sits in the same Pictures folder, named by the uri's last segment.
            File shotFile = new File(photo.getParentFile(), output.getLastPathSegment());
            if (screen == MediaPickerActivity.class) {
                answerMediaPermissions(again);
            }
            // Uses the request code the old instance started with, which the restored registry
            // still maps to the capture callback.
            again.getActivityResultRegistry().dispatchResult(shot.requestCode, Activity.RESULT_OK, null);
            // Waits up to 5 s for the scan to insert the shot's row into the store.
            for (int i = 0; i < 250 && rowCount(shotFile) == 0; i++) {
                Thread.sleep(20);
            }
            if (screen == MediaPickerActivity.class) {
                TextView count = view(again, "btn_send");
                for (int i = 0; i < 250 && !"1 선택".equals(count.getText().toString()); i++) {
                    idle();
                    Thread.sleep(20);
                }
                assertEquals("1 선택", count.getText().toString());
            } else {
                // the scan's reload, posted right after the row is in, runs before the lists exist
                Thread.sleep(200);
                idle();
                answerMediaPermissions(again);
                // capture cell, the three shots, t1
                assertEquals(5, ((RecyclerView) view(again, "rv_media_list")).getAdapter().getItemCount());
            }
        }
    }

    private static int rowCount(File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // Number of store rows whose _data is this file's path; 0 until the scan has inserted
            // it.
            return c.getCount();
        }
    }

    @Test
    public void eitherScreenClosedBeforeTheMediaPermissionAnswerClosesCleanly() {
        for (Class<? extends Activity> screen : Arrays.asList(MediaPickerActivity.class, MediaPickerPagingActivity.class)) {
            // Passes as long as destroying each screen before any permission answer throws
            // nothing.
            Robolectric.buildActivity(screen, new Intent(host, screen)).setup().destroy();
        }
    }

    @Test
    public void eitherScreenSendsTheSizeOfAVideoOver2GB() throws Exception {
        setCamera(false);
        // Index 1 is big.mp4.
        File big = placeFiles("Trip/t1.jpg", "Movies/big.mp4").get(1);
        // the store's size of a 3 GB video (the file itself is small)
        host.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{big.getPath()});
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, big.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, big.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.SIZE, 3_000_000_000L);
        row.put(MediaStore.MediaColumns.BUCKET_ID, "1");
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Movies");
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        for (Class<? extends Activity> screen : Arrays.asList(MediaPickerActivity.class, MediaPickerPagingActivity.class)) {
            setOptions(MediaPickerOption.PagingType.NONE, 20, 5);
            Activity picker = open(screen, new Intent(host, screen));
            // t1 first, the row without a date last
            tapCell(picker, 1);
            view(picker, "btn_send").performClick();
            JSONObject sent = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("jsonValue")).getJSONObject(0);
            assertEquals("big.mp4", sent.getString("name"));
            // The full 3 GB size must come back unchanged from both screens.
            assertEquals(3_000_000_000L, sent.getLong("size"));
        }
    }

    @Test
    public void mediaListAdapterHandsTheTappedRowToItsDeleteListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo info = new MediaInfo(Uri.parse("content://media/external/images/media/1"), "image/jpeg", 0);
        MediaListAdapter adapter = new MediaListAdapter(activity, new ArrayList<>(Arrays.asList(info)));
        List<Object> deleted = new ArrayList<>();
        // The listener records the item and position it is handed, in that order.
        adapter.setOnDeleteClickListener((mediaInfo, position) -> {
            deleted.add(mediaInfo);
            deleted.add(position);
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(id(activity, "img_del")).performClick();
        // The tapped row's own MediaInfo and its position 0 must reach the listener.
        assertEquals(Arrays.asList(info, 0), deleted);
    }

    @Test
    public void editStartsActionEditOnTheItemAndCloseCancels() throws Exception {
        setCamera(false);
        List<File> files = placeFiles("Trip/t1.jpg");
        MediaPickerActivity picker = openPicker(5);

        // The edit icon sits inside the grid cell, separate from the cell's own tap.
        cell(picker, 0).findViewById(id(picker, "img_edit")).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uriOf(files.get(0)), edit.getData());
        assertEquals("image/*", edit.getType());
        // The editor needs the read grant to open the content uri.
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Closing sends RESULT_CANCELED and finishes the screen.
        view(picker, "img_close").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mediaPickLibOpensTheChosenScreenWithItsOptions() throws Exception {
        setCamera(false);
        List<File> files = placeFiles("DCIM/Camera/c1.jpg", "DCIM/Camera/c2.mp4", "Trip/t1.jpg", "Trip/t2.jpg");
        // Preselects t1 by its content uri.
        String preselected = "[{\"uri\":\"" + uriOf(files.get(2)) + "\",\"mimeType\":\"image/jpeg\",\"duration\":0}]";
        MediaPickLib.from(host)
                .setPagingType(MediaPickerOption.PagingType.PAGING)
                .setPagingCount(2)
                .setShowMediaType(MediaPickerOption.ShowMediaType.IMAGE)
                .setSelectedMediaInfoList(preselected)
                .setSelectableCount(2)
                .forResult(42);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // PAGING makes the builder start the paging screen, with the caller's request code.
        assertEquals(MediaPickerPagingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(42, started.requestCode);

        // Images only: no Video album, and the first page holds two images, t1 already selected.
        MediaPickerPagingActivity screen = open(MediaPickerPagingActivity.class, started.intent);
        // With images only there is no Video row, and Camera counts only c1.
        assertEquals("All 3;Image 3;Camera 1;Trip 2;", albumText(screen));
        // A page size of 2 shows the first two images, c1 then t1.
        assertEquals(2, ((RecyclerView) view(screen, "rv_media_list")).getAdapter().getItemCount());
        // t1, preselected, already carries badge 1.
        assertEquals("1", badge(screen, 1));
        tapCell(screen, 0);
        assertEquals("2", badge(screen, 0));
        view(screen, "btn_send").performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // The preselected t1 comes first, then c1 in pick order.
        assertEquals(Arrays.asList(files.get(2).getAbsolutePath(), files.get(0).getAbsolutePath()),
                MediaPickLib.obtainPathResult(result));
        assertEquals(2, MediaPickLib.obtainCountResult(result));

        // From a fragment, with no paging, the plain picker opens.
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        owner.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // Started through the fragment, the intent is recorded on its owning activity.
        MediaPickLib.from(fragment).setPagingType(MediaPickerOption.PagingType.NONE).forResult(7);
        assertEquals(MediaPickerActivity.class.getName(),
                shadowOf(owner).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void validateSelectRaisesTheLimitToThePreselectedCountAndNeverLowersIt() {
        StringBuilder five = new StringBuilder("[");
        for (int i = 1; i <= 5; i++) {
            five.append(i > 1 ? "," : "").append("{\"uri\":\"content://media/external/images/media/")
                    .append(i).append("\",\"mimeType\":\"image/jpeg\",\"duration\":0}");
        }
        five.append(']');
        MediaPickerOption option = MediaPickerOption.getInstance();

        // Each case starts from an unlimited count so only the calls below set the limit.
        setOptions(MediaPickerOption.PagingType.NONE, 20, Integer.MAX_VALUE);
        MediaPickLib.from(host).setSelectableCount(3).setSelectedMediaInfoList(five.toString());
        // Five preselected items raise a limit of 3 to 5; the next case shows call order makes no
        // difference.
        assertEquals(5, option.getSelectableCount());

        setOptions(MediaPickerOption.PagingType.NONE, 20, Integer.MAX_VALUE);
        MediaPickLib.from(host).setSelectedMediaInfoList(five.toString()).setSelectableCount(3);
        assertEquals(5, option.getSelectableCount());

        // Not reset, so the limit starts at 5; an empty preselection lets 8 stand.
        MediaPickLib.from(host).setSelectableCount(8).setSelectedMediaInfoList("[]");
        assertEquals(8, option.getSelectableCount());
    }
}
