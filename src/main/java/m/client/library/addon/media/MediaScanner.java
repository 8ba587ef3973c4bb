/*
 * Hands one file path to SingleMediaScanner so the media store picks it up, logging only when the
 * scan finishes.
 */
package m.client.library.addon.media;

import android.content.Context;
import android.util.Log;

import m.client.library.addon.media.ui_picker.SingleMediaScanner;

/**
 * Adds one file to the media store, so that albums show it.
 */
public class MediaScanner {
    private static final String TAG = MediaScanner.class.getSimpleName();

    private final Context mContext;

    private MediaScanner(Context context) {
        // The application context is kept, so a scan still running does not hold on to the calling
        // activity.
        mContext = context.getApplicationContext();
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    public void mediaScanning(final String path) {
        new SingleMediaScanner(mContext, path, new SingleMediaScanner.ScanListener() {
            @Override
            public void onScanFinish() {
                Log.d(TAG, "scanned " + path);
            }
        });
    }
}
