/*
 * Log helpers and single-row content-resolver lookups. debugIntent and debugCursor write an
 * intent's extras or a cursor's rows to the log. The three file lookups all reduce to getColumn,
 * which queries one column of one uri and returns the first row's value as a string.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Logging helpers and media store lookups of a single item.
 */
public class Utils {

    public static void debugIntent(String tag, Intent intent) {
        if (intent == null) {
            Log.d(tag, "intent = null");
            return;
        }
        Log.d(tag, "intent = " + intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(tag, "extra " + key + " = " + extras.get(key));
            }
        }
    }

    public static void debugCursor(String tag, Cursor cursor) {
        if (cursor == null) {
            Log.d(tag, "cursor = null");
            return;
        }
        Log.d(tag, "cursor count = " + cursor.getCount());
        // Dumping the cursor moves it, so the caller's position is saved here and restored
        // afterwards.
        int position = cursor.getPosition();
        Log.d(tag, DatabaseUtils.dumpCursorToString(cursor));
        cursor.moveToPosition(position);
    }

    public static String getFilepath(Context context, Uri uri) {
        return PathUtils.getPath(context, uri);
    }

    public static String getFilename(Context context, Uri uri) {
        return getColumn(context, uri, MediaStore.MediaColumns.DISPLAY_NAME);
    }

    /**
     * The size as a decimal string, as the picker's result json parses it.
     */
    public static String getFileSize(Context context, Uri uri) {
        return getColumn(context, uri, MediaStore.MediaColumns.SIZE);
    }

    /**
     * One column of the item, or null when the item or column isn't there.
     */
    static String getColumn(Context context, Uri uri, String column) {
        String value = null;
        // Only the requested column is projected; a null cursor leaves the result null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            // An empty result and a column the provider did not return both give null instead of
            // an exception.
            if (cursor.moveToFirst() && cursor.getColumnIndex(column) != -1) {
                value = cursor.getString(cursor.getColumnIndex(column));
            }
            cursor.close();
        }
        return value;
    }
}
