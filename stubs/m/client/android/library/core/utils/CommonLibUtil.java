/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's common helpers (paths, numbered file names, variables).
 */
package m.client.android.library.core.utils;


import java.io.File;
import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.common.CommonLibHandler;

public class CommonLibUtil {

    private static final Map<String, String> variables = new HashMap<>();

    /** http://, https://, rtsp:// 가 아니면 로컬 */
    public static boolean isLocalSchema(String url) {
        return !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://"));
    }

    /** null이면 기본값 0 */
    public static int getActionType(String type) {
        return type == null ? 0 : Integer.parseInt(type);
    }

    public static String getNameWithNumber(String path, String type, String filename) {
        return getNameWithNumber(path, type, filename, "N");
    }

    /**
     * 타입 폴더(또는 스킴 경로) 안의 새 파일 경로: filename_N + 확장자 (N은 비어 있는 첫 번호),
     * overwrite가 "Y"이면 filename + 확장자
     */
    public static String getNameWithNumber(String path, String type, String filename, String overwrite) {
        CommonLibHandler handler = CommonLibHandler.getInstance();
        String folder;
        if (path.contains("://")) {
            folder = IOUtils.getRealPath(handler.getContext(), path);
        } else {
            String base;
            if ("PHOTO".equals(type)) base = handler.g_strPhotoForNative;
            else if ("MOVIE".equals(type)) base = handler.g_strVideoForNative;
            else base = handler.g_strRecForNative;
            folder = base + (path.startsWith("/") ? path.substring(1) : path);
        }
        String ext = "PHOTO".equals(type) ? ".jpg" : "MOVIE".equals(type) ? ".mp4" : "";
        return numberedName(folder, filename, ext, overwrite);
    }

    /** 공용 미디어(앨범) 폴더 안의 새 파일 경로, getNameWithNumber와 같은 번호 규칙 */
    public static String getMeidaPath(String filename, String ext, String overwrite) {
        String folder = IOUtils.mediaDir();
        return numberedName(folder, filename, ext, overwrite);
    }

    private static String numberedName(String folder, String filename, String ext, String overwrite) {
        if (!folder.endsWith("/")) folder = folder + "/";
        new File(folder).mkdirs();
        if ("Y".equals(overwrite)) {
            return folder + filename + ext;
        }
        int n = 1;
        while (new File(folder + filename + "_" + n + ext).exists()) {
            n++;
        }
        return folder + filename + "_" + n + ext;
    }

    public static void setVariable(String key, String value) {
        synchronized (variables) {
            variables.put(key, value);
        }
    }

    public static String getVariable(String key) {
        synchronized (variables) {
            return variables.get(key);
        }
    }
}
