/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's image helper (EXIF rotation).
 */
package m.client.android.library.core.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class Utils {

    /** EXIF 회전 각도 (없거나 읽을 수 없으면 0) */
    public static int getImageExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
