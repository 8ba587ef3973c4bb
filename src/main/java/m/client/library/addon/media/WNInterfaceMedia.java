/*
 * Bridges JavaScript calls from a WebView to native media features on Android. Most public methods
 * parse their arguments, often a JSON string, write callback names and options into the calling
 * activity's Parameters, and then ask the shared controller to open a native screen by numeric id;
 * that screen reads those keys afterwards, so every key must be stored before the launch call.
 * Other methods do their work right away: they list folders and files under the photo, video and
 * recording roots held by CommonLibHandler, delete files kept inside those roots, copy a file into
 * the media album, re-encode images and report file metadata. Results reach the page by loading a
 * "javascript:callback(...)" URL on the UI thread. The wn2 methods that return a String give back
 * an immediate JSON object whose status is "PROCESSING" or "FAIL".
 */
package m.client.library.addon.media;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.AbstractInterface;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileIoUtil;
import m.client.android.library.core.utils.FileUtil;
import m.client.android.library.core.utils.IOUtils;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;
import m.client.library.addon.media.crop.CropImageActivity;
import m.client.library.addon.media.ui_picker.MediaPickLib;
import m.client.library.addon.media.ui_picker.MediaPickerOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java-Native,Javascript-Native 간의 연결하는 인터페이스 호출 모듈 클래스
 *
 */
public class WNInterfaceMedia extends AbstractInterface {

    private static final int REQUEST_MEDIA_STATE = 0;
    /**
     * Static, so the first constructor in the process flips it and later bridge instances skip the
     * identification log lines.
     */
    private static boolean isPrintLog = false;

    /**
     * Public and static, so the camera and storage permission names can be read without an
     * instance, for example to request them before a capture or listing method runs.
     */
    public static final String[] PERMISSIONS =
            {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * These three identification strings are written to the warning log only once, by the first
     * constructor.
     */
    String version = "version  \t\t[ 2.1.5.28 ]";
    String date = "release_date \t[ 2024.05.24 ]";
    String name = "name\t\t\t[ addon Media ]";

    /**
     * Compared with the trimmed media-type argument as an alias of "VOICE" wherever a recording
     * folder, recording query or voice picker is chosen. It is not final, so reassigning it
     * changes every one of those comparisons.
     */
    static String AUDIO = "AUDIO";


    /**
     * AbstractInterface keeps the activity and WebView; every method here uses them as
     * callerObject and webView.
     */
    public WNInterfaceMedia(AbstractActivity callerObject, WebView webView) {
        super(callerObject, webView);

        // Only the first construction logs; the flag is never reset.
        if(isPrintLog == false) {
            Logger.w(version);
            Logger.w(date);
            Logger.w(name);
            isPrintLog = true;
        }
    }


    /**
     * Opens MediaPickLib with request code 61470 and returns at once. The JavaScript callback name
     * is stored under "MediaPickerOpen_Callback", so whatever handles that request code can find
     * it when the pick finishes. Missing or malformed input gives {"status":"FAIL"} instead of
     * "PROCESSING".
     */
    public String wn2MediaImagePicker(String _params){
        JSONObject jsonObject = new JSONObject();

        try {
            // Defaults used when _params is empty: no callback, no paging, a page count of 0 and
            // no limit on how many items can be selected.
            String callback = "";
            Boolean paging = false;
            int pagingCount = 0;
            int selectableCount = Integer.MAX_VALUE;
            String selectedMediaInfoList = "";

            jsonObject.put("status", "PROCESSING");

            MediaPickerOption.PagingType pagingType = MediaPickerOption.PagingType.NONE;

            if(!TextUtils.isEmpty(_params)) {
                JSONObject paramJson = new JSONObject(_params);
                Log.e("options::", _params);
                // optBoolean and optInt return false and 0 for absent or non-matching keys, so
                // only "callback" is required. getString throws JSONException when it is missing,
                // and the outer catch turns that into FAIL.
                paging = paramJson.optBoolean("paging");
                pagingCount = paramJson.optInt("pagingCount");
                selectableCount = paramJson.optInt("maxCount");
                callback = paramJson.getString("callback");

                // Maps the boolean to the picker's enum: false or absent gives NONE, true gives
                // PAGING.
                if(paging == false)
                    pagingType = MediaPickerOption.PagingType.NONE;
                else
                    pagingType = MediaPickerOption.PagingType.PAGING;

                try {

                    // A maxCount of 0 means no limit. This is also what optInt yields for a
                    // missing or non-numeric key, so {"callback":"cb"} allows Integer.MAX_VALUE
                    // selections.
                    if(selectableCount == 0) {
                        selectableCount = Integer.MAX_VALUE;
                    }
                } catch (NumberFormatException e) {

                    Log.e("NumberFormatException", "NumberFormatException : "+e.getMessage());
                }

                // A page size of 0 becomes 20. For example, {"paging":true,"callback":"cb"} pages
                // 20 items at a time. With empty params this block is skipped, so pagingCount
                // stays 0.
                if(pagingCount == 0) {
                    pagingCount = 20;
                }
            }

            // The callback must be stored before the picker starts, because the result is
            // delivered after this method has returned.
            callerObject.getParameters().putParam("MediaPickerOpen_Callback",callback);

            // The builder always receives an empty preselection list here. forResult starts the
            // picker under request code 61470.
            MediaPickLib.from(callerObject)
                    .setPagingType(pagingType)
                    .setPagingCount(pagingCount)
                    .setSelectableCount(selectableCount)
                    .setSelectedMediaInfoList(selectedMediaInfoList)
                    .forResult(61470);


        } catch (Exception e) {
            // Replaces the "PROCESSING" status set earlier, so the caller sees only FAIL and a
            // fixed message.
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Media picker is failed.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * <pre>
     * 1. 개요 : 비디오 파일을 보여줌
     * 2. 처리내용 :
     * </pre>
     *
     * @Method Name : wnShowVideo
     * @param _url : 비디오 URL 또는 파일 경로
     * @param _type : NATIVE, WEB, YOUTUBE
     */
    public void wnShowVideo(String _url, String _type){

        // Kept as a shorter entry point; it uses the same two-argument path, which fixes the mode
        // to "ORIGIN".
        wn2ShowVideo(_url, _type);
    }


    /**
     * @param _params
     */
    public String wn2MediaPlay(String _params){
        // Picks audio or video playback from the "path" text and passes "playType" along as the
        // player type. When params are given, both keys are required, and a missing key becomes
        // FAIL with the exception message.
        JSONObject jsonObject = new JSONObject();

        try {

            String src = "";
            String option = "";


            jsonObject.put("status", "PROCESSING");
            if (!TextUtils.isEmpty(_params)) {
                JSONObject paramJson = new JSONObject(_params);

                src = paramJson.getString("path");
                option = paramJson.getString("playType");
            }


            // A plain substring test on the whole path. "/media/audio/a.mp3" goes to the audio
            // player, while "/sdcard/a.mp3" goes to the video route. With empty params src is "",
            // so the video route runs with an empty type, which matches no branch and opens
            // nothing.
            if (src.contains("audio")) {

                wn2PlayAudio(src, option);
            } else {

                wn2ShowVideo(src, option);
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Error Message: "+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    public void wn2ShowVideo(String _url, String _type) {
        // Supplies "ORIGIN" as the mode handed to the native player.
        wn2ShowVideo(_url, "ORIGIN", _type);
    }


    /**
     * 비디오 콘텐츠를 보여줌
     *
     * @param _softKeyLock : 플레이어에 전달할 모드
     * @param _type : NATIVE : native video player, WEB : internal browser,  YOUTUBE : internal browser
     */
    public void wn2ShowVideo(String _url, String _softKeyLock, String _type) {

        if("NATIVE".equals(_type)) {
            Parameters _params = new Parameters();
            if(CommonLibUtil.isLocalSchema(_url)) {
                _url = "file://" + IOUtils.getRealPath(callerObject, _url);
            }
            _params.putParam("url", _url);
            _params.putParam("mode", _softKeyLock);
            CommonLibHandler.getInstance().getController().actionMoveActivity(61451, CommonLibUtil.getActionType(null), callerObject, null, _params);

        }
        else if("WEB".equals(_type) || "YOUTUBE".equals(_type)) {
            wnInternalWebBrowserCall(_url, "UTF-8");
        }
    }


    /**
     * <pre>
     * 1. 개요 : 미디어 콘텐츠(음성/오디오)를 재생함
     * 2. 처리내용 : 컨텐츠 플레이어, 웹 브라우저를 이용
     * </pre>
     *
     * @Method Name : wnPlayAudio
     * @param _url : 미디어 URL 또는 파일 경로
     * @param _type : 플레이 타입 (NATIVE, WEB)
     */
    public void wnPlayAudio(String _url, String _type){

        if("NATIVE".equals(_type)) {
            Parameters _params = new Parameters();

            if(CommonLibUtil.isLocalSchema(_url)) {
                _url = "file://" + _url;
            }
            _params.putParam("url", _url);
            // Screen 61464 receives only "url" in its own Parameters; no mode is passed for audio.
            CommonLibHandler.getInstance().getController().actionMoveActivity(61464, CommonLibUtil.getActionType(null), callerObject, null, _params);
        }
        else if("WEB".equals(_type)) {
            wnInternalWebBrowserCall(_url, "UTF-8");
        }
    }


    /**
     * Same routing as wnPlayAudio except that local-scheme URLs are resolved to a real file path
     * first. Types other than NATIVE and WEB are ignored.
     */
    public void wn2PlayAudio(String _url, String _type){

        if("NATIVE".equals(_type)) {
            Parameters _params = new Parameters();

            if(CommonLibUtil.isLocalSchema(_url)) {
                _url = "file://" + IOUtils.getRealPath(callerObject, _url);
            }
            _params.putParam("url", _url);
            CommonLibHandler.getInstance().getController().actionMoveActivity(61464, CommonLibUtil.getActionType(null), callerObject, null, _params);
        }
        else if("WEB".equals(_type)) {
            wnInternalWebBrowserCall(_url, "UTF-8");
        }
    }


    /**
     * wn2TakePhoto 호출
     *
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @see wn2TakePhoto
     */
    public void wnTakePhoto(String _path, String _fn_callback, String _filename) {
        // "NO" selects external storage under the TARGET_STORAGE rule applied in wn2TakePhoto.
        wnTakePhoto(_path, _fn_callback, _filename, "NO");
    }


    /**
     * 이전 라이브러리 버전 지원을 위해 남겨 둠
     *
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @param _target
     * @see wn2TakePhoto
     */
    public void wnTakePhoto(String _path, String _fn_callback, String _filename, String _target) {
        // Passes the fourth argument through as the storage selector.
        wn2TakePhoto(_path, _fn_callback, _filename, _target);
    }


    /**
     * 디바이스에 사진을 찍고 저장함(JPG 확장자 저장)
     *
     * @param _path : 저장할 경로
     * @param _fn_callback : 콜백 함수-경로와 파일명을 전달하기 위한 콜백 함수
     * @param _filename : 파일명 입력->자동으로 뒤에 숫자가 붙음, 기본 확장자는 JPG
     * @param isMAM : NO 또는 빈 값이면 외부 저장소, 그 외에는 내부 저장소에 저장
     */
    public void wn2TakePhoto(String _path, String _fn_callback, String _filename, String isMAM) {

        // Holds the file path the camera screen will write. It is stored under "TakePhoto_URI",
        // and the camera screen reads it after launch.
        String strFullPath = "";    // 사진을 저장할 타켓 위치(경로+파일명+숫자+확장자)
        String _strPath = _path;
        // 값이 넘어오지 않음
        if (TextUtils.isEmpty(_strPath)) {
            // A null or empty path becomes "/" before the name is generated.
            _strPath = "/";
        }

        // 사진을 저장할 타켓 위치
        if(!"COMMON".equals(_strPath)) {

            // For any path other than "COMMON", CommonLibUtil.getNameWithNumber builds the target
            // from the path, the "PHOTO" kind and the file name. The replaceAll then collapses
            // every doubled separator, so joining "dir/" with "/x" gives "dir/x".
            strFullPath = CommonLibUtil.getNameWithNumber(_strPath, "PHOTO", _filename);
            strFullPath = strFullPath.replaceAll("//", "/");
        }
        else {

            // "COMMON" asks CommonLibUtil.getMeidaPath for a ".jpg" target, with the third
            // argument fixed to "Y".
            strFullPath = CommonLibUtil.getMeidaPath(_filename, ".jpg", "Y");
        }


        /** 새롭게 생권할 사진을  위한 카메라 리소스를 해제함.(카메라 간섭 방지)*/
        if(CommonLibHandler.camera != null) {
            CommonLibHandler.camera.release();
			// Setting the shared static field to null makes later null checks treat the camera as
			// free and avoids releasing the same object twice.
			CommonLibHandler.camera = null;
		}

        /** Activity에 사진을 저장할 파일명, 웹 콜백함수를 저장함*/
        callerObject.getParameters().putParam("TakePhoto_Callback",_fn_callback);
        // The target path and the callback are stored on the activity, not passed with the launch,
        // so they must be written before the screen starts.
        callerObject.getParameters().putParam("TakePhoto_URI",strFullPath);

        // The storage rule used throughout this class: null, "" or "NO" select EXTERNAL, and any
        // other value, such as "YES", selects INTERNAL.
        if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {
            callerObject.getParameters().putParam("TARGET_STORAGE","EXTERNAL");
        } else {
            callerObject.getParameters().putParam("TARGET_STORAGE", "INTERNAL");
        }

        // 카메라 액티비티 실행
        CommonLibHandler.getInstance().getController().actionMoveActivity(61448, CommonLibUtil.getActionType(null), callerObject, null, null);
    }


    /**
     * wn2TakeMovie 호출
     *
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @see wn2TakeMovie
     */
    public void wnTakeMovie(String _path, String _fn_callback, String _filename) {
        // "NO" selects external storage under the rule applied in wn2TakeMovie.
        wnTakeMovie(_path, _fn_callback, _filename, "NO");
    }


    /**
     * 이전 라이브러리 버전 지원을 위해 남겨 둠
     *
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @param e_IsMam
     * @see wn2TakeMovie
     */
    public void wnTakeMovie(String _path, String _fn_callback, String _filename, String e_IsMam) {
        // Passes the fourth argument through as the storage selector.
        wn2TakeMovie(_path, _fn_callback, _filename, e_IsMam);
    }


    /**
     * 디바이스에 영상을 찍고 저장함
     *
     * @param _path : 저장할 경로
     * @param _fn_callback : 콜백 함수-경로와 파일명을 전달하기 위한 콜백 함수
     * @param _filename : 파일명 입력->자동으로 뒤에 숫자가 붙음
     * @param isMAM : NO 또는 빈 값이면 외부 저장소, 그 외에는 내부 저장소에 저장
     */
    public void wn2TakeMovie(String _path, String _fn_callback, String _filename, String isMAM) {
        // "N" is stored under IS_MAM for the recording screen; it is a separate setting from
        // TARGET_STORAGE.
        wn2TakeMovie(_path, _fn_callback, _filename, isMAM, "N");
    }


    /**
     * 디바이스에 영상을 찍고 저장함
     *
     * @param _path : 저장할 경로
     * @param _fn_callback : 콜백 함수-경로와 파일명을 전달하기 위한 콜백 함수
     * @param _filename : 파일명 입력->자동으로 뒤에 숫자가 붙음
     * @param isMAM : NO 또는 빈 값이면 외부 저장소, 그 외에는 내부 저장소에 저장
     * @param isMAM_IMAGE : IS_MAM 파라미터로 전달되는 값
     */
    public void wn2TakeMovie(String _path, String _fn_callback, String _filename, String isMAM, String isMAM_IMAGE) {

        // Holds the file path given to the recorder under "TakeMovie_URI".
        String strFullPath = "";    // 영상을 저장할 타켓 위치(경로+파일명+숫자+확장자)
        String _strPath = _path;
        // 값이 넘어오지 않음
        if (_strPath.length() == 0) {
            // _path must not be null here, because length() is called on it directly. An empty
            // string becomes "/".
            _strPath = "/";
        }

        if(!"COMMON".equals(_strPath)) {
            // Same naming as photos, but with the "MOVIE" kind, followed by the same collapse of
            // doubled separators.
            strFullPath = CommonLibUtil.getNameWithNumber(_strPath, "MOVIE", _filename);
            strFullPath = strFullPath.replaceAll("//", "/");
        }
        else {
            // With "COMMON" the file name is used as given, with no numbering or extension added;
            // the recorder screen decides where it goes.
            strFullPath = _filename;
        }

        /** 새롭게 생권할 영상을  위한 카메라 리소스를 해제함.(카메라 간섭 방지)*/
        if(CommonLibHandler.camera != null) {
            CommonLibHandler.camera.release();
			CommonLibHandler.camera = null;
		}

        /** Activity에 영상을 저장할 파일명, 웹 콜백함수를 저장함*/
        callerObject.getParameters().putParam("TakeMovie_Callback",_fn_callback);
        callerObject.getParameters().putParam("TakeMovie_URI",strFullPath);
        // IS_MAM carries the fifth argument; the fourth argument only decides TARGET_STORAGE
        // below.
        callerObject.getParameters().putParam("IS_MAM",isMAM_IMAGE);

        // The same storage rule as for photos: null, "" or "NO" select EXTERNAL, and anything else
        // selects INTERNAL.
        if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {
            callerObject.getParameters().putParam("TARGET_STORAGE","EXTERNAL");
        } else {
            callerObject.getParameters().putParam("TARGET_STORAGE", "INTERNAL");
        }
        // 카메라 액티비티 실행
        CommonLibHandler.getInstance().getController().actionMoveActivity(61449,
                CommonLibUtil.getActionType(null),
                callerObject,
                null,
                null);
    }


    /**
     * 웹페이지 전용 브라우저 호출하여 URL 로드 메서드
     * @param url URL 경로
     * @param charset 인코딩 셋

     */
    public void wnInternalWebBrowserCall(final String url, final String charset) {
        // Rebuilds the URL so that every query value is percent-encoded in the given charset, then
        // opens the internal browser screen with the result.
        Logger.i("url :  " + url + ", encoding : " + charset);

        // Collects the rebuilt URL. If an exception interrupts the rebuild, whatever has been
        // appended so far is still used.
        StringBuffer fsb = new StringBuffer();

        // Parameter 부분에 대해서 생성
        try {

            StringTokenizer first = new StringTokenizer(url, "?");
            fsb.append(first.nextToken());
            fsb.append("?");
            if(first.hasMoreTokens()) {

                StringTokenizer second = new StringTokenizer(first.nextToken(), "&");
                StringBuffer ssb = new StringBuffer();

                while(second.hasMoreTokens()) {
                    String retToken = second.nextToken();
                    // A token without '=' is kept verbatim. Only the text after the first '=' is
                    // encoded, so "k=a=b" becomes "k=a%3Db", and URLEncoder turns spaces into '+'.
                    if (retToken.indexOf('=') < 0) { ssb.append(retToken).append("&"); continue; }
                    String name  = retToken.substring(0, retToken.indexOf('='));
                    String value = retToken.substring(retToken.indexOf('=')+1);

                    ssb.append(name);
                    ssb.append("=");
                    ssb.append(URLEncoder.encode(value, charset));
                    ssb.append("&");
                }
                // Drops the '&' left after the last pair.
                if(ssb.length()>0) ssb.deleteCharAt(ssb.length()-1);
                fsb.append(ssb);
            }
            else {
                fsb.deleteCharAt(fsb.length()-1);
            }
        }
        catch(Exception e) {
            // Reached, for example, when the charset is unsupported or the URL is empty, in which
            // case nextToken has nothing to return. The partly built text is still used below.
            PLog.printTrace(e);
        }

        String reurl = fsb.toString();

        Parameters _param = new Parameters();
        if(!reurl.startsWith("http")) {
            reurl = "http://"+reurl;
        }
        _param.putParam("url", reurl);
        // Screen 61452 opens with action type 0 and the "SLIDE_LEFT" argument; the browser reads
        // "url" from the Parameters passed here.
        CommonLibHandler.getInstance().getController().actionMoveActivity(61452,0,callerObject,"SLIDE_LEFT",_param);
    }


    /**
     * @param _path
     * @param _filename
     * @param _js_call_back
     * @see wn2TakeVoice
     */
    public void wnTakeVoice(String _path, String _filename, String _js_call_back) {
        // Uses "NO", which selects external storage in wn2TakeVoice.
        wn2TakeVoice(_path, _filename, _js_call_back, "NO");
    }


    /**
     * 이전 라이브러리 버전 지원을 위해 남겨 둠
     *
     * @param _path
     * @param _filename
     * @param _js_call_back
     * @param e_IsMam
     * @see wn2TakeVoice
     */
    public void wnTakeVoice(String _path, String _filename, String _js_call_back, String e_IsMam) {
        // Passes the fourth argument through as the storage selector.
        wn2TakeVoice(_path, _filename, _js_call_back, e_IsMam);
    }


    /**
     * @param _params
     */
    public void wn2MediaTakeVoice(String _params){

        // Parses a JSON request for a voice recording. "privacy" is optional and defaults to "NO",
        // which means external storage; "path", "filename" and "callback" are required. Any
        // failure is only logged, and nothing is returned to the page.
        try {

            String src = "";
            String filename = "";
            String callback = "";
            String option = "NO";

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                if(paramJson.has("privacy")) {
                    option = paramJson.getString("privacy");
                }

                src = paramJson.getString("path");
                filename = paramJson.getString("filename");
                callback = paramJson.getString("callback");
            }
            // With empty params, all three strings are empty and the recorder starts with the
            // default file name "sample_1".
            wn2TakeVoice(src, filename, callback, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 음성을 녹음 저장함
     *
     * @param _path : 녹음 파일 저장 위치
     * @param _filename : 파일명 확장자 생략
     * @param _js_call_back : 콜백 함수 함수명
     */
    public void wn2TakeVoice(String _path, String _filename, String _js_call_back) {
        // Uses "NO", which selects external storage.
        wn2TakeVoice(_path, _filename, _js_call_back, "NO");
    }


    /**
     * 음성을 녹음 저장함
     *
     * @param _path : 녹음 파일 저장 위치
     * @param _filename : 파일명 확장자 생략
     * @param _js_call_back : 콜백 함수 함수명
     */
    public void wn2TakeVoice(String _path, String _filename, String _js_call_back, String isMAM) {

        // The path is passed to the recorder under "Name" without resolving it.
        String path = _path;            // 녹음파일을 저장할 위치
        String filename = _filename;        // 녹음파일 파일명
        // A null or empty name becomes "sample_1".
        if(TextUtils.isEmpty(_filename))
            filename = "sample_1";          // 녹음 파일 이름 없을 경우 디폴드 값

        // Path and name travel in the Parameters handed to screen 61450. The callback and storage
        // target go into the activity's own Parameters, so the recorder has to read both places.
        Parameters _params = new Parameters();
        _params.putParam("Name",path);
        _params.putParam("FileName",filename);

        Log.d("NAVITE_INTERFACE", "TakeVoice_Callback:: "+_js_call_back);

        // Stored before the launch so it is there when the recording finishes.
        callerObject.getParameters().putParam("TakeVoice_Callback",_js_call_back);

        // Same storage rule: null, "" or "NO" select EXTERNAL, and anything else selects INTERNAL.
        if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {

            callerObject.getParameters().putParam("TARGET_STORAGE","EXTERNAL");
        } else {

            callerObject.getParameters().putParam("TARGET_STORAGE", "INTERNAL");
        }

        CommonLibHandler.getInstance().getController().actionMoveActivity(61450,
                CommonLibUtil.getActionType(null),
                callerObject,
                null,
                _params);
    }


    /**
     * 이전 라이브러리 버전 지원을 위해 남겨 둠
     *
     * @param choiceDivision : 단일선택,다중선택
     * @param mediaDivision : 미디어타입
     * @param callFunction : 콜백 함수
     * @see wn2GetCommonMediaFiles
     */
    public void wnGetCommonMediaFiles(String choiceDivision, String mediaDivision, String callFunction){

        // 단일 선택의 경우
        if ("SINGLE_CHOICE".equals(choiceDivision.trim())) {
            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {
                // Single photo opens screen 61444 with the callback under "GetPhoto_Callback".
                // Both arguments must be non-null because trim() is called on them, and unmatched
                // pairs open nothing.
                callerObject.getParameters().putParam("GetPhoto_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61444,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            // 무비 형식인 경우
            else if ("MOVIE".equals(mediaDivision.trim()) || "VIDEO".equals(mediaDivision.trim())) {
                // "MOVIE" and "VIDEO" are synonyms here; they open screen 61445 with
                // "GetMovie_Callback".
                callerObject.getParameters().putParam("GetMovie_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61445,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            // 사운드(음성)형식인 경우
            else if ("VOICE".equals(mediaDivision.trim()) || AUDIO.equals(mediaDivision.trim())) {
                // "VOICE" or the AUDIO alias opens screen 61454 with "GetVoice_Callback".
                callerObject.getParameters().putParam("GetVoice_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61454,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }
        // 다중 선택의 경우
        else if ("MULTI_CHOICE".equals(choiceDivision.trim())) {
            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {
                // Multi-choice handles photos only; they go to screen 61446 with
                // "PhotoList_Callback". No selection limit is stored in this legacy path.
                callerObject.getParameters().putParam("PhotoList_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61446,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }
    }


    /**
     * @param _params
     */
    public String wn2MediaPicker(String _params){
        // Opens the picker described by a JSON request. It uses the current path when "zoom",
        // "column" and "detail" are all present, and the legacy path otherwise.
        JSONObject jsonObject = new JSONObject();

        try {

            // Defaults: three columns, detail and zoom off, and "0" for maxCount, meaning no
            // explicit limit.
            String path = "";
            String mode = "";
            String mediaType = "";
            String callback = "";
            String column = "3";
            String thumb="N";
            String zoom="N";

            jsonObject.put("status", "PROCESSING");

            String maxCount = "0";

            // Records that the legacy picker has already been launched, so the current one is not
            // started as well.
            boolean isOld = false;
            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                // path, mode, mediaType and callback are required; a missing one ends in FAIL
                // through the outer catch.
                path = paramJson.getString("path");
                mode = paramJson.getString("mode");
                mediaType = paramJson.getString("mediaType");
                callback = paramJson.getString("callback");
                // maxCount is optional and keeps "0" when absent; a numeric value is read back as
                // text, for example "5".
                maxCount = getJsonString(paramJson, "maxCount", maxCount);

                try {
                    // getString throws for a missing key. "zoom" is read first, so a request with
                    // only "zoom" and "column" still counts as legacy once "detail" fails.
                    zoom = paramJson.getString("zoom");
                    column = paramJson.getString("column");
                    thumb = paramJson.getString("detail");

                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.d("NAVITE_INTERFACE", "Old Version.");
                    isOld = true;

                    // The legacy path receives mode, mediaType, maxCount and callback; path,
                    // columns and the raw request are dropped.
                    wn2GetCommonMediaFiles_old(mode, mediaType, maxCount, callback);
                }
            }
            if(isOld==false) {
                // The raw request string is also passed on and stored under "object" for the
                // picker screen. With empty params, all strings are empty, no branch matches, and
                // screen 61446 opens with an empty callback.
                wn2GetCommonMediaFiles(path, mode, mediaType, column, zoom, thumb, maxCount, callback, _params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Media picker is failed.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    /**
     * Returns the value as text, or defVal when the object is null, the key is absent or reading
     * fails. org.json's getString coerces non-string values, so {"maxCount":5} yields "5".
     */
    private String getJsonString(JSONObject obj, String key, String defVal) {

        if(obj == null || !obj.has(key)) {
            return defVal;
        }

        try {
            return obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defVal;
        }
    }


    /**
     * 이전 라이브러리 버전 지원을 위해 남겨 둠
     *
     * @param choiceDivision
     * @param mediaDivision
     * @param callFunction
     */
    public void wn2GetCommonMediaFiles_old(String choiceDivision, String mediaDivision, String callFunction){
        // "0" is used as the selection limit.
        wn2GetCommonMediaFiles_old(choiceDivision, mediaDivision, "0", callFunction);
    }


    /**
     * @param choiceDivision
     * @param mediaDivision
     * @param callFunction
     */
    public void wn2GetCommonMediaFiles_old(String choiceDivision, String mediaDivision, String maxCount, String callFunction) {

        // Routes a mode and media type pair to a picker screen. "SINGLE" and "MULTI" are accepted
        // as short forms; pairs that match no branch open nothing.
        PLog.d("NAVITE_INTERFACE", "choiceDivision: "+choiceDivision+", mediaDivision: "+mediaDivision+", maxCount :"+maxCount);

        // 단일 선택의 경우
        if ("SINGLE_CHOICE".equals(choiceDivision.trim()) || "SINGLE".equals(choiceDivision.trim())) {

            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {

                // "mediaType" tells the shared picker what to show; single photo uses screen 61444
                // with "GetPhoto_Callback".
                callerObject.getParameters().putParam("mediaType","single_image");
                callerObject.getParameters().putParam("GetPhoto_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61444,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            // 무비 형식인 경우
            else if ("MOVIE".equals(mediaDivision.trim()) || "VIDEO".equals(mediaDivision.trim())) {

                // Single video shares the type key, uses "single_video" and opens screen 61445.
                callerObject.getParameters().putParam("mediaType","single_video");
                callerObject.getParameters().putParam("GetMovie_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61445,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            // 사운드(음성)형식인 경우
            else if ("VOICE".equals(mediaDivision.trim()) || AUDIO.equals(mediaDivision.trim())) {

                // Voice picking sets no mediaType and opens screen 61454.
                callerObject.getParameters().putParam("GetVoice_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61454,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            else if ("ALL".equals(mediaDivision.trim())) {

                // Single "ALL" opens screen 61466 with the callback under "GetMedia_Callback".
                callerObject.getParameters().putParam("GetMedia_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61466,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }
        // 다중 선택의 경우
        else if ("MULTI_CHOICE".equals(choiceDivision.trim()) || "MULTI".equals(choiceDivision.trim())) {
            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {

                // Multi photo stores maxCount as given; "0" is the default from the shorter
                // overload.
                callerObject.getParameters().putParam("mediaType","multi_image");
                callerObject.getParameters().putParam("PhotoList_Callback",callFunction);
                callerObject.getParameters().putParam("maxCount",maxCount);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61446,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            else if ("ALL".equals(mediaDivision.trim())) {

                // Multi "ALL" stores the same "multi_image" type but opens screen 61469. Multi
                // video has no branch here.
                callerObject.getParameters().putParam("mediaType","multi_image");
                callerObject.getParameters().putParam("PhotoList_Callback",callFunction);
                callerObject.getParameters().putParam("maxCount",maxCount);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61469,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }
    }


    /**
     * @param path
     * @param choiceDivision
     * @param mediaDivision
     * @param column
     * @param zoom
     * @param thumb
     * @param callFunction
     */
    public void wn2GetCommonMediaFiles(String path, String choiceDivision, String mediaDivision, String column, String zoom, String thumb, String callFunction){
        // Uses "0" for maxCount and "" for the raw request.
        wn2GetCommonMediaFiles(path, choiceDivision, mediaDivision, column, zoom, thumb, "0", callFunction, "");
    }


    /**
     * @param choiceDivision
     * @param mediaDivision
     * @param callFunction
     * @param object
     */
    public void wn2GetCommonMediaFiles(String path, String choiceDivision, String mediaDivision, String column, String zoom, String thumb, String maxCount, String callFunction, String object) {

        // Writes every display option before branching, so whichever picker opens can read them.
        // Voice and "ALL" open their own screens and set isMove. Every other case, including
        // unmatched ones, ends at screen 61446 with the callback under "PhotoList_Callback", and
        // the "mediaType" key tells the screen what to show.
        PLog.d("NAVITE_INTERFACE", "choiceDivision: "+choiceDivision+", mediaDivision: "+mediaDivision+", maxCount : "+maxCount);

        boolean isMove = false;

        callerObject.getParameters().putParam("path", path);
        callerObject.getParameters().putParam("detailMode", thumb);
        callerObject.getParameters().putParam("zoomMode", zoom);
        callerObject.getParameters().putParam("columns", column);
        callerObject.getParameters().putParam("maxCount", maxCount);
        // Holds the raw request string from wn2MediaPicker, or "" from the shorter overload.
        callerObject.getParameters().putParam("object", object);


        // 단일 선택의 경우
        if ("SINGLE_CHOICE".equals(choiceDivision.trim()) || "SINGLE".equals(choiceDivision.trim())) {

            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {

                callerObject.getParameters().putParam("mediaType","single_image");
            }
            // 무비 형식인 경우
            else if ("MOVIE".equals(mediaDivision.trim()) || "VIDEO".equals(mediaDivision.trim())) {

                callerObject.getParameters().putParam("mediaType","single_video");
            }
            // 사운드(음성)형식인 경우
            else if ("VOICE".equals(mediaDivision.trim()) || AUDIO.equals(mediaDivision.trim())) {

                // isMove stops the fallback launch at the end, so only one screen opens.
                isMove = true;
                callerObject.getParameters().putParam("GetVoice_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61454,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
            else if ("ALL".equals(mediaDivision.trim())) {

                isMove = true;
                callerObject.getParameters().putParam("GetMedia_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61466,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }
        // 다중 선택의 경우
        else if ("MULTI_CHOICE".equals(choiceDivision.trim()) || "MULTI".equals(choiceDivision.trim())) {
            // 포토 형식인 경우
            if ("PHOTO".equals(mediaDivision.trim())) {

                // Multi photo and multi video set only the type here and rely on the fallback
                // below for the launch.
                callerObject.getParameters().putParam("mediaType","multi_image");
            }
            // 무비 형식인 경우
            else if ("MOVIE".equals(mediaDivision.trim()) || "VIDEO".equals(mediaDivision.trim())) {

                callerObject.getParameters().putParam("mediaType","multi_video");
            }
            else if ("ALL".equals(mediaDivision.trim())) {

                isMove = true;
                // Multi "ALL" also writes "multi_image", then opens screen 61469 directly.
                callerObject.getParameters().putParam("mediaType","multi_image");
                callerObject.getParameters().putParam("PhotoList_Callback",callFunction);
                CommonLibHandler.getInstance().getController().actionMoveActivity(61469,CommonLibUtil.getActionType(null),callerObject,null, null);
            }
        }

        if(isMove == false) {
            // The shared fallback: every photo or video picker here reads its callback from
            // "PhotoList_Callback", single-choice ones included.
            callerObject.getParameters().putParam("PhotoList_Callback",callFunction);
            CommonLibHandler.getInstance().getController().actionMoveActivity(61446, CommonLibUtil.getActionType(null),
                    callerObject, null, null);
        }
    }


    /**
     * wnGetMediaFolderInfo() 호출
     *
     * @param folderPath : 폴더 목록을 구할 경로
     * @param pathinfo : 미디어 타입정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction : 콜백 함수
     * @see wnGetMediaFolderInfo
     */
    public void wnGetMediaFolderInfo(String folderPath, String pathinfo, String callFunction) {
        // Uses "NO", which selects the external roots.
        wnGetMediaFolderInfo(folderPath, pathinfo, callFunction, "NO");
    }


    /**
     * pathinfo에 해당하는 타입의 folderPath에 있는 폴더 목록과 폴더별 파일 개수로 콜백 수행
     *
     * @param folderPath : 폴더 목록을 구할 경로
     * @param pathinfo : 미디어 타입정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction : 콜백 함수
     */
    public void wnGetMediaFolderInfo(String folderPath, String pathinfo, String callFunction, String isMAM) {
        // 경로 지정을 위한 객체
        File dir = null;
        // 사진 폴더인 경우
        if ("PHOTO".equals(pathinfo.trim())) {
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {

                // folderPath must have at least one character, since its first character is
                // dropped before it is appended to the root: "/trip" appends "trip". null, "" or
                // "NO" pick the external root, and anything else picks the internal one.
                dir = new File(CommonLibHandler.getInstance().g_strPhotoForNative + folderPath.substring(1));
            } else {

                dir = new File(CommonLibHandler.getInstance().g_strPhotoForNativeInternal + folderPath.substring(1));
            }
        }
        // 동영상 폴더인 경우
        else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {
                // Video folders use the video roots, with the same storage rule and the same
                // handling of the leading character.
                dir = new File(CommonLibHandler.getInstance().g_strVideoForNative + folderPath.substring(1));
            } else {
                dir = new File(CommonLibHandler.getInstance().g_strVideoForNativeInternal + folderPath.substring(1));
            }
        }
        // 음성 폴더인 경우
        else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) {
                // Recording folders use the recording roots, chosen by "VOICE" or the AUDIO alias.
                dir = new File(CommonLibHandler.getInstance().g_strRecForNative + folderPath.substring(1));
            } else {
                dir = new File(CommonLibHandler.getInstance().g_strRecForNativeInternal + folderPath.substring(1));
            }
        }

        // 디렉토리 필터(디렉토리인 경우 수집)
        FileFilter dirFileter = new FileFilter() {
            // Accepts subfolders only; the folder list is built from these.
            public boolean accept(File file) {
                boolean isOutput = false;
                // path가 디렉토리 일 경우
                if(file.isDirectory()) {
                    isOutput = true;
                }
                return isOutput;
            }
        };
        // 파일 필터(디렉토리가 아닌경우 수집)
        FileFilter fileFileter = new FileFilter() {
            // Accepts everything that is not a directory, so each subfolder's count covers only
            // the regular files directly inside it.
            public boolean accept(File file) {
                boolean isOutput = false;
                // path가 디렉토리 일 경우
                if(file.isDirectory()) {
                    isOutput = false;
                }
                // path가 파일 일 경우
                else {
                    isOutput = true;
                }
                return isOutput;
            }
        };
        // 디렉토리 인 경우
        if (dir.isDirectory()) {
            // 디렉토리인 경우만 수집
            File children[] = dir.listFiles(dirFileter);
            // JSONObject 와 스크립트 구성
            JSONObject data = new JSONObject();
            // Collects one entry per subfolder. The callback is sent only when dir exists as a
            // directory; otherwise the page gets nothing.
            JSONArray arr = new JSONArray();
            try {
                // 디렉토리 만큼 수행
                for (int i = 0; i < children.length; i++) {
                    // 객체 생성
                    JSONObject item = new JSONObject();
                    // 파일인 경우만 수집
                    File children1[] = children[i].listFiles(fileFileter);
                    // 디렉토리명
                    item.put("name", children[i].getName());
                    // 파일리스트 수
                    item.put("subFileCnt", children1 != null ? children1.length : 0);
                    // arr 추가
                    arr.put(item);
                }
                // The payload looks like {"mediaFolderInfo":[{"name":"trip","subFileCnt":3}]}.
                // listFiles returns null on an I/O error, which the count loop turns into 0.
                data.put("mediaFolderInfo", arr);
            } catch (JSONException e) {
                PLog.printTrace(e);
            }
            // 스크립트 구성
            StringBuffer sb = new StringBuffer("javascript:");
            // The JSON object text becomes the call's argument, so the page receives an object,
            // not a string.
            sb.append(callFunction);
            sb.append("( ");
            sb.append(data);
            sb.append(")");
            // js 실행
            callerObject.runOnUiThread(new Runnable() {
                // WebView.loadUrl must run on the UI thread, so the script is posted through
                // runOnUiThread rather than loaded from the caller's thread.
                public void run() {
                    Log.d("NAVITE_INTERFACE", "callFunction:: "+sb);
                    webView.loadUrl(sb.toString());
                }
            });
        }
    }


    /**
     * @param _params
     */
    public void wn2MediaGetFoldersInfo(String _params){

        // Reads "media", "path", "callback" and "privacy"; all four are required when params are
        // given. The "YES" default, which selects the internal roots, only applies to empty
        // params. Errors are logged and no callback is sent.
        try {

            String media = "";
            String path = "";
            String callback = "";
            String privacy = "YES";

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                media = paramJson.getString("media");
                path = paramJson.getString("path");
                callback = paramJson.getString("callback");
                privacy = paramJson.getString("privacy");
            }

            // Runs the current variant, which treats an unknown media type as photo.
            wn2GetMediaFolderInfo(path, media, callback, privacy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * pathinfo에 해당하는 타입의 folderPath에 있는 폴더 목록과 폴더별 파일 개수로 콜백 수행
     *
     * @param folderPath : 폴더 목록을 구할 경로
     * @param pathinfo : 미디어 타입정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO), 그 외에는 사진
     * @param callFunction : 콜백 함수
     */
    public void wn2GetMediaFolderInfo(String folderPath, String pathinfo, String callFunction, String isMAM) {

        // Same folder summary as wnGetMediaFolderInfo, except that an unrecognised media type
        // falls back to the photo roots instead of leaving dir unset.
        File dir = null;

        // 사진 폴더인 경우
        if ("PHOTO".equals(pathinfo.trim())) {

            // Storage rule: null, "" or "NO" select the external root, and anything else selects
            // the internal one; folderPath loses its first character.
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO"))
                dir = new File(CommonLibHandler.getInstance().g_strPhotoForNative + folderPath.substring(1));
            else
                dir = new File(CommonLibHandler.getInstance().g_strPhotoForNativeInternal + folderPath.substring(1));
        }
        // 동영상 폴더인 경우
        else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {

            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) dir = new File(CommonLibHandler.getInstance().g_strVideoForNative + folderPath.substring(1));
            else dir = new File(CommonLibHandler.getInstance().g_strVideoForNativeInternal + folderPath.substring(1));
        }
        // 음성 폴더인 경우
        else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {

            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) dir = new File(CommonLibHandler.getInstance().g_strRecForNative + folderPath.substring(1));
            else dir = new File(CommonLibHandler.getInstance().g_strRecForNativeInternal + folderPath.substring(1));
        }
        // 그 외에는 사진 폴더
        else {

            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) dir = new File(CommonLibHandler.getInstance().g_strPhotoForNative + folderPath.substring(1));
            else dir = new File(CommonLibHandler.getInstance().g_strPhotoForNativeInternal + folderPath.substring(1));
        }

        // 디렉토리 필터(디렉토리인 경우 수집)
        FileFilter dirFileter = new FileFilter() {
            // Subfolder filter for the listing; it accepts directories only.
            public boolean accept(File file) {

                boolean isOutput = false;
                // path가 디렉토리 일 경우
                if(file.isDirectory()) {
                    isOutput = true;
                }

                return isOutput;
            }
        };
        // 파일 필터(디렉토리가 아닌경우 수집)
        FileFilter fileFileter = new FileFilter() {
            // Counts only non-directory entries in each subfolder.
            public boolean accept(File file) {
                boolean isOutput = false;
                // path가 디렉토리 일 경우
                if(file.isDirectory()) {
                    isOutput = false;
                }
                // path가 파일 일 경우
                else {
                    isOutput = true;
                }
                return isOutput;
            }
        };
        // 디렉토리 인 경우
        if (dir.isDirectory()) {

            // 디렉토리인 경우만 수집
            File children[] = dir.listFiles(dirFileter);
            // JSONObject 와 스크립트 구성
            JSONObject data = new JSONObject();
            // Each entry carries the subfolder name and the number of its direct files, with 0
            // when listing fails.
            JSONArray arr = new JSONArray();
            try {
                // 디렉토리 만큼 수행
                for (int i = 0; i < children.length; i++) {
                    // 객체 생성
                    JSONObject item = new JSONObject();
                    // 파일인 경우만 수집
                    File children1[] = children[i].listFiles(fileFileter);
                    // 디렉토리명
                    item.put("name", children[i].getName());
                    // 파일리스트 수
                    item.put("subFileCnt", children1 != null ? children1.length : 0);
                    // arr 추가
                    arr.put(item);
                }
                data.put("mediaFolderInfo", arr);
            } catch (JSONException e) {
                PLog.printTrace(e);
            }

            // Built without the space after "(" that the legacy variant uses; the argument is the
            // JSON object.
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(callFunction);
            sb.append("(");
            sb.append(data);
            sb.append(")");

            // Posted to the UI thread because WebView calls must happen there.
            callerObject.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("NAVITE_INTERFACE", "callFunction:: "+sb);
                    webView.loadUrl(sb.toString());
                }
            });
        }
    }


    /**
     * @param _params
     */
    public String wn2MediaRemove(String _params){
        // Deletes media files listed in a JSON request and returns the helper's JSON. With empty
        // params nothing is deleted and the result stays "PROCESSING".
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", "PROCESSING");

            String option = "";
            String removeFiles = "";
            String callback = "";
            String privacy = "YES";

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                // "mediaType" and "removeFiles" are required. "removeFiles" is read here only to
                // make sure it exists; the helper reads the array again from paramJson.
                option = paramJson.getString("mediaType");
                removeFiles = paramJson.getString("removeFiles");

                // "callback" is optional; when it is empty the helper skips the JavaScript call.
                if (paramJson.has("callback")) {

                    callback = paramJson.getString("callback");
                }

                // "privacy" defaults to "YES", which selects the internal roots.
                if (paramJson.has("privacy")) {

                    privacy = paramJson.getString("privacy");
                }

                // The helper's JSON string is returned directly, so this method's own "PROCESSING"
                // object is discarded.
                return wn2RemoveMediaFiles(paramJson, option, callback, privacy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Error Message: "+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    /**
     * @param _filepath : 삭제할 파일리스트(JSONObject String, "files" 배열)
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction: 콜백 함수
     * @see do SUCCESS, FAIL
     */
    public void wnRemoveMediaFilesInfo(String _filepath, String pathinfo, String callFunction) {
        // Uses "NO", which selects the external roots.
        wnRemoveMediaFilesInfo(_filepath, pathinfo, callFunction, "NO");
    }


    /**
     * pathinfo에 해당하는 파일 타입의 파일들을 삭제한 후 콜백 수행
     *
     * @param _filepath : 삭제할 파일리스트(JSONObject String, "files" 배열)
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction: 콜백 함수
     * @see do SUCCESS, FAIL
     */
    public void wnRemoveMediaFilesInfo(String _filepath, String pathinfo, String callFunction, String isMAM) {
        // Parses {"files":[...]}. Each name is either an absolute path under the app's external or
        // internal files directory, or a path relative to the media root for pathinfo. The result
        // stays "SUCCESS" unless JSON parsing fails.
        String sResult = "SUCCESS";
        JSONObject oJObject = null;
        try {

            oJObject = new JSONObject(_filepath);
            String nativePath = null;
            Uri contentUri = null;
            StringBuffer where = new StringBuffer();
            if ("PHOTO".equals(pathinfo.trim())) {

                // Chooses the root for relative names, the MediaStore table and the column used to
                // remove index rows for deleted files.
                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strPhotoForNative;
                else nativePath = CommonLibHandler.getInstance().g_strPhotoForNativeInternal;

                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Images.Media.DATA);
            }
            // 동영상 폴더인 경우
            else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {

                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strVideoForNative;
                else nativePath = CommonLibHandler.getInstance().g_strVideoForNativeInternal;

                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Video.Media.DATA);
            }
            // 음성 폴더인 경우
            else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {

                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strRecForNative;
                else nativePath = CommonLibHandler.getInstance().g_strRecForNativeInternal;

                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Audio.Media.DATA);
            }

            // Removes the root's last character, its trailing separator, so File(nativePath, name)
            // and isInsideDir compare against the folder itself.
            nativePath = nativePath.substring(0,nativePath.length()-1);
            where.append(" like ? ");
            // A missing "files" key throws JSONException, which sets FAIL.
            JSONArray files = oJObject.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {

                File file = null;
                String fileName = files.getString(i);
                // Absolute names must resolve inside one of the two app directories, and relative
                // names inside the root; isInsideDir compares canonical paths. "../x.jpg" given as
                // a relative name resolves outside the root and is skipped.
                boolean isInside = false;
                // 앱 저장소 경로로 시작하면 절대 경로로 처리한다.
                if( fileName.startsWith(CommonLibHandler.getInstance().getExternalFilesDir()) ||
                        fileName.startsWith(CommonLibHandler.getInstance().getInternalFilesDir())   ) {
                    // 절대 경로 파일인 경우
                    file = new File(fileName);
                    isInside = isInsideDir(file, CommonLibHandler.getInstance().getExternalFilesDir()) ||
                            isInsideDir(file, CommonLibHandler.getInstance().getInternalFilesDir());
                } else {
                    // 상대 경로인 경우
                    file = new File(nativePath, fileName);
                    isInside = isInsideDir(file, nativePath);
                }

                // Names that resolve outside or do not exist are skipped silently; they do not
                // change "SUCCESS".
                if(isInside && file.exists() == true) {
                    if(file.isDirectory()) {
                        // A folder is deleted recursively, then every MediaStore row whose path
                        // starts with it is removed, using the "%" wildcard as a prefix match.
                        delDir(file);
                        callerObject.getContentResolver().delete(contentUri, where.toString(), new String[]{file.getAbsolutePath() + "%"});
                    } else {
                        // A single file is deleted and its exact-path MediaStore row removed. The
                        // return value of delete is not checked.
                        file.delete();
                        callerObject.getContentResolver().delete(contentUri, where.toString(), new String[]{file.getAbsolutePath()});
                    }
                }
            }
        } catch (JSONException e) {
            PLog.printTrace(e);
            // Only a JSON error changes the result; the callback then receives FAIL.
            sResult = "FAIL";
        }

        // 콜백 함수가 있는 경우
        if(!TextUtils.isEmpty(callFunction)) {
            // The callback receives one quoted string argument, for example cb( 'SUCCESS').
            StringBuffer sb = new StringBuffer("javascript:");
            sb.append(callFunction);
            sb.append("( '");
            sb.append(sResult);
            sb.append("')");
            callerObject.runOnUiThread(new Runnable() {
                public void run() {
                    Logger.e(sb.toString());
                    webView.loadUrl(sb.toString());
                }
            });
        }
    }


    /**
     * pathinfo에 해당하는 파일 타입의 파일들을 삭제한 후 콜백 수행
     *
     * @param removepath : 삭제할 파일리스트("removeFiles" 배열을 가진 JSONObject)
     * @param callFunction: 콜백 함수
     * @see do SUCCESS, FAIL
     */
    private String wn2RemoveMediaFiles(JSONObject removepath, String pathinfo, String callFunction, String isMAM) {
        // Current deletion helper. Entries come from "removeFiles", each is resolved through
        // IOUtils.getRealPath first so alias paths become real paths, and an unknown type uses the
        // photo root and table. It returns a JSON string to its caller and can also call a
        // JavaScript callback.
        String sResult = "SUCCESS";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", "PROCESSING");

            String nativePath = null;
            Uri contentUri = null;
            StringBuffer where = new StringBuffer();
            if ("PHOTO".equals(pathinfo.trim())) {

                // null, "" or "NO" select the external root, and anything else selects the
                // internal one.
                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strPhotoForNative;
                else nativePath = CommonLibHandler.getInstance().g_strPhotoForNativeInternal;

                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Images.Media.DATA);
            }
            // 동영상 폴더인 경우
            else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {

                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strVideoForNative;
                else nativePath = CommonLibHandler.getInstance().g_strVideoForNativeInternal;

                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Video.Media.DATA);
            }
            // 음성 폴더인 경우
            else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {

                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strRecForNative;
                else nativePath = CommonLibHandler.getInstance().g_strRecForNativeInternal;

                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Audio.Media.DATA);
            } else {

                if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) nativePath = CommonLibHandler.getInstance().g_strPhotoForNative;
                else nativePath = CommonLibHandler.getInstance().g_strPhotoForNativeInternal;

                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                where.append(MediaStore.Images.Media.DATA);
            }

            // Drops the trailing separator so containment checks and relative joins use the root
            // folder itself.
            nativePath = nativePath.substring(0,nativePath.length()-1);
            where.append(" like ? ");
            // Throws JSONException when the key is missing, which the catch below turns into FAIL.
            JSONArray files = removepath.getJSONArray("removeFiles");
            for (int i = 0; i < files.length(); i++) {

                File file = null;
                String fileName = files.getString(i);
                // Resolving before the checks lets scheme-prefixed names reach the absolute-path
                // branch when they point into the app's files directories.
                fileName = IOUtils.getRealPath(callerObject, fileName);
                boolean isInside = false;
                // 앱 저장소 경로로 시작하면 절대 경로로 처리한다.
                if( fileName.startsWith(CommonLibHandler.getInstance().getExternalFilesDir()) ||
                        fileName.startsWith(CommonLibHandler.getInstance().getInternalFilesDir())   ) {
                    // 절대 경로 파일인 경우
                    file = new File(fileName);
                    // A file counts as inside when its canonical path equals an app files
                    // directory or lies under it.
                    isInside = isInsideDir(file, CommonLibHandler.getInstance().getExternalFilesDir()) ||
                            isInsideDir(file, CommonLibHandler.getInstance().getInternalFilesDir());
                } else {
                    // 상대 경로인 경우
                    file = new File(nativePath, fileName);
                    isInside = isInsideDir(file, nativePath);
                }

                // Skips names that resolve outside the allowed directories and names that no
                // longer exist.
                if(isInside && file.exists() == true) {
                    if(file.isDirectory()) {

                        delDir(file);

                        // Removes index rows for everything under the deleted folder through a
                        // prefix LIKE match.
                        callerObject.getContentResolver().delete(contentUri, where.toString(), new String[]{file.getAbsolutePath() + "%"});

                    } else {
                        file.delete();

                        callerObject.getContentResolver().delete(contentUri, where.toString(), new String[]{file.getAbsolutePath()});
                    }
                }
            }
        } catch (JSONException e) {
            // Both the returned JSON and the callback report failure.
            PLog.printTrace(e);
            sResult = "FAIL";
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Error Message: "+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // 콜백 함수가 있는 경우
        if(!TextUtils.isEmpty(callFunction)) {
            // The callback gets the status object wrapped in single quotes, so JavaScript receives
            // text such as '{"status":"SUCCESS"}' and must parse it itself.
            JSONObject returnValue = new JSONObject();
            try {
                returnValue.put("status", sResult);
                // An error message is added only on FAIL.
                if(sResult.equals("FAIL")) returnValue.put("error", "Remove failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringBuffer sb = new StringBuffer("javascript:");
            sb.append(callFunction);
            sb.append("('");
            sb.append(returnValue);
            sb.append("')");
            callerObject.runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl(sb.toString());
                }
            });
        }

        // Returned to wn2MediaRemove as its result: "PROCESSING", or "FAIL" with the message.
        return jsonObject.toString();
    }



    /**
     * Deletes depth-first: each subfolder's contents go before the subfolder, and the folder
     * itself goes last. Failed deletions are ignored, so entries that cannot be deleted stay in
     * place.
     */
    private void delDir(File dir) {
        File[] list = dir.listFiles();

        for(File file : list) {
            if(file.isDirectory()) {
                delDir(file);
            }

            file.delete();
        }
        dir.delete();
    }   // End of delDir

    /**
     * Decides whether a file lies in baseDir or below it by comparing canonical paths, which
     * resolves ".", "..", and symbolic links first. The separator check stops prefix look-alikes:
     * for base "/d/files", "/d/files2/a" is rejected while "/d/files/a" is accepted. A null base
     * or an IOException gives false.
     */
    private static boolean isInsideDir(File file, String baseDir) {
        if (baseDir == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * pathinfo에 해당하는 파일 타입의 파일리스트를 JSONArray 형태로 수집후 콜백 수행
     *
     * @param junctionPath : 파일리스트를 구할 경로
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction: 콜백 함수
     */
    public void wnGetMediaFilesInfo(String junctionPath, String pathinfo, String callFunction) {
        // Uses "NO", which selects the external roots.
        wnGetMediaFilesInfo(junctionPath, pathinfo, callFunction, "NO");
    }


    /**
     * pathinfo에 해당하는 파일 타입의 파일리스트를 JSONArray 형태로 수집후 콜백 수행
     *
     * @param junctionPath : 파일리스트를 구할 경로
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction: 콜백 함수
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void wnGetMediaFilesInfo(String junctionPath, String pathinfo, String callFunction, String isMAM) {
        // Builds the file list in two passes: MediaStore rows for direct children of the folder
        // first, then a walk of the folder itself for entries the index did not supply. Results go
        // to the callback as (status, data).
        Uri contentUri = null;
        StringBuffer where = new StringBuffer();
        StringBuffer searchPath = new StringBuffer();

        String strResult = "SUCCESS";
        String[] proj = null;

        // Photos record a single "saveDate"; other types get a duration and start and end dates.
        boolean isPhoto = false;

        // 사진 폴더인 경우
        if ("PHOTO".equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Images.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNativeInternal);

            // Column order matters: indexes 0 to 3 are read below as path, name, modified time and
            // size, and index 4 is the duration for video and audio.
            proj = new String[] { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media.SIZE };

            isPhoto = true;
        }
        // 동영상 폴더인 경우
        else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Video.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strVideoForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strVideoForNativeInternal);

            proj = new String[] { MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATE_MODIFIED,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DURATION };
        }
        // 음성 폴더인 경우
        else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Audio.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strRecForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strRecForNativeInternal);

            proj = new String[] { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DURATION };
        }

        // Any path other than "/" is appended after its first "/" is removed. replaceFirst takes a
        // regex, but "/" matches itself literally. With root R, "/trip" gives the folder R +
        // "trip".
        if(!"/".equals(junctionPath)) {
            searchPath.append(junctionPath.replaceFirst("/", ""));
        }


        where.append(" like ?");

        // The pattern searchPath + "/%" returns every indexed file under the folder at any depth;
        // the parent check below keeps only direct children.
        Cursor cursor = callerObject.getContentResolver().query(contentUri, proj, where.toString(), new String[]{searchPath + "/%"}, null);
        // Positions the cursor on the first row; the count check below stops the do-while from
        // reading an empty cursor.
        cursor.moveToFirst();


        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();
        // files already listed from the media store, left out of the folder walk
        HashSet<String> listed = new HashSet<String>();

        try {
            if(cursor.getCount() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat durationSdf = new SimpleDateFormat("HHmmssSSS");
                durationSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONObject item = null;
                do {
                    item = new JSONObject();


                    File cfile = new File(cursor.getString(0));
                    // Skips rows whose file is gone or lies in a subfolder. Inside a do-while,
                    // continue still runs the moveToNext test, so the loop advances.
                    if(cfile.exists() != true || !searchPath.toString().equals(cfile.getParent())) {
                        continue;
                    }

                    item.put("path", cursor.getString(0));
                    item.put("name", cursor.getString(1));
                    item.put("size", cursor.getLong(3));

                    // DATE_MODIFIED is stored in seconds, so values below 1e12 are scaled to
                    // milliseconds: 1700000000 becomes 1700000000000. Values already in
                    // milliseconds are left as they are.
                    long checkDate = 1000000000000L;

                    if(isPhoto != true) {
                        long duration = cursor.getLong(4);
                        // Durations are formatted in UTC as "HHmmssSSS", so 83500 ms becomes
                        // "000123500". Anything of 24 hours or more wraps around.
                        item.put("duration", durationSdf.format(duration));

                        long _endDate = cursor.getLong(2);
                        _endDate = _endDate < checkDate ? _endDate*1000L : _endDate;
                        item.put("endDate", sdf.format(_endDate));
                        // The start time is the end time minus the duration in milliseconds.
                        item.put("startDate", sdf.format(_endDate - cursor.getLong(4)));
                    } else {
                        long saveDate = cursor.getLong(2);
                        saveDate = saveDate < checkDate ? saveDate*1000L : saveDate;
                        item.put("saveDate", sdf.format(saveDate));
                    }

                    array.put(item);
                    // The set holds absolute paths, so the folder walk below can skip files the
                    // index already reported.
                    listed.add(cursor.getString(0));
                } while(cursor.moveToNext());
            }
        }
        catch(Exception e) {
            PLog.printTrace(e);
            strResult = "FAIL";
        }
        finally {
            // The cursor is closed even when reading a row fails.
            cursor.close();
        }


        File dir = new File(searchPath.toString());

        // 디렉토리 필터(디렉토리인 경우 수집)
        FileFilter dirFileter = new FileFilter() {
            public boolean accept(File file) {

                if(file.isDirectory()) return true;
                else return false;
            }
        };
        // 파일 필터(디렉토리가 아닌경우 수집)
        FileFilter fileFileter = new FileFilter() {
            public boolean accept(File file) {

                if(file.isDirectory()) return false;
                else return true;
            }
        };


        // Runs only when the folder exists. listFiles() has no filter here, so subfolders also get
        // an entry with their name and size.
        if (dir.isDirectory()) {

            // 디렉토리인 경우만 수집
            File children[] = dir.listFiles(dirFileter);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            JSONObject item = null;
            File files[] = dir.listFiles();
            try {
                long checkDate = 1000000000000L;

                for(int i = 0; i < files.length; i++) {
                    if (listed.contains(files[i].getAbsolutePath())) continue;
                    item = new JSONObject();
                    // The "path" field holds the folder, not the file; the file is identified by
                    // "name".
                    item.put("path", searchPath.toString());
                    item.put("name", files[i].getName());
                    item.put("size", files[i].length());

                    long _endDate = files[i].lastModified();
                    // lastModified is already in milliseconds, so the seconds rule only affects
                    // values below 1e12.
                    _endDate = _endDate < checkDate ? _endDate*1000L : _endDate;

                    if (isPhoto != true) {
                        try {
                            Log.d("NAVITE_INTERFACE", "searchPathm dirFile[j].getName():: "+ searchPath + "/" + files[i].getName());
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            // Reads the duration from the file itself. A file with no readable
                            // duration makes parseLong or setDataSource throw, and the entry falls
                            // back to a single "saveDate".
                            metaRetriever.setDataSource(searchPath + "/" + files[i].getName());
                            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
                            d.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Formatted as "HH:mm:ss.SSS" in UTC, so 83500 ms becomes
                            // "00:01:23.500".
                            item.put("duration", d.format(new Date(Long.parseLong(duration))));

                            long date = _endDate - Long.parseLong(duration);
                            item.put("startDate", sdf.format(date));
                            item.put("endDate", sdf.format(_endDate));
                            metaRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.put("saveDate", sdf.format(_endDate));
                        }
                    } else {
                        item.put("saveDate", sdf.format(_endDate));
                    }

                    array.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Adds each direct file of each subfolder as an entry that has only a name of the form
            // "sub/file".
            try {
                // 디렉토리 만큼 수행
                for (int i = 0; i < children.length; i++) {
                    // 객체 생성
                    item = new JSONObject();
                    // 파일인 경우만 수집
                    File children1[] = children[i].listFiles(fileFileter);
                    for(int j = 0; j < children1.length; j++) {
                        item = new JSONObject();
                        // 디렉토리명/파일명
                        item.put("name", children[i].getName()+"/"+children1[j].getName());
                        array.put(item);
                    }
                }
                // "mediaFileInfo" is attached only inside this branch.
                data.put("mediaFileInfo", array);
            } catch (JSONException e) {
                PLog.printTrace(e);
                strResult = "FAIL";
            }
        }

        if(array.length() <= 0) {
            // "EMPTY" replaces "SUCCESS" or "FAIL" when no entry was collected from either pass.
            strResult = "EMPTY";
        }

        StringBuffer sb = new StringBuffer("javascript:");
        sb.append(callFunction);
        // The callback takes two arguments: the status as a quoted string and the data object, for
        // example cb( 'SUCCESS',{...}).
        sb.append("( '").append(strResult).append("',");
        sb.append(data);
        sb.append(")");
        callerObject.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("NAVITE_INTERFACE", "callFunction:: "+sb);
                webView.loadUrl(sb.toString());
            }
        });
    }


    /**
     * @param _params
     */
    public String wn2MediaInfo(String _params){
        // Requests a file listing for a folder. "path", "mediaType" and "callback" are required;
        // "privacy" is optional and defaults to "YES", which selects the internal roots. The
        // listing runs before this returns, and the callback is queued on the UI thread.
        JSONObject jsonObject = new JSONObject();

        try {

            String path = "";
            String mediaType = "";
            String callback = "";
            String privacy = "YES";

            jsonObject.put("status", "PROCESSING");

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                path = paramJson.getString("path");
                mediaType = paramJson.getString("mediaType");
                callback = paramJson.getString("callback");

                if(paramJson.has("privacy")) {
                    privacy = paramJson.getString("privacy");
                }
            }

            // Runs the current variant: unknown media types are treated as photos, and the
            // callback receives one object with its status inside.
            wn2GetMediaFilesInfo(path, mediaType, callback, privacy);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Error message: "+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    /**
     * pathinfo에 해당하는 파일 타입의 파일리스트를 JSONArray 형태로 수집후 콜백 수행
     *
     * @param junctionPath : 파일리스트를 구할 경로
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO)
     * @param callFunction: 콜백 함수
     */
    public void wn2GetMediaFilesInfo(String junctionPath, String pathinfo, String callFunction) {
        Log.d("wn2GetMediaFilesInfo", "wn2GetMediaFilesInfo");
        // Uses "NO", which selects the external roots.
        wn2GetMediaFilesInfo(junctionPath, pathinfo, callFunction, "NO");
    }


    /**
     * pathinfo에 해당하는 파일 타입의 파일리스트를 JSONArray 형태로 수집후 콜백 수행
     *
     * @param junctionPath : 파일리스트를 구할 경로
     * @param pathinfo : 파일 타입 정보 1.사진(PHOTO), 2.동영상(MOVIE/VIDEO), 3.음성(VOICE/AUDIO), 그 외에는 사진
     * @param callFunction: 콜백 함수
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void wn2GetMediaFilesInfo(String junctionPath, String pathinfo, String callFunction, String isMAM) {

        // Builds the same two-pass listing as wnGetMediaFilesInfo, with richer entries: absolute
        // "source" and "fullpath", a relative "path", an "alias" scheme and, for photos, an EXIF
        // "orientation".
        Uri contentUri = null;
        StringBuffer where = new StringBuffer();
        StringBuffer searchPath = new StringBuffer();

        // Becomes FAIL with "failed" on errors, or FAIL with "Empty." when nothing is found.
        String result = "SUCCESS";
        String resultMsg = "failed.";
        String[] proj = null;

        boolean isPhoto = false;

        // 사진 폴더인 경우
        if ("PHOTO".equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Images.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNativeInternal);

            // The first four columns are read by index: 0 path, 1 name, 2 modified time in
            // seconds, 3 size.
            proj = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION };

            isPhoto = true;
        }
        // 동영상 폴더인 경우
        else if ("MOVIE".equals(pathinfo.trim()) || "VIDEO".equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Video.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strVideoForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strVideoForNativeInternal);

            proj = new String[] { MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATE_MODIFIED,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DURATION };
        }
        // 음성 폴더인 경우
        else if ("VOICE".equals(pathinfo.trim()) || AUDIO.equals(pathinfo.trim())) {
            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Audio.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strRecForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strRecForNativeInternal);

            proj = new String[] { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DURATION };
        } else {

            // 해당 모듈에서 사용할 모바일 저장소 유형에 대한 컨텐츠 URI 구성
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            where.append(MediaStore.Images.Media.DATA);
            // 경로 지정
            if (isMAM == null || isMAM.equals("") || isMAM.equals("NO")) searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNative);
            else searchPath.append(CommonLibHandler.getInstance().g_strPhotoForNativeInternal);

            proj = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION };

            isPhoto = true;
        }

        // A path other than "/" loses its first "/" before it is appended to the root.
        if(!"/".equals(junctionPath)) {

            searchPath.append(junctionPath.replaceFirst("/", ""));
        }

        where.append(" like ?");

        Log.d("wn2GetMediaFilesInfo", "wn2GetMediaFilesInfo searchPath:: "+searchPath);

        // The query returns every indexed file below the folder; the parent check keeps direct
        // children only.
        Cursor cursor = callerObject.getContentResolver().query(contentUri, proj, where.toString(), new String[]{searchPath + "/%"}, null);
        cursor.moveToFirst();



        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();
        // files already listed from the media store, left out of the folder walk
        HashSet<String> listed = new HashSet<String>();

        try {

            if (cursor.getCount() > 0) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat durationSdf = new SimpleDateFormat("HHmmssSSS");
                durationSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONObject item = null;

                do {

                    item = new JSONObject();

                    File cfile = new File(cursor.getString(0));
                    // continue moves to the next row through the loop's moveToNext condition.
                    if(cfile.exists() != true || !searchPath.toString().equals(cfile.getParent())) {

                        continue;
                    }

                    String source = cursor.getString(0);
                    // IOUtils splits the absolute path into the page-facing relative path and the
                    // scheme alias.
                    String path = IOUtils.getRelativePathFromFullpath(source);
                    String alias = IOUtils.getSchemeFromFullpath(source);

                    item.put("source", source);
                    item.put("fullpath", source);
                    item.put("alias", alias);
                    item.put("path", path);
                    item.put("name", cursor.getString(1));
                    item.put("size", cursor.getLong(3));

                    // Seconds below 1e12 are turned into milliseconds, the same rule used by the
                    // legacy listing.
                    long checkDate = 1000000000000L;

                    if (isPhoto != true) {

                        long duration = cursor.getLong(4);
                        // UTC "HHmmssSSS", so 83500 ms becomes "000123500".
                        item.put("duration", durationSdf.format(duration));

                        long _endDate = cursor.getLong(2);
                        _endDate = _endDate < checkDate ? _endDate*1000L : _endDate;

                        item.put("updated", sdf.format(_endDate));
                        // "created" is the modification time minus the duration.
                        item.put("created", sdf.format(_endDate - cursor.getLong(4)));
                    } else {

                        long created = cursor.getLong(2);
                        created = created < checkDate ? created * 1000L : created;

                        // Photos report the same instant for both fields.
                        item.put("created", sdf.format(created));
                        item.put("updated", sdf.format(created));

                        // Orientation comes from the file's EXIF data through
                        // Utils.getImageExifOrientation, not from the projected column.
                        item.put("orientation", Utils.getImageExifOrientation(source));
                    }

                    array.put(item);
                    // Remembering each reported path keeps the folder walk from listing it twice.
                    listed.add(source);
                } while (cursor.moveToNext());
            }
        }
        catch(Exception e) {
            PLog.printTrace(e);
            result = "FAIL";
            resultMsg = "failed";
        }
        finally {
            cursor.close();
        }

        Log.d("NAVITE_INTERFACE", "searchPath.toString(): "+searchPath);
        File dir = new File(searchPath.toString());

        FileFilter dirFileter = new FileFilter() {
            public boolean accept(File file) {

                if(file.isDirectory()) {
                    Log.d("NAVITE_INTERFACE", "callFunction:: dirFileter true");
                    return true;
                }
                else {
                    Log.d("NAVITE_INTERFACE", "callFunction:: dirFileter false");
                    return false;
                }
            }
        };
        FileFilter fileFileter = new FileFilter() {
            public boolean accept(File file) {

                if(file.isDirectory()) {
                    Log.d("NAVITE_INTERFACE", "callFunction:: fileFileter false");
                    return false;
                } else {
                    Log.d("NAVITE_INTERFACE", "callFunction:: fileFileter true");
                    return true;
                }
            }
        };

        // Without a folder on disk, no "files" array is attached to data.
        if (dir.isDirectory()) {

            // 디렉토리인 경우만 수집
            File list[] = dir.listFiles(dirFileter);
            Log.d("NAVITE_INTERFACE", "list.length: "+list.length);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            JSONObject item = null;
            File files[] = dir.listFiles();
            try {

                long checkDate = 1000000000000L;

                for(int i = 0; i < files.length; i++) {

                    item = new JSONObject();

                    String source = files[i].getAbsolutePath();
                    // Skips files the index has already reported; unlisted files and subfolders go
                    // on.
                    if (listed.contains(source)) continue;
                    String webPath = IOUtils.getRelativePathFromFullpath(source);
                    String alias = IOUtils.getSchemeFromFullpath(source);

                    item.put("source" , source);
                    item.put("alias" , alias);
                    item.put("path", webPath);
                    item.put("fullpath", source);
                    item.put("name", files[i].getName());
                    item.put("size", files[i].length());
                    // Orientation is requested for every walked entry, whatever its media type.
                    item.put("orientation", Utils.getImageExifOrientation(source));

                    long lastModified = files[i].lastModified();
                    long updatedDate = lastModified < checkDate ? lastModified*1000L : lastModified;

                    if (isPhoto != true) {

                        try {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            // Reads the duration from the file. If it cannot be read, the catch
                            // gives the entry only "updated".
                            metaRetriever.setDataSource(searchPath + "/" + files[i].getName());
                            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
                            d.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Formatted in UTC as "HH:mm:ss.SSS", so 83500 ms becomes
                            // "00:01:23.500"; this differs from the compact form used for indexed
                            // rows.
                            item.put("duration", d.format(new Date(Long.parseLong(duration))));

                            long created = updatedDate - Long.parseLong(duration);
                            item.put("created", sdf.format(created));
                            item.put("updated", sdf.format(updatedDate));
                            metaRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.put("updated", sdf.format(updatedDate));
                        }
                    } else {
                        item.put("updated", sdf.format(updatedDate));
                    }

                    array.put(item);
                }
            } catch (JSONException e) {
                Log.d("NAVITE_INTERFACE", e.getLocalizedMessage());
            }
            // Adds subfolder contents as name-only entries of the form "sub/file".
            try {
                // 디렉토리 만큼 수행
                for (int i = 0; i < list.length; i++) {
                    // 객체 생성
                    item = new JSONObject();
                    // 파일인 경우만 수집
                    File list1[] = list[i].listFiles(fileFileter);
                    for(int j = 0; j < list1.length; j++) {
                        item = new JSONObject();
                        // 디렉토리명/파일명
                        item.put("name", list[i].getName()+"/"+list1[j].getName());
                        array.put(item);
                    }
                }
                data.put("files", array);
            } catch (JSONException e) {
                PLog.printTrace(e);
                result = "FAIL";
                resultMsg = "failed";
            }
        }

        // An empty result is reported as FAIL with "Empty.", not as a separate status.
        if(array.length() <= 0) {
            result = "FAIL";
            resultMsg = "Empty.";
        }



        try {
            // The status and error are written into the same object as "files", so the callback
            // gets a single argument such as cb({"files":[...],"status":"SUCCESS"}).
            data.put("status", result);

            if(!result.equals("SUCCESS")) data.put("error", resultMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");
        sb.append(callFunction);
        sb.append("(");
        sb.append(data);
        sb.append(")");
        callerObject.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("NAVITE_INTERFACE", "callFunction:: "+sb);
                webView.loadUrl(sb.toString());
            }
        });
    }


    /**
     * @param url Webview에서 로드되는 URL 객체
     * @return boolean http://, https://, file://, content:// 로 시작하는지 여부
     */
    public static boolean isUrlScheme(String url) {
        return (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("content://"));
    }


    public String wn2MediaCamera(String _params) {
        // Starts photo or video capture from a JSON request. When params are given, all eight keys
        // are required; a missing one gives FAIL with "failed.".
        JSONObject jsonObject = new JSONObject();

        try {
            String path = "";
            String filename = "";
            String mediaType = "PHOTO";
            String direction = "BACK";
            String overwrite = "Y";
            String allowEdit = "Y";
            String saveAlbum = "Y";
            String callback = "";

            jsonObject.put("status", "PROCESSING");

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                path = paramJson.getString("path");
                filename = paramJson.getString("filename");
                mediaType = paramJson.getString("mediaType");
                direction = paramJson.getString("direction");
                overwrite = paramJson.getString("overwrite");
                allowEdit = paramJson.getString("allowEdit");
                saveAlbum = paramJson.getString("saveAlbum");
                callback = paramJson.getString("callback");
            }

            // Refuses targets that resolve into assets, or whose raw path contains "/res", for
            // example "/res/img", and returns FAIL before any screen opens.
            String fullPath = IOUtils.getRealPath(callerObject, path);

            if(IOUtils.isAssetResource(fullPath) || path.contains("/res")) {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Can't create file or directory in the area!!");

                return jsonObject.toString();
            }

            // Only the exact text "PHOTO" takes a picture; any other value, including "VIDEO" or
            // "photo", records video.
            if(mediaType.equals("PHOTO")) {

                wn2MediaPhoto(path, callback, filename, direction, overwrite, allowEdit, saveAlbum);
            }
            else  { // video

                wn2MediaMovie(path, callback, filename, direction, overwrite, allowEdit, saveAlbum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "failed.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }



    /**
     * 사진 촬영 액티비티 호출
     *
     * @param _path 		: 			저장경로 ex. $FILES/itemImg/
     * @param _fn_callback	: 			콜백함수
     * @param _filename		: 			파일명 -> 파일명_숫자식으로 설정
     * @param _direction	: 			BACK 또는 FRONT 둘 중 하나 선택
     * @param _overwrite	: 			파일명 중복 시 덮어쓸지 여부
     * @param _allowEdit	: 			TakePhoto_EDIT 파라미터로 전달되는 값
     * @param _saveAlbum	: 			Y일 경우 앨범에 저장, 그 외에는 내부에 저장. 미디어 경로 등이면 Y로 처리한다.
     */
    public void wn2MediaPhoto(String _path, String _fn_callback, String _filename, String _direction, String _overwrite, String _allowEdit, String _saveAlbum) {

        // Holds the file path the camera screen writes; it is stored under "TakePhoto_URI".
        String strFullPath = "";    // 사진을 저장할 타켓 위치(경로+파일명+숫자+확장자)

        if(CommonLibHandler.camera != null) {
            CommonLibHandler.camera.release();
            CommonLibHandler.camera = null;
        }

        String _strPath = "";
        // 값이 넘어오지 않음
        if (TextUtils.isEmpty(_path) || _path.startsWith("/media/photo")) {
            _strPath = "/";
        } else {
            if(IOUtils.isMediaLink(_path) || IOUtils.isMediaPath(_path) || IOUtils.isExtLink(_path) || _path.contains("ext://")) {

                _saveAlbum = "Y";
            }
            _strPath = _path;
        }

        // 사진을 저장할 타켓 위치
        if(!_saveAlbum.equals("Y")) {

            strFullPath = CommonLibUtil.getNameWithNumber(_strPath, "PHOTO", _filename, _overwrite);

            strFullPath = strFullPath.replaceAll("//", "/");
            PLog.d("NAVITE_INTERFACE", "image file name:: "+strFullPath);
        }
        else {

            // Album saving gets a ".jpg" path from CommonLibUtil.getMeidaPath. appendSuffixName
            // then moves the name on until no existing file has it.
            strFullPath = CommonLibUtil.getMeidaPath(_filename, ".jpg", _overwrite);
            PLog.d("NAVITE_INTERFACE", "getMeidaPath name:: "+strFullPath);

            strFullPath = appendSuffixName(strFullPath, 0);
        }


        /** Activity에 사진을 저장할 파일명, 웹 콜백함수를 저장함*/
        callerObject.getParameters().putParam("path",_strPath);
        callerObject.getParameters().putParam("TakePhoto_Callback",_fn_callback);
        callerObject.getParameters().putParam("TakePhoto_URI",strFullPath);
        callerObject.getParameters().putParam("TakePhoto_Direction",_direction);
        callerObject.getParameters().putParam("TakePhoto_EDIT",_allowEdit);
        // "Y" maps to EXTERNAL and anything else to INTERNAL.
        callerObject.getParameters().putParam("TARGET_STORAGE", (_saveAlbum.equals("Y") ?  "EXTERNAL" : "INTERNAL"));

        // local
        CommonLibUtil.setVariable("path", _strPath);
        CommonLibUtil.setVariable("TakePhoto_Callback", _fn_callback);
        CommonLibUtil.setVariable("TakePhoto_URI", strFullPath);
        CommonLibUtil.setVariable("TakePhoto_Direction", _direction);
        CommonLibUtil.setVariable("TakePhoto_EDIT", _allowEdit);
        // Must match the Parameters entry above, because both hold the same destination.
        CommonLibUtil.setVariable("TARGET_STORAGE", (_saveAlbum.equals("Y") ?  "EXTERNAL" : "INTERNAL"));

        // 카메라 액티비티 실행
        CommonLibHandler.getInstance().getController().actionMoveActivity(61448, CommonLibUtil.getActionType(null), callerObject, null, null);
    }


    /**
     * Returns orgFileName if no file with that name exists; otherwise it tries numbered variants
     * until one is free. Trace: "a.jpg" exists, so "a_0.jpg" is tried; if that exists, its suffix
     * 0 becomes 1 and "a_1.jpg" is tried, and so on. The name must contain a '.'.
     */
    public static String appendSuffixName(String orgFileName, int apdIdx) {

        String retFileName = "";

        File f1 = new File(orgFileName);
        if(f1.exists()==true) {

            int idx = 1;
            // Used only when there is no usable numeric suffix; the first call passes 0, so the
            // first variant ends in "_0".
            String apdVal = "_"+apdIdx;

            String firstFileName = orgFileName.substring(0, orgFileName.lastIndexOf("."));
            String extName = orgFileName.substring(orgFileName.lastIndexOf("."));
            // The '_' test covers the whole path, directories included. For "/my_dir/a.jpg" the
            // suffix read is "dir/a", which fails to parse and leads to "/my_dir/a_0.jpg".
            if(orgFileName.lastIndexOf("_") != -1 && !firstFileName.endsWith("_") ) {

                // The text between the last '_' and the extension is the candidate number; in
                // "pic_7.jpg" it is "7".
                String numStr = orgFileName.substring(orgFileName.lastIndexOf("_")+1, orgFileName.lastIndexOf(extName));

                try {
                    idx = Integer.parseInt(numStr);
                    idx += 1;

                    // Replaces the numeric suffix with the next number, so "pic_7.jpg" becomes
                    // "pic_8.jpg".
                    retFileName = firstFileName.substring(0, firstFileName.lastIndexOf("_")) + "_" + idx + extName;
                } catch(NumberFormatException e) {
                    // A non-numeric suffix keeps its text and gains "_" plus apdIdx, so
                    // "img_x.jpg" becomes "img_x_0.jpg".
                    retFileName = firstFileName+apdVal+extName;
                    idx += 1;
                    return appendSuffixName(retFileName, idx);
                }
            } else {
                // A name with no suffix, or one ending in '_', gets "_" plus apdIdx.
                retFileName = firstFileName+apdVal+extName;
            }

            idx += 1;
            // Recurses to test the new name; it returns only when a name is found that does not
            // exist.
            return appendSuffixName(retFileName, idx);
        }

        return orgFileName;
    }


    /**
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @param _direction
     * @param _overwrite
     * @param _allowEdit
     * @param _saveAlbum
     */
    public void wn2MediaMovie(String _path, String _fn_callback, String _filename, String _direction, String _overwrite, String _allowEdit, String _saveAlbum) {
        // Uses "N" as the IS_MAM value for the recorder.
        wn2MediaMovie(_path, _fn_callback, _filename, _direction, _overwrite, _allowEdit, _saveAlbum, "N");
    }


    /**
     * @param _path
     * @param _fn_callback
     * @param _filename
     * @param _direction
     * @param _overwrite
     * @param _allowEdit
     * @param _saveAlbum
     * @param mamIMG
     * @see wn2TakeMovie
     */
    public void wn2MediaMovie(String _path, String _fn_callback, String _filename, String _direction, String _overwrite, String _allowEdit, String _saveAlbum, String mamIMG) {

        // Holds the file path the recorder writes; it is stored under "TakeMovie_URI".
        String strFullPath = "";    // 영상을 저장할 타켓 위치(경로+파일명+숫자+확장자)

        if(CommonLibHandler.camera != null) {
            CommonLibHandler.camera.release();
            CommonLibHandler.camera = null;
        }

        String _strPath = "";
        // 값이 넘어오지 않음
        if (TextUtils.isEmpty(_path) || _path.startsWith("/media/video")) {
            _strPath = "/";
        } else {
            if(IOUtils.isMediaLink(_path) || IOUtils.isMediaPath(_path)) {

                _saveAlbum = "Y";
            }
            _strPath = _path;
        }

        if(!_saveAlbum.equals("Y")) {

            // A name outside the album goes through CommonLibUtil.getNameWithNumber with the
            // "MOVIE" kind and the overwrite flag.
            strFullPath = CommonLibUtil.getNameWithNumber(_strPath, "MOVIE", _filename, _overwrite);
            strFullPath = strFullPath.replaceAll("//", "/");
        }
        else {

            // For the album the file name is passed as given, and the recorder screen decides the
            // location.
            strFullPath = _filename;
        }

        /** Activity에 영상을 저장할 파일명, 웹 콜백함수를 저장함*/
        callerObject.getParameters().putParam("TakeMovie_Callback",_fn_callback);
        callerObject.getParameters().putParam("TakeMovie_URI",strFullPath);
        callerObject.getParameters().putParam("TakeMovie_Direction",_direction);
        callerObject.getParameters().putParam("IS_MAM", mamIMG);

        // "Y" selects EXTERNAL and anything else INTERNAL; _saveAlbum must be non-null.
        callerObject.getParameters().putParam("TARGET_STORAGE", (_saveAlbum.equals("Y") ?  "EXTERNAL" : "INTERNAL"));

        // 카메라 액티비티 실행
        CommonLibHandler.getInstance().getController().actionMoveActivity(61449,
                CommonLibUtil.getActionType(null),
                callerObject,
                null,
                null);
    }


    /**
     * @param _params
     */
    public String wn2MediaRecord(String _params){
        // Starts voice recording from a JSON request. "path", "filename", "overwrite" and
        // "callback" are required when params are given, and every failure is reported with one
        // fixed message.
        JSONObject jsonObject = new JSONObject();

        try {
            String path = "";
            String filename = "";
            String overwrite = "Y";
            String callback = "";

            jsonObject.put("status", "PROCESSING");

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                path = paramJson.getString("path");
                filename = paramJson.getString("filename");
                overwrite = paramJson.getString("overwrite");
                callback = paramJson.getString("callback");
            }

            String fullPath = IOUtils.getRealPath(callerObject, path);

            // Recording is allowed only in local areas: asset paths, external links, media links
            // and paths containing "/res" are refused with FAIL.
            if(IOUtils.isAssetResource(fullPath) || IOUtils.isExtLink(path) || IOUtils.isMediaLink(path) || path.contains("/res")) {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Can't create file or directory in the area!!");

                return jsonObject.toString();
            }

            wn2MediaVoice(path, filename, callback, overwrite);
        } catch (Exception e) {
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Recoding is failed.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    /**
     * 음성 녹음 액티비티 호출
     *
     * @param _path 		: 			저장경로 ex. $FILES/itemImg/
     * @param _filename		: 			파일명
     * @param _fn_callback	: 			콜백함수
     * @param _overwrite	: 			파일명 중복 시 덮어쓸지 여부
     */
    public void wn2MediaVoice(String _path, String _filename, String _fn_callback, String _overwrite) {

        // A null or empty name becomes "sample_1".
        String filename = _filename;        		// 녹음파일 파일명
        if(TextUtils.isEmpty(_filename))
            filename = "sample_1";			// 녹음 파일 이름 없을 경우 디폴드 값

        Parameters _params = new Parameters();

        // The recorder gets the path with its scheme removed by IOUtils.removeSCHEME, plus the
        // file name and overwrite flag, in its own Parameters.
        _params.putParam("path", IOUtils.removeSCHEME(_path));
        _params.putParam("FileName",filename);
        _params.putParam("overwrite", _overwrite);

        PLog.d("NAVITE_INTERFACE", "TakeVoice_Callback:: "+_fn_callback);

        callerObject.getParameters().putParam("TakeVoice_Callback",_fn_callback);

        boolean isExternal = false;

        String _tmpPath = "";
        // Empty paths and paths starting with "/media/voice" are recorded to INTERNAL storage.
        // EXTERNAL is chosen only for media links, media paths or external links.
        if (TextUtils.isEmpty(_path) || _path.startsWith("/media/voice")) {

            _tmpPath = "/";
        } else {

            if(IOUtils.isMediaLink(_path) || IOUtils.isMediaPath(_path) || IOUtils.isExtLink(_path) || _path.contains("ext://")) {

                isExternal = true;
            }
        }

        // Written before the launch, because the recorder reads it from the activity Parameters.
        callerObject.getParameters().putParam("TARGET_STORAGE", (isExternal == true ? "EXTERNAL" : "INTERNAL"));

        // 녹음 액티비티 실행
        CommonLibHandler.getInstance().getController().actionMoveActivity(61450,
                CommonLibUtil.getActionType(null),
                callerObject,
                null,
                _params);
    }


    /**
     * 파일의 패스에서 파일명을 추출한다.
     *
     * @param path
     * @return Path에서 구분된 파일명 ex : /storage/sdcard/1.jpg (String) --> 1.jpg
     */
    public String getFileNameFromPath(String path) {
        // Returns the text after the last '/', or the whole string when there is none.
        // "/a/b/1.jpg" gives "1.jpg", and "/a/b/" gives "".
        String fileName = path;

        if(path.contains("/")) {
            fileName = path.substring(path.lastIndexOf("/")+1);
        }

        return fileName;
    }


    /**
     * 단말의 파일에서 미디어앨범으로 파일을 복사한다.
     */
    public String wn2MediaAlbum(String _params){
        // Copies a file into the media album, triggers a media scan, and sends {status, path,
        // alias, source} to the callback. The returned string stays "PROCESSING" unless something
        // fails.
        JSONObject jsonObject = new JSONObject();

        try {
            String path = "";
            String callback = "";
            // An optional "isMAM" chooses how the album is refreshed; "N" or empty uses the
            // MediaScanner helper.
            String isMAM = "N";

            jsonObject.put("status", "PROCESSING");

            if (!TextUtils.isEmpty(_params)) {

                JSONObject paramJson = new JSONObject(_params);

                path = paramJson.getString("path");
                callback = paramJson.getString("callback");
                if(paramJson.has("isMAM")) {
                    isMAM = paramJson.getString("isMAM");
                }
            }


            File saveFile = null;

            String fullPath = IOUtils.getRealPath(callerObject, path);
            String fileNameWithExtension = this.getFileNameFromPath(fullPath);
            PLog.d("fileNameWithExtension", "fileNameWithExtension: "+fileNameWithExtension);
            // Splits at the first '.', so "clip.final.mp4" gives the name "clip" and the extension
            // ".final.mp4". A name without a dot makes substring throw, which ends in FAIL.
            int idx = fileNameWithExtension.indexOf(".");
            String fileName = fileNameWithExtension.substring(0, idx);
            String extenstion = fileNameWithExtension.substring(idx);
            // Asks CommonLibUtil.getMeidaPath for the album target, with the same base name and
            // extension.
            String copyPath = CommonLibUtil.getMeidaPath(fileName, extenstion, "Y");


            try {
                // A copy failure is only logged. saveFile then stays null, and the scan step below
                // throws, which turns the result into FAIL.
                FileIoUtil.copyFile(fullPath, copyPath, "YES");
                saveFile = new File(copyPath);
            } catch (IOException e) {
                e.printStackTrace();
            }


            //앨범갱신
            if(TextUtils.isEmpty(isMAM) || isMAM.equals("N")) {

                // The default branch scans the copied file through MediaScanner.
                MediaScanner oMScanner = MediaScanner.newInstance(callerObject);
                oMScanner.mediaScanning(saveFile.getPath());
            } else {

                File mFile = new File(saveFile.getPath());
                // Other isMAM values get a Uri from FileUtil. On KitKat and later a single-file
                // scan broadcast is sent; on older versions the whole external storage is
                // announced as mounted.
                Uri oUri = FileUtil.getUri(callerObject.getApplicationContext(), mFile.getAbsolutePath());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(oUri);
                    callerObject.sendBroadcast(scanIntent);
                } else {
                    callerObject.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            }


            JSONObject returnValue = new JSONObject();

            returnValue.put("status", "SUCCESS");
            // The callback gets the relative path, the scheme alias and the absolute copy path.
            returnValue.put("path", IOUtils.getRelativePathFromFullpath(copyPath));
            returnValue.put("alias", IOUtils.getSchemeFromFullpath(copyPath));
            returnValue.put("source", copyPath);

            final StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(callback);
            sb.append("(");
            sb.append(returnValue);
            sb.append(")");


            // Posted to the UI thread, where the WebView must be called.
            callerObject.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("NAVITE_INTERFACE", "wn2MediaAlbum callback:: "+sb);
                    webView.loadUrl(sb.toString());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "Error message: "+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    /**
     * Packs a result code, a message and a path into a JSON string. A JSON error is logged and the
     * fields set so far are kept.
     */
    private String getJSONResult(String resultCode, String resultMsg, String path) {
        JSONObject returnValue = new JSONObject();

        try {
            returnValue.put("resultCode", resultCode);
            returnValue.put("resultMsg", resultMsg);
            returnValue.put("path", path);
        } catch (JSONException e) {
            PLog.d("exWNResizeImage", e.getMessage());
        }

        return  returnValue.toString();
    }


    /**
     * 비트맵을 회전하기 위해 만든 함수
     *
     * @param bitmap
     * @param nDegree
     * @return
     */
    synchronized private Bitmap exWNResizeImageUtilGetRotatedBitmap(Bitmap bitmap, int nDegree) {
        // Rotates around the bitmap's centre. When Bitmap.createBitmap returns a new object, the
        // original is recycled, so callers must use only the returned bitmap. When memory runs
        // out, the unrotated input comes back.
        if (nDegree == 0 || bitmap == null) return bitmap;

        Matrix matrix = new Matrix();
        // With filter true, a 90 or 270 degree matrix produces a bitmap whose width and height are
        // swapped, for example 4000x3000 becoming 3000x4000.
        matrix.setRotate(nDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            Bitmap converted = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != converted) {
                bitmap.recycle();
                bitmap = converted;
            }
        }
        catch (OutOfMemoryError ex) {
            // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            PLog.e("exWNResizeImage", "OutOfMemoryError");
        }

        return bitmap;
    }


    /**
     * ORIENTATION 값을 구한다.
     *
     * @param filepath
     * @return
     * @throws JSONException
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    synchronized private int exWNResizeImageUtilGetExifOrientation(String filepath) throws JSONException {

        // Converts the EXIF orientation tag to degrees (90, 180 or 270) and returns 0 otherwise.
        // Only names ending in "jpg" or "jpeg" (case-sensitive) or "raw" or "heic" (any case) are
        // read; other files return 0 without being opened.
        int degree = 0;
        ExifInterface exif = null;

        if(filepath.endsWith("jpg") || filepath.endsWith("jpeg") ||
           filepath.toLowerCase().endsWith("raw") || filepath.toLowerCase().endsWith("heic")) {

            try {
                exif = new ExifInterface(filepath);
            }
            catch (IOException ex) {
                // 읽지 못하였을 경우... 해당 파일은 EXIF 값을 가지지 않는 파일로 판별하여, LOG만 찍고 0 리턴
                PLog.e("exWNResizeImage", "cannot read exif");
            }

            if (exif != null) {

                // -1 marks a missing tag. Flip and transpose values fall into default and count as
                // 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation != -1) {

                    // We only recognize a subset of orientation tag values.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            degree = 0;
                    }
                }
            }
        }

        return degree;
    }


    /**
     * 원본 이미지의 크기/품질/포맷을 변환하여 저장한다.
     *
     * @param _params
     * @return
     */
    public String wn2MediaOptimize(String _params) {

        // Re-encodes an image: it resolves source and destination, works out the output size from
        // pixel or ratio values, decodes a subsampled bitmap, rotates it upright from EXIF, scales
        // it, writes PNG or JPEG, and then sends the result to the callback as well as returning
        // it.
        String sdirPath = "";
        JSONObject jsonObject = new JSONObject();

        // 원본 이미지 절대주소
        String source = "";

        // 콜백주소
        String callback = "";

        // 타켓위치
        String destination = "";

        // 중복시 어떤처리할 것인지 (겹칠 경우)
        String strOverwrite = "false";

        // 크기
        String dimension = null;

        // 품질
        String quality = "1.0";

        // 포멧
        String format = "png";

        // 변경 이미지 폭
        String outWidth = "0";

        // 변경 이미지 높이
        String outHeight = "0";

        // The untruncated size strings are kept so that fractional ratios such as "0.5" can still
        // be recognised after the decimals are cut from outWidth and outHeight.
        String oriWidthStr = outWidth;
        String oriHeightStr = outHeight;
        String realSourcePath = "";

        try {

            jsonObject.put("status", "PROCESSING");

            if (!TextUtils.isEmpty(_params)) {

                final JSONObject paramJson = new JSONObject(_params);

                source = getJsonString(paramJson, "source", "");
                callback = getJsonString(paramJson, "callback", "");
                destination = getJsonString(paramJson, "destination", "");
                // Boolean.parseBoolean later accepts only "true", in any case; every other value
                // keeps the existing file and writes to a fresh name.
                strOverwrite = getJsonString(paramJson, "overwrite", "false").toLowerCase();
                // "dimension" defaults to "{}", so both sides become "auto" and the source size is
                // kept.
                dimension = getJsonString(paramJson, "dimension", "{}");
                final JSONObject dim = new JSONObject(dimension);
                outWidth = getJsonString(dim, "width", "auto").toLowerCase();
                outHeight = getJsonString(dim, "height", "auto").toLowerCase();

                oriWidthStr = outWidth;
                oriHeightStr = outHeight;

                quality = getJsonString(paramJson, "quality", "1.0");
                // Format defaults to "png"; only "png" and "jpg" are handled when writing.
                format = getJsonString(paramJson, "format", "png").toLowerCase();

                Logger.d(paramJson.toString(2));

            }

            Logger.e("quality : " + quality);

            try {
                // Cuts the decimals from pixel values, so "300.7" becomes "300". A ratio "0.5"
                // becomes "0" here, which is why oriWidthStr keeps the original text.
                if(!TextUtils.isEmpty(outWidth) && outWidth.contains(".")) {

                    Logger.e(outWidth);
                    outWidth = outWidth.substring(0,outWidth.indexOf("."));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if(!TextUtils.isEmpty(outHeight) && outHeight.contains(".")) {

                    Logger.e(outHeight);
                    outHeight = outHeight.substring(0,outHeight.indexOf("."));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            realSourcePath = IOUtils.getRealPath(callerObject, source);

            Logger.d (realSourcePath);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The destination is resolved through the application context.
        String destinationPath = IOUtils.getRealPath(callerObject.getApplicationContext(), destination);
        File file = new File(destinationPath);

        // An existing destination is either kept while a temporary file name is used instead, or
        // deleted when overwrite is "true" and it is not the source.
        if(file.exists()) {
            if(!Boolean.parseBoolean(strOverwrite)) {
                int pos = destinationPath.lastIndexOf(".");
                // The temporary name keeps the destination's extension; destinationPath must
                // contain a '.'.
                String ext = destinationPath.substring(pos);

                try {
                    File _file = File.createTempFile("TEMP",ext);
                    // 임시 파일 경로의 /cache 를 /files 로 바꿔 저장 경로로 사용
                    destinationPath = _file.getCanonicalPath().replace("/cache","/files");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (!destinationPath.equals(realSourcePath)) {
                // in place, the source is read before it is written over
                FileIoUtil.removeFile(destinationPath);
            }
        }

        // The parent folder is created when missing; destinationPath must contain a '/'.
        sdirPath = destinationPath.substring(0,destinationPath.lastIndexOf("/"));
        File dirFile = new File(sdirPath);

        // 1. 경로가 없으면 생성
        if(!dirFile.exists())
            dirFile.mkdirs();

        // 폭 높이 구하기

        try {

            // Reads only the image bounds; a file that cannot be decoded reports -1 for both
            // sides.
            JSONObject size = new JSONObject(getBitmapOfWidthHeight(realSourcePath));
            String strOriWidth = getJsonString(size, "width", "0");
            String strOriHeight = getJsonString(size, "height", "0");

            Log.d("jggu", "이미지사이즈 oriWidth : " + strOriWidth + "  ,  oriHeight : " + strOriHeight);

            int nWidth = Integer.valueOf(strOriWidth);
            int nHeight = Integer.valueOf(strOriHeight);

            /*
            auto:소스이미지의 비율에 맞게 변환된다.
            0~1 : 소스이미지 대비 비율값, 그 외에는 픽셀값
             */
            if(outWidth.equals("auto") && outHeight.equals("auto")) {

                outWidth = strOriWidth;
                outHeight = strOriHeight;
            }
            // 2. 폭 값을 자동 설정
            else if(outWidth.equals("auto")) {
                // Height-only ratio: both sides are scaled by it, so 4000x3000 with height "0.5"
                // gives 2000x1500.
                if (isRatioValue(oriHeightStr)) {

                    outHeight = String.valueOf((int) (nHeight * Double.parseDouble(oriHeightStr)));
                    outWidth = String.valueOf((int) (nWidth * Double.parseDouble(oriHeightStr)));
                }
                else {
                    int _outHeight = Integer.valueOf(outHeight);
                    // Height-only pixels: width follows the aspect ratio, so 4000x3000 with height
                    // 600 gives width 600*4000/3000 = 800.
                    int _outWidth = (_outHeight*nWidth)/nHeight;

                    outWidth = String.valueOf(_outWidth);
                }
            }
            // 3. 높이 값을 자동 설정
            else if(outHeight.equals("auto")) {

                Log.d("jggu", "outWidthOrigin : " + oriWidthStr);

                if(isRatioValue(oriWidthStr)) {

                    Log.d("jggu", "비율계산");

                    // Width-only ratio: both sides are scaled by it, so width "0.25" on 4000x3000
                    // gives 1000x750.
                    outHeight = String.valueOf((int) (nHeight * Double.parseDouble(oriWidthStr)));
                    outWidth = String.valueOf((int) (nWidth * Double.parseDouble(oriWidthStr)));

                    Log.d("jggu", "비율계산 outHeight : " + outHeight + "  ,  outWidth : " + outWidth);
                }
                else {

                    Log.d("jggu", "픽셀계산");

                    int _outWidth = Integer.valueOf(outWidth);
                    // Width-only pixels: height follows the aspect ratio, so width 800 on
                    // 4000x3000 gives 600. Integer division drops any fraction.
                    int _outHeight = (_outWidth*nHeight)/nWidth;

                    outHeight = String.valueOf(_outHeight);
                }
            }
            // 4. 모두 값 할당
            else {

                // When both sides are given, each ratio is applied on its own and pixel values
                // stay as given, so the aspect ratio can change. A ratio counts only if it is
                // above 0 and at most 1, so "1" means full size.
                if(isRatioValue(oriWidthStr)) {

                    outWidth = String.valueOf((int) (nWidth * Double.parseDouble(oriWidthStr)));
                }
                if(isRatioValue(oriHeightStr)) {

                    outHeight = String.valueOf((int) (nHeight * Double.parseDouble(oriHeightStr)));
                }
            }

            int nOutWidth = Integer.valueOf(outWidth);
            int nOutHeight = Integer.valueOf(outHeight);

            double dQuality = Double.valueOf(quality);
            // Quality is a fraction scaled to a percentage: "0.85" gives 85 and the default "1.0"
            // gives 100.
            int nQuality = (int)(dQuality*100.0);

            Logger.e("dQuality" + dQuality);
            Logger.e("nQuality" + dQuality);


            // (1) 파일을 읽기 위한 스트림 생성
            // (2) 파일의 사이즈를 확인
            double dwScale = (double) nOutWidth/nWidth;
            double dhScale = (double) nOutHeight/nHeight;

            // Uses the larger of the two scale factors so that decoding never shrinks below the
            // side that needs the most pixels.
            double dScale = (dwScale > dhScale)?dwScale:dhScale;

            InputStream in = new FileInputStream(realSourcePath);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // For a 4000-pixel width cut to 800, 1/0.2 gives 5, which the decoder rounds down to
            // the power of two 4, so a 1000-pixel-wide bitmap is decoded and then scaled.
            // Upscaling gives 0, which the decoder treats as 1.
            o.inSampleSize = (int) (1 / dScale);

            Bitmap b = BitmapFactory.decodeStream(in, null, o);

            try {

                // The rotation is read from the source file's EXIF data before the bitmap is
                // rotated.
                int nDegree = exWNResizeImageUtilGetExifOrientation(realSourcePath);
                FileOutputStream out = new FileOutputStream(destinationPath);

                PLog.d("exWNResizeImage", "GetExifOrientation:"+nDegree);

                if(nDegree != 0)
                    b = exWNResizeImageUtilGetRotatedBitmap(b, nDegree);

                // (3) 축소 사이즈 비트맵 생성
                Bitmap b2 = null;
                // The target size was worked out from the stored image bounds, so after a 90 or
                // 270 degree turn the two sides are swapped to match the upright bitmap.
                if(nDegree == 90 || nDegree == 270)
                    b2=Bitmap.createScaledBitmap(b, nOutHeight, nOutWidth, true);
                else
                    b2=Bitmap.createScaledBitmap(b, nOutWidth, nOutHeight, true);

                // Recycles the intermediate bitmap only when the scale produced a new object; b2
                // is still needed for writing.
                if (b != b2)
                    b.recycle();

                if (format.equalsIgnoreCase("png")) {
                    // PNG is lossless, so the quality value is ignored and 100 is passed.
                    b2.compress(Bitmap.CompressFormat.PNG,100,out);
                } else if (format.equalsIgnoreCase("jpg")) {

                    // Quality outside 0 to 100 falls back to 50, so "1.5" (150) is written at 50.
                    if((nQuality<0) || (nQuality>100)) {
                        // 범위가 벗어났을 경우.. 기본 품질값 : "50" 으로 지정.
                        Logger.e("quality must be 0..100, but this quality is : " + nQuality);
                        nQuality = 50;
                    }

                    b2.compress(Bitmap.CompressFormat.JPEG,nQuality,out);

                }

                out.flush();
                out.close();

                PLog.d("exWNResizeImage", " save image: "+destinationPath);

                b2.recycle();
                b2 = null;
                b = null;
                System.gc();
                in.close();

                // The pixels are already upright, so the output's EXIF orientation is reset to
                // normal; otherwise viewers would turn the image again. PNG output is skipped.
                if(!format.equalsIgnoreCase("png")) {

                    ExifInterface exif = new ExifInterface(destinationPath);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                    exif.saveAttributes();
                }

                // The success object goes to the callback and is also returned.
                jsonObject.put("status", "SUCCESS");
                jsonObject.put("path", IOUtils.getRelativePathFromFullpath(destinationPath));
                jsonObject.put("alias", IOUtils.getSchemeFromFullpath(destinationPath));
                jsonObject.put("source", destinationPath);
                jsonObject.put("fullpath", destinationPath);

                // The callback receives the object itself as its argument.
                final StringBuffer sb = new StringBuffer("javascript:");
                sb.append(callback);
                sb.append("( ");
                sb.append(jsonObject);
                sb.append(")");

                callerObject.runOnUiThread(new Runnable() {
                    public void run() {

                        webView.loadUrl(sb.toString());
                    }
                });

            } catch (Exception ex) {
                // Errors while writing or reading EXIF are reported with the save-error message.
                ex.printStackTrace();
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "이미지를 저장중 오류가 발생하였습니다.");
            }

        } catch (IOException ex) {
            // Reached when the source cannot be opened for decoding.
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "파일을 찾을 수 없습니다.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Exception ex) {
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "이미지를 저장중 오류가 발생하였습니다.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    /**
     * True only for numbers above 0 and at most 1: "0.5" and "1" are ratios, while "2", "0" and
     * "auto" are not. Text that cannot be parsed counts as not a ratio.
     */
    private boolean isRatioValue(String strWidthOrHeight) {

        boolean isRatio = false;

        try {

            double d = Double.parseDouble(strWidthOrHeight);

            if (0.0 < d && d <= 1.0) {

                isRatio = true;
            }
        } catch (NumberFormatException nfe) {

        }

        return isRatio;
    }


    /**
     * Decodes only the header. With inJustDecodeBounds no pixels are allocated, and a file that
     * cannot be decoded yields -1 for both sides. Sizes are returned as text in a JSON string.
     */
    private String getBitmapOfWidthHeight(String fileName) throws JSONException {

        JSONObject result = new JSONObject();

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            result.put("width", String.valueOf(options.outWidth));
            result.put("height", String.valueOf(options.outHeight));
        } catch (Exception e) {

            result.put("width", "0");
            result.put("height", "0");
        }

        return result.toString();
    }


    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    public String wn2MediaGet(String _params) {
        // Returns metadata for one file at once: the status is set to SUCCESS up front and
        // replaced by FAIL with the exception text if any step throws. "path" is required when
        // params are given.
        JSONObject jsonObject = new JSONObject();
        try {
            String path = "";
            if (!TextUtils.isEmpty(_params)) {
                JSONObject paramJson = new JSONObject(_params);
                path = paramJson.getString("path");
            }
            String fullPath = IOUtils.getRealPath(callerObject, path);

            jsonObject.put("error", "");
            jsonObject.put("status", "SUCCESS");
            JSONObject json = null;
            if (IOUtils.isAssetResource(fullPath)) {

                // Asset resources and ordinary files are described by different IOUtils helpers,
                // but both results are read through the same keys.
                json = new JSONObject(IOUtils.getAssetFileInfo(callerObject.getApplicationContext(), fullPath));
            } else {

                json = new JSONObject(IOUtils.getFileInfo(fullPath));
            }

            jsonObject.put("created", getJsonString(json, "created", ""));
            jsonObject.put("updated", getJsonString(json, "updated", ""));
            jsonObject.put("path", getJsonString(json, "path", ""));
            jsonObject.put("alias", getJsonString(json, "alias", ""));
            jsonObject.put("source", getJsonString(json, "source", ""));
            jsonObject.put("name", getJsonString(json, "name", ""));
            jsonObject.put("size", getJsonString(json, "size", ""));
            // "fullpath" repeats "source".
            jsonObject.put("fullpath", getJsonString(json, "source", ""));
            // EXIF orientation in degrees; it stays 0 for anything other than the supported image
            // names.
            jsonObject.put("orientation", exWNResizeImageUtilGetExifOrientation(fullPath));
            jsonObject.put("duration", "0");
            // BitmapFactory 이용하여 width, height 구하기

            String size = getBitmapOfWidthHeight(fullPath);
            JSONObject obj = new JSONObject(size);

            jsonObject.put("pixelWidth", getJsonString(obj, "width", "0"));
            jsonObject.put("pixelHeight", getJsonString(obj, "height", "0"));

            // A file Uri always has the file scheme, so the MIME type is worked out from the
            // extension.
            Uri uri = Uri.fromFile(new File(fullPath));
            String mimeType = getMimeType(uri);
            String type = "";
            String format = "";
            if (mimeType != null) {

                try {

                    String[] values = mimeType.split("/");
                    // The format is the MIME subtype, so "image/jpeg" gives "jpeg".
                    format = values[values.length-1];
                } catch (Exception e) {

                    Logger.e("unknown mimetype");
                }

                // Only image and video types are named; audio and unknown files get an empty type.
                if (mimeType.contains("image/")) {

                    type = "PHOTO";
                } else if (mimeType.contains("video/")) {

                    type = "VIDEO";

                    try {
                        // Video dimensions, duration and rotation replace the image-based values.
                        // Any failure here is ignored, and the earlier values remain.
                        json= new JSONObject(getVideoInfo(fullPath));
                        jsonObject.put("duration", getJsonString(json, "duration", "0"));
                        jsonObject.put("pixelHeight", getJsonString(json, "height", "0"));
                        jsonObject.put("pixelWidth", getJsonString(json, "width", "0"));
                        jsonObject.put("orientation", getJsonString(json, "rotation", "0"));
                    } catch (JSONException e) {
                    } catch (Exception e) {
                    }
                }
            }
            jsonObject.put("type", type);
            jsonObject.put("format", format);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    private String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {

            ContentResolver cr = callerObject.getApplicationContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {

            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // "heic" is answered directly. Other extensions are lowercased and looked up in
            // MimeTypeMap, which returns null for an unknown or empty extension.
            if (!fileExtension.equals("heic")) {

                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            } else {

                mimeType = "image/heic";
            }
        }
        return mimeType;
    }


    /**
     * Get Video Info
     *
     * @param filepath
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    private String getVideoInfo(String filepath) throws IOException {

        // MediaMetadataRetriever : 동영상 메타데이터 가져오기 API
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        // Throws for a path it cannot open, and the caller catches that.
        mmr.setDataSource(filepath);
        JSONObject jsonObject = new JSONObject();

        try {
            // 동영상 재생시간(1/1000초 단위)
            jsonObject.put("duration", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // extractMetadata returns null for absent keys. JSONObject.put with a null value
            // removes the mapping, so the caller's defaults of "0" apply. Duration is in
            // milliseconds.
            jsonObject.put("height", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            jsonObject.put("width", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            jsonObject.put("rotation", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));


        } catch (JSONException e) {

            e.printStackTrace();
        } finally {

            // The retriever is released even when building the JSON fails.
            mmr.release();
            mmr=null;
        }

        return jsonObject.toString();
    }


    /**
     * Starts the crop screen, passing the raw request under "req-json-object" with request code
     * 61468; the result comes back to the calling activity under that request code. The return
     * value only reports whether the screen could be started.
     */
    public String wn2MediaCrop(String _params) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", "PROCESSING");

            Intent intent = new Intent(callerObject, CropImageActivity.class);
            intent.putExtra("req-json-object", _params);
            callerObject.startActivityForResult(intent, 61468);

        } catch (Exception e) {

            e.printStackTrace();
            try {
                jsonObject.put("status", "FAIL");
                jsonObject.put("error", "포멧 오류");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

}
