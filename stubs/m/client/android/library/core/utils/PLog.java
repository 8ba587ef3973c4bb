/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's tagged logger, writing to android.util.Log.
 */
package m.client.android.library.core.utils;

import android.util.Log;

public class PLog {

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void printTrace(Throwable t) {
        Log.e("PLog", Log.getStackTraceString(t));
    }
}
