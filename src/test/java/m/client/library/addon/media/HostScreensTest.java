package m.client.library.addon.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.utils.CommonLibUtil;

/**
 * Jobs 6-14: the host screen each call moves to and the parameters handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

    private HostActivity host;
    private WNInterfaceMedia media;
    private List<Controller.Move> moves;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        media = new WNInterfaceMedia(host, host.webView);
        // The controller comes from the CommonLibHandler singleton and outlives each test's
        // activity, so its move list is cleared before anything runs.
        moves = CommonLibHandler.getInstance().getController().getMoves();
        moves.clear();
    }

    /** The last move, which must go to the given screen. */
    private Controller.Move lastMove(int screen) {
        // Only the newest move is checked; when no move was made, get(-1) throws and the test
        // fails at this point.
        Controller.Move move = moves.get(moves.size() - 1);
        assertEquals(screen, move.screen);
        return move;
    }

    private String param(String key) {
        // Reads the host activity's own parameters, which are separate from move.params; the
        // interface writes callbacks, URIs and storage targets here.
        return host.getParameters().getParam(key);
    }

    private static String status(String result) throws Exception {
        // The synchronous result of a wn2 call is a JSON object whose status is PROCESSING when
        // the request is accepted and FAIL when it is refused.
        return new JSONObject(result).getString("status");
    }

    private static String camera(String path, String name, String type, String overwrite, String saveAlbum) {
        // Builds a wn2MediaCamera request with direction, allowEdit and callback fixed, so tests
        // vary only path, name, media type, overwrite and saveAlbum.
        return "{\"path\":\"" + path + "\",\"filename\":\"" + name + "\",\"mediaType\":\"" + type
                + "\",\"direction\":\"FRONT\",\"overwrite\":\"" + overwrite + "\",\"allowEdit\":\"Y\",\"saveAlbum\":\""
                + saveAlbum + "\",\"callback\":\"onShot\"}";
    }

    private static String record(String path) {
        // Builds a wn2MediaRecord request in which only the path varies; the name is talk,
        // overwrite is N and the callback is onRec.
        return "{\"path\":\"" + path + "\",\"filename\":\"talk\",\"overwrite\":\"N\",\"callback\":\"onRec\"}";
    }

    @Test
    public void playVideo_nativeToPlayerWithFileUrl_webToBrowser() throws Exception {
        media.wnShowVideo("doc://clip.mp4", "NATIVE");
        Controller.Move move = lastMove(61451);
        assertEquals("file://" + host.getFilesDir() + "/clip.mp4", move.params.getParam("url"));
        assertEquals("ORIGIN", move.params.getParam("mode"));

        // wn2ShowVideo forwards its mode argument as given and passes a full http url through
        // unchanged.
        media.wn2ShowVideo("http://h/v.mp4", "LOCK", "NATIVE");
        assertEquals("http://h/v.mp4", lastMove(61451).params.getParam("url"));
        assertEquals("LOCK", lastMove(61451).params.getParam("mode"));

        assertEquals("PROCESSING", status(media.wn2MediaPlay("{\"path\":\"ext://v.mp4\",\"playType\":\"NATIVE\"}")));
        assertEquals("file://" + host.getExternalFilesDir(null) + "/v.mp4", lastMove(61451).params.getParam("url"));

        // The YOUTUBE play type goes to 61452, the same screen that receives web audio and
        // internal browser calls.
        media.wn2ShowVideo("https://youtu.be/x", "YOUTUBE");
        assertEquals("https://youtu.be/x", lastMove(61452).params.getParam("url"));
    }

    @Test
    public void playAudio_nativeToPlayer_webToBrowser() throws Exception {
        media.wnPlayAudio("/sdcard/a.mp3", "NATIVE");
        assertEquals("file:///sdcard/a.mp3", lastMove(61464).params.getParam("url"));

        // The request names no media type, yet the .mp3 path leads to the same screen as
        // wnPlayAudio rather than the video screen.
        media.wn2MediaPlay("{\"path\":\"doc://audio/a.mp3\",\"playType\":\"NATIVE\"}");
        assertEquals("file://" + host.getFilesDir() + "/audio/a.mp3", lastMove(61464).params.getParam("url"));

        media.wn2PlayAudio("http://h/a.mp3", "WEB");
        assertEquals("http://h/a.mp3", lastMove(61452).params.getParam("url"));
    }

    @Test
    public void internalBrowser_addsHttp() {
        media.wnInternalWebBrowserCall("m.example.com/page", "UTF-8");
        Controller.Move move = lastMove(61452);
        assertEquals("http://m.example.com/page", move.params.getParam("url"));
        assertEquals("SLIDE_LEFT", move.animation);
    }

    @Test
    public void internalBrowser_encodesQueryValues() {
        // Only query values are encoded with the given charset. The space becomes +, and the
        // non-ASCII value becomes its percent-encoded UTF-8 bytes. Because the first = splits key
        // from value, the later = becomes %3D. The path and the & separators stay as they are.
        media.wnInternalWebBrowserCall("https://h/p?q=a b&k=가&e=x=y", "UTF-8");
        assertEquals("https://h/p?q=a+b&k=%EA%B0%80&e=x%3Dy", lastMove(61452).params.getParam("url"));
    }

    @Test
    public void takePhoto_numberedNameAndStorage() throws Exception {
        String photos = CommonLibHandler.getInstance().g_strPhotoForNative;
        // Occupying pic_1.jpg forces the next free number, so the expected file is pic_2.jpg
        // directly under g_strPhotoForNative; the path / adds no subfolder.
        assertTrue(new File(photos, "pic_1.jpg").createNewFile());
        media.wnTakePhoto("/", "onPhoto", "pic");
        lastMove(61448);
        assertEquals("onPhoto", param("TakePhoto_Callback"));
        assertEquals(photos + "pic_2.jpg", param("TakePhoto_URI"));
        assertEquals("EXTERNAL", param("TARGET_STORAGE"));

        // The fourth argument YES switches the target to internal storage.
        media.wn2TakePhoto("/", "onPhoto", "pic", "YES");
        assertEquals("INTERNAL", param("TARGET_STORAGE"));
    }

    @Test
    public void takeMovie_uriMamAndStorage() {
        // With no files present, numbering starts at 1, so mov becomes mov_1.mp4, and IS_MAM
        // defaults to N.
        media.wnTakeMovie("/", "onMovie", "mov");
        lastMove(61449);
        assertEquals("onMovie", param("TakeMovie_Callback"));
        assertEquals(CommonLibHandler.getInstance().g_strVideoForNative + "mov_1.mp4", param("TakeMovie_URI"));
        assertEquals("N", param("IS_MAM"));
        assertEquals("EXTERNAL", param("TARGET_STORAGE"));

        // The fifth argument Y sets IS_MAM, and the fourth, YES, selects internal storage.
        media.wn2TakeMovie("/", "onMovie", "mov", "YES", "Y");
        assertEquals("Y", param("IS_MAM"));
        assertEquals("INTERNAL", param("TARGET_STORAGE"));
    }

    @Test
    public void mediaCamera_photoToAlbumWithSuffix_movieToVideoFolder() throws Exception {
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        album.mkdirs();
        assertTrue(new File(album, "shot.jpg").createNewFile());
        assertEquals("PROCESSING", status(media.wn2MediaCamera(camera("media://", "shot", "PHOTO", "Y", "N"))));
        lastMove(61448);
        String uri = album + "/shot_0.jpg";
        assertEquals(uri, param("TakePhoto_URI"));
        // The URI and callback are also stored as CommonLibUtil variables, not only as host
        // parameters.
        assertEquals(uri, CommonLibUtil.getVariable("TakePhoto_URI"));
        assertEquals("onShot", CommonLibUtil.getVariable("TakePhoto_Callback"));
        assertEquals("FRONT", param("TakePhoto_Direction"));
        assertEquals("Y", param("TakePhoto_EDIT"));
        assertEquals("EXTERNAL", param("TARGET_STORAGE"));

        // A plain path is taken relative to g_strVideoForNative, so /clips/ with clip gives
        // clips/clip_1.mp4, and this request targets INTERNAL storage.
        media.wn2MediaCamera(camera("/clips/", "clip", "VIDEO", "N", "N"));
        lastMove(61449);
        assertEquals(CommonLibHandler.getInstance().g_strVideoForNative + "clips/clip_1.mp4", param("TakeMovie_URI"));
        assertEquals("FRONT", param("TakeMovie_Direction"));
        assertEquals("INTERNAL", param("TARGET_STORAGE"));
    }

    @Test
    public void appendSuffixName_freeNameKept_existingNumberIncremented() throws Exception {
        String dir = host.getFilesDir() + "/";
        // A name that does not exist is returned unchanged.
        assertEquals(dir + "a.jpg", WNInterfaceMedia.appendSuffixName(dir + "a.jpg", 0));
        assertTrue(new File(dir + "a.jpg").createNewFile());
        assertTrue(new File(dir + "a_0.jpg").createNewFile());
        // With a.jpg and a_0.jpg both taken, counting from 0 moves on to a_1.jpg.
        assertEquals(dir + "a_1.jpg", WNInterfaceMedia.appendSuffixName(dir + "a.jpg", 0));
        assertTrue(new File(dir + "b_3.jpg").createNewFile());
        // A name that already ends in _3 is treated as numbered and becomes b_4.jpg, not
        // b_3_0.jpg.
        assertEquals(dir + "b_4.jpg", WNInterfaceMedia.appendSuffixName(dir + "b_3.jpg", 0));
    }

    @Test
    public void takeVoice_nameDefaultsToSample1() {
        // An empty file name falls back to sample_1, and the path is sent as the move's Name
        // parameter.
        media.wnTakeVoice("/memo", "", "onVoice");
        Controller.Move move = lastMove(61450);
        assertEquals("/memo", move.params.getParam("Name"));
        assertEquals("sample_1", move.params.getParam("FileName"));
        assertEquals("onVoice", param("TakeVoice_Callback"));
        assertEquals("EXTERNAL", param("TARGET_STORAGE"));

        // privacy YES in the wn2 request selects internal storage.
        media.wn2MediaTakeVoice("{\"path\":\"/memo\",\"filename\":\"talk\",\"callback\":\"onVoice\",\"privacy\":\"YES\"}");
        assertEquals("talk", lastMove(61450).params.getParam("FileName"));
        assertEquals("INTERNAL", param("TARGET_STORAGE"));
    }

    @Test
    public void mediaRecord_pathFileNameOverwrite() throws Exception {
        assertEquals("PROCESSING", status(media.wn2MediaRecord(record("doc://voice/"))));
        Controller.Move move = lastMove(61450);
        assertEquals("/voice/", move.params.getParam("path"));
        assertEquals("talk", move.params.getParam("FileName"));
        assertEquals("N", move.params.getParam("overwrite"));
        assertEquals("onRec", param("TakeVoice_Callback"));
    }

    @Test
    public void cameraAndRecord_refuseAssetAndResPaths() throws Exception {
        for (String path : new String[]{"asset://www/img", "file:///android_asset/www", "/res/raw"}) {
            assertEquals(path, "FAIL", status(media.wn2MediaCamera(camera(path, "shot", "PHOTO", "Y", "N"))));
            assertEquals(path, "FAIL", status(media.wn2MediaRecord(record(path))));
        }
        assertEquals("FAIL", status(media.wn2MediaRecord(record("ext://voice"))));
        assertEquals("FAIL", status(media.wn2MediaRecord(record("media://voice"))));
        // Refused requests return FAIL synchronously without recording any move.
        assertTrue(moves.isEmpty());
    }

    @Test
    public void galleries_screenByChoiceAndMediaType() {
        // Single-choice video and audio galleries open different screens; the video callback is
        // stored under GetMovie_Callback.
        media.wnGetCommonMediaFiles("SINGLE_CHOICE", "VIDEO", "onPick");
        lastMove(61445);
        assertEquals("onPick", param("GetMovie_Callback"));
        media.wnGetCommonMediaFiles("SINGLE_CHOICE", "AUDIO", "onPick");
        lastMove(61454);

        String picker = "{\"path\":\"/trip\",\"mode\":\"MULTI\",\"mediaType\":\"VIDEO\",\"callback\":\"onPick\","
                + "\"maxCount\":5,\"zoom\":\"Y\",\"column\":\"4\",\"detail\":\"Y\"}";
        // mode and mediaType are lowercased and joined into multi_video. column, zoom and detail
        // are renamed to columns, zoomMode and detailMode, maxCount is stored as text, and the
        // whole request string is kept under object.
        media.wn2MediaPicker(picker);
        lastMove(61446);
        assertEquals("multi_video", param("mediaType"));
        assertEquals("/trip", param("path"));
        assertEquals("4", param("columns"));
        assertEquals("Y", param("zoomMode"));
        assertEquals("Y", param("detailMode"));
        assertEquals("5", param("maxCount"));
        assertEquals(picker, param("object"));
        assertEquals("onPick", param("PhotoList_Callback"));

        // without zoom/column/detail the picker takes the old screens
        media.wn2MediaPicker("{\"path\":\"/\",\"mode\":\"MULTI\",\"mediaType\":\"ALL\",\"callback\":\"onAll\",\"maxCount\":3}");
        lastMove(61469);
        assertEquals("3", param("maxCount"));
        assertEquals("onAll", param("PhotoList_Callback"));

        // wn2GetCommonMediaFiles takes positional arguments and stores its callback under
        // GetMedia_Callback.
        media.wn2GetCommonMediaFiles("/", "SINGLE", "ALL", "3", "N", "N", "onMedia");
        lastMove(61466);
        assertEquals("onMedia", param("GetMedia_Callback"));

        // The _old variant maps SINGLE and PHOTO to single_image.
        media.wn2GetCommonMediaFiles_old("SINGLE", "PHOTO", "onPhoto");
        lastMove(61444);
        assertEquals("single_image", param("mediaType"));
        assertEquals("onPhoto", param("GetPhoto_Callback"));
    }
}
