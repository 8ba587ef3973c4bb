/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's path and file-info helpers.
 *
 * Path schemes: doc://x -> <internal files dir>/x, ext://x -> <external files dir>/x,
 * media://x -> <shared media folder>/x, file://x -> x; asset://... and
 * file:///android_asset/... are asset resources (left as they are); anything else unchanged.
 */
package m.client.android.library.core.utils;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import m.client.android.library.core.common.CommonLibHandler;

public class IOUtils {

    private static final String ASSET = "asset://";
    private static final String ANDROID_ASSET = "file:///android_asset/";

    /** 공용 미디어(앨범) 폴더, 없으면 생성 */
    static String mediaDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** {스킴, 루트 폴더} 목록 */
    private static String[][] roots() {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        return new String[][] {
                {"doc", handler.getInternalFilesDir()},
                {"ext", handler.getExternalFilesDir()},
                {"media", mediaDir()},
        };
    }

    /** full이 속한 가장 긴 루트, 없으면 null */
    private static String[] rootOf(String full) {
        String[] best = null;
        for (String[] root : roots()) {
            if ((full.equals(root[1]) || full.startsWith(root[1] + "/"))
                    && (best == null || root[1].length() > best[1].length())) {
                best = root;
            }
        }
        return best;
    }

    private static String stripSlashes(String s) {
        while (s.startsWith("/")) s = s.substring(1);
        return s;
    }

    public static String getRealPath(Context context, String path) {
        if (path == null || isAssetResource(path)) return path;
        if (path.startsWith("doc://")) return context.getFilesDir().getAbsolutePath() + "/" + stripSlashes(path.substring(6));
        if (path.startsWith("ext://")) return context.getExternalFilesDir(null).getAbsolutePath() + "/" + stripSlashes(path.substring(6));
        if (path.startsWith("media://")) return mediaDir() + "/" + stripSlashes(path.substring(8));
        if (path.startsWith("file://")) return path.substring(7);
        return path;
    }

    public static String getSchemeFromFullpath(String full) {
        String[] root = rootOf(full);
        if (root == null) return full;
        return root[0] + "://" + stripSlashes(full.substring(root[1].length()));
    }

    public static String getRelativePathFromFullpath(String full) {
        String[] root = rootOf(full);
        if (root == null) return full;
        return "/" + stripSlashes(full.substring(root[1].length()));
    }

    public static boolean isAssetResource(String path) {
        return path.startsWith(ASSET) || path.startsWith(ANDROID_ASSET);
    }

    public static boolean isMediaLink(String path) {
        return path.startsWith("media://");
    }

    public static boolean isMediaPath(String path) {
        String media = mediaDir();
        return path.equals(media) || path.startsWith(media + "/");
    }

    public static boolean isExtLink(String path) {
        return path.startsWith("ext://");
    }

    /** 앞의 "scheme://"를 떼고 "/" 하나로 시작하게 함 */
    public static String removeSCHEME(String path) {
        if (path == null || !path.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) return path;
        return "/" + stripSlashes(path.substring(path.indexOf("://") + 3));
    }

    public static String getFileInfo(String fullpath) {
        File file = new File(fullpath);
        return info(file.lastModified(), getRelativePathFromFullpath(fullpath),
                getSchemeFromFullpath(fullpath), fullpath, file.getName(), file.length());
    }

    /** 에셋 파일 정보: 날짜는 에셋을 담은 패키지 파일의 lastModified, 에셋이 없으면 UncheckedIOException */
    public static String getAssetFileInfo(Context context, String path) {
        String name = path.startsWith(ASSET) ? path.substring(ASSET.length()) : path.substring(ANDROID_ASSET.length());
        name = stripSlashes(name);
        long size = 0;
        try (InputStream in = context.getAssets().open(name)) {
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) size += read;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long modified = new File(context.getPackageCodePath()).lastModified();
        return info(modified, "/" + name, ASSET + name, path, new File(name).getName(), size);
    }

    private static String info(long modified, String path, String alias, String source, String name, long size) {
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(modified));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("created", date);
        map.put("updated", date);
        map.put("path", path);
        map.put("alias", alias);
        map.put("source", source);
        map.put("name", name);
        map.put("size", size);
        return new JSONObject(map).toString();
    }
}
