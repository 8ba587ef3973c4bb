/*
 * Construction starts the whole scan. The constructor connects, the connected callback submits the
 * one stored path, and the completion callback disconnects before notifying the listener. Each
 * instance therefore serves exactly one file, and the caller makes no calls after creating it.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Scans one file into the media store as soon as it is created, and tells the listener when the
 * scan has completed. The listener is called on the scanner's thread.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = SingleMediaScanner.class.getSimpleName();

    private final MediaScannerConnection mConnection;
    private final String mPath;
    private final ScanListener mListener;

    public interface ScanListener {
        void onScanFinish();
    }

    public SingleMediaScanner(Context context, String path, ScanListener listener) {
        mPath = path;
        mListener = listener;
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null mime type lets the scanner infer the type from the file's extension.
        mConnection.scanFile(mPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d(TAG, "onScanCompleted " + path + " = " + uri);
        // The connection is released before the listener runs, so it is already closed even if the
        // listener throws.
        mConnection.disconnect();
        mListener.onScanFinish();
    }
}
