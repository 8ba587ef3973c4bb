/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's file copy/remove helpers.
 */
package m.client.android.library.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIoUtil {

    /** overwrite: "YES" 또는 "NO" */
    public static void copyFile(String src, String dst, String overwrite) throws IOException {
        File from = new File(src);
        File to = new File(dst);
        if (!from.isFile()) throw new IOException("no such file: " + src);
        if (to.exists() && "NO".equals(overwrite)) throw new IOException("file exists: " + dst);
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) out.write(buf, 0, read);
        }
    }

    public static void removeFile(String path) {
        new File(path).delete();
    }
}
