/*
 * Prepares the device side for the picker tests. placeFiles writes media under external storage
 * and then registers MediaStoreProvider over it. setOptions and setCamera fix the shared picker
 * options and the camera feature, and open builds a screen and answers its media permission
 * request. Files must be placed before the provider is registered, because the provider indexes
 * the folder once when it is created. view, cell, tapCell and badge look views up by resource id
 * name, and the cell helpers run the main looper first so they see the current layout.
 */
package m.client.library.addon.media.ui_picker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import device.MediaStoreProvider;

/**
 * Shared by the picker tests: media files on external storage, the media store over them, and the
 * device's part on a picker screen (media permission answer, layout, taps).
 */
class PickerFixture {
    /**
     * The order must match the grants array in answerMediaPermissions one for one.
     */
    static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Writes the files (folder/name under external storage), newest first: each one a minute older
     * than the one before, so the media store's date order is the given order. Returns them.
     */
    static List<File> placeFiles(String... names) throws IOException {
        // As on a device, the shared Pictures folder lies inside external storage (Robolectric
        // keeps them in two unrelated temp folders).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        List<File> files = new ArrayList<>();
        // Times start an hour back, so every file lies in the past; three files get now minus 60,
        // 61 and 62 minutes.
        long time = System.currentTimeMillis() - 3600_000L;
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // Only names ending in .mp4 get 64 zero bytes, which are no real video; every
                // other name, whatever its extension, is written as a JPEG.
                if (name.endsWith(".mp4")) {
                    out.write(new byte[64]);
                } else {
                    writeJpeg(out);
                }
            }
            // Set after the stream is closed, because writing the content would move the time to
            // now.
            file.setLastModified(time);
            time -= 60_000L;
            files.add(file);
        }
        // Registered only after all files exist, since the provider's onCreate reads the folder
        // once.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return files;
    }

    static void writeJpeg(OutputStream out) {
        // A real 8 by 6 JPEG, so that decoding its bounds finds a width and height.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Every option the screens read, so no value is left over from another test. */
    static void setOptions(MediaPickerOption.PagingType pagingType, int pagingCount, int selectableCount) {
        // getInstance returns one shared object that outlives a test, which is why every field the
        // screens read is reset here.
        MediaPickerOption option = MediaPickerOption.getInstance();
        option.setPagingType(pagingType);
        option.setPagingCount(pagingCount);
        option.setSelectableCount(selectableCount);
        option.setShowMediaType(MediaPickerOption.ShowMediaType.ALL);
        // Clears any preselected media so no earlier picks carry over.
        option.setSelectedMediaInfoList(new ArrayList<>());
    }

    static void setCamera(boolean hasCamera) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
    }

    /** Creates the screen from the intent, answers its media permission request, lays it out. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume before the permission answer
        // comes.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        answerMediaPermissions(activity);
        return activity;
    }

    /**
     * The user allows the media permissions that the screen asked for. The answer comes as the
     * system sends it, through the activity's result dispatch, which also ends the request.
     */
    static void answerMediaPermissions(Activity activity) {
        // Grants make later permission checks pass; the dispatch below delivers the callback for
        // the request already pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA_PERMISSIONS);
        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", MEDIA_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        // Reflection is needed because dispatchActivityResult is not public; the who string marks
        // the result as a permission answer, so Activity reads the names and results extras from
        // the intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, 999), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "answer"));
        // Runs work that the permission callback posted, such as loading the media list.
        idle();
    }

    /** Runs what is posted to the main thread, the pending layout pass among it. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <V extends View> V view(Activity activity, String idName) {
        return activity.findViewById(id(activity, idName));
    }

    static int id(Activity activity, String idName) {
        // getIdentifier gives 0 when no id of that name exists.
        return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    }

    /** The grid cell at the position, after a layout so it shows the current data. */
    static View cell(Activity activity, int position) {
        idle();
        RecyclerView grid = view(activity, "rv_media_list");
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // so a cell off screen ends in a NullPointerException here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapCell(Activity activity, int position) {
        // The tap goes to the thumbnail inside the cell, not to the cell view itself.
        cell(activity, position).findViewById(id(activity, "img_thumbnail")).performClick();
    }

    /**
     * The selection badge of a cell, empty when the cell is not selected.
     */
    static String badge(Activity activity, int position) {
        TextView badge = cell(activity, position).findViewById(id(activity, "txt_select"));
        return badge.getText().toString();
    }
}
