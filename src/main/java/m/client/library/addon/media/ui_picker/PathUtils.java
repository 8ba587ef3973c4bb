/*
 * Turns a media uri into a filesystem path: a file uri yields its own path, while any other uri is
 * looked up in the media store's data column through Utils.getColumn, which may return null.
 */
package m.client.library.addon.media.ui_picker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of media uris.
 */
public class PathUtils {

    /**
     * The path of a file uri, or the _data column of a content uri.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return Utils.getColumn(context, uri, MediaStore.MediaColumns.DATA);
    }
}
