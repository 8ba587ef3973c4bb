/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's file Uri helper.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    public static Uri getUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
