/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's logger, writing to android.util.Log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }
}
