/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's shared state (media folders, camera, controller).
 */
package m.client.android.library.core.common;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;

import m.client.android.library.core.control.Controller;

public class CommonLibHandler {

    private static final CommonLibHandler instance = new CommonLibHandler();

    public static Camera camera;

    // 앱 외부 저장소 미디어 폴더 (절대 경로, "/"로 끝남)
    public String g_strPhotoForNative;
    public String g_strVideoForNative;
    public String g_strRecForNative;
    // 앱 내부 저장소 미디어 폴더
    public String g_strPhotoForNativeInternal;
    public String g_strVideoForNativeInternal;
    public String g_strRecForNativeInternal;

    private final Controller controller = new Controller();
    private Context context;

    public static CommonLibHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        String ext = getExternalFilesDir();
        String in = getInternalFilesDir();
        g_strPhotoForNative = makeDir(ext + "/media/photo/");
        g_strVideoForNative = makeDir(ext + "/media/video/");
        g_strRecForNative = makeDir(ext + "/media/voice/");
        g_strPhotoForNativeInternal = makeDir(in + "/media/photo/");
        g_strVideoForNativeInternal = makeDir(in + "/media/video/");
        g_strRecForNativeInternal = makeDir(in + "/media/voice/");
    }

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }

    /** init에 넘겨진 애플리케이션 컨텍스트 */
    public Context getContext() {
        return context;
    }

    public String getExternalFilesDir() {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public String getInternalFilesDir() {
        return context.getFilesDir().getAbsolutePath();
    }

    public Controller getController() {
        return controller;
    }
}
