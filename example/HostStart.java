/*
 * Runs WNInterfaceMedia under Robolectric the way a host page would drive it, and prints what each
 * call causes. It fills the shared pictures folder from the folder named by the media property,
 * registers MediaStoreProvider under the "media" authority, and builds a HostActivity to own the
 * interface. Each non-blank line of the calls file becomes one reflective call. After each call
 * the main looper is drained, then loaded URLs, controller moves and activities started for result
 * are printed and cleared, so each block of output belongs to one call.
 */
package m.client.library.addon.media;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import device.MediaStoreProvider;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.control.Controller;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: plays the host framework's part. Copies the files of -Dmedia into the
 * shared media folder, registers the media store stand-in, creates WNInterfaceMedia on a host
 * activity and calls, for each line of -Dcalls (a JSON array: method name, then its string
 * arguments), that public method by name as the page's script bridge does.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void run() throws Exception {
        // As on a device, the public folders lie in external storage, where the media store looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Because of the line above, this resolves to Pictures inside external storage; mkdirs
        // gives the copy loop a target on a fresh filesystem.
        File mediaFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mediaFolder.mkdirs();
        // listFiles gives null when the media property does not name a folder, and the loop then
        // throws. REPLACE_EXISTING lets a rerun copy over files that are already there.
        for (File file : new File(System.getProperty("media")).listFiles()) {
            Files.copy(file.toPath(), new File(mediaFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The provider is registered before the interface exists, so any media store query it
        // makes is answered.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        // setup() takes the activity through create, start and resume, so fields filled during
        // creation, such as webView, exist before the interface gets them.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        WNInterfaceMedia media = new WNInterfaceMedia(host, host.webView);
        // The list is fetched once, then read and cleared after every call.
        List<Controller.Move> moves = CommonLibHandler.getInstance().getController().getMoves();
        ShadowActivity shadowHost = shadowOf(host);

        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONArray call = new JSONArray(line);
            // Element 0 is the method name and the rest are arguments, read with getString, so
            // numbers arrive as text; ["name", "a", "b"] gives two arguments.
            Object[] args = new Object[call.length() - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = call.getString(i + 1);
            }
            System.out.println("> " + line);
            System.out.println("  returned: " + findMethod(call.getString(0), args.length).invoke(media, args));
            // Idling runs the tasks the call posted to the main thread, so their loads, moves and
            // started activities show up before printing.
            shadowOf(Looper.getMainLooper()).idle();

            for (String url : host.loadedUrls) {
                System.out.println("  loaded: " + url);
            }
            host.loadedUrls.clear();
            for (Controller.Move move : moves) {
                System.out.println("  host screen " + move.screen + " params " + move.params + " host parameters " + host.getParameters());
            }
            moves.clear();
            ShadowActivity.IntentForResult started;
            // The loop drains every activity started for result since the last call, not just one.
            while ((started = shadowHost.getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                System.out.println("  started: " + intent.getComponent().getClassName() + " for result " + started.requestCode
                        + " extras " + (intent.getExtras() == null ? "{}" : intent.getExtras()));
            }
        }
    }

    /**
     * Returns the first public method, declared or inherited, whose name and parameter count
     * match; parameter types are not compared, and among same-count overloads the first one
     * getMethods lists wins.
     */
    private static Method findMethod(String name, int argCount) throws NoSuchMethodException {
        for (Method method : WNInterfaceMedia.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + argCount + " arguments");
    }
}
