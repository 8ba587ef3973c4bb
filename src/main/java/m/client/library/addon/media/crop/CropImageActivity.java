/*
 * Loads one image, lets the user frame it in CropView and saves the framed region to a path chosen
 * by destinationPath. Every outcome except cancel goes through finishWithResult, so the caller
 * gets RESULT_OK whether the status is SUCCESS or FAIL and must read "jsonValue" to tell them
 * apart. Crop coordinates come from the bitmap held in mBitmap, which is why EXIF rotation is
 * applied before the view ever sees it.
 */
package m.client.library.addon.media.crop;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import m.client.android.library.core.utils.IOUtils;
import m.client.android.library.core.utils.Utils;
import m.client.library.addon.media.WNInterfaceMedia;

/**
 * Crop screen started by WNInterfaceMedia.wn2MediaCrop. The page's JSON comes under
 * "req-json-object" (source, destination, overwrite, callback). Done writes the frame's region
 * of the source at its own resolution and returns "callback" and "jsonValue" with RESULT_OK.
 * Cancel (button or back) returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    private String mSourcePath;
    private String mDestination;
    private String mOverwrite;
    private String mCallback;

    // the source at full resolution, EXIF rotation applied
    private Bitmap mBitmap;

    private CropView crop_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or malformed extra throws here and ends in the catch below, which clears
            // the bitmap and so reports failure.
            JSONObject paramJson = new JSONObject(getIntent().getStringExtra("req-json-object"));
            mCallback = paramJson.optString("callback", "");
            mDestination = paramJson.optString("destination", "");
            mOverwrite = paramJson.optString("overwrite", "false");

            mSourcePath = IOUtils.getRealPath(this, paramJson.optString("source", ""));
            InputStream in = new FileInputStream(mSourcePath);
            BitmapFactory.Options o = new BitmapFactory.Options();
            mBitmap = BitmapFactory.decodeStream(in, null, o);
            in.close();
            // no mime type: not an image
            if (o.outMimeType == null) mBitmap = null;
            if (mBitmap != null) {
                // Rotating now makes the bitmap match what the user sees, so the frame's
                // coordinates can later be cut straight out of it.
                int degree = Utils.getImageExifOrientation(mSourcePath);
                if (degree != 0) mBitmap = rotate(mBitmap, degree);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBitmap = null;
        }

        // The failure path finishes before setContentView, so no view exists and crop_view stays
        // null.
        if (mBitmap == null) {
            finishWithFail("파일을 찾을 수 없습니다.");
            return;
        }

        Resources res = getResources();
        // Layout and ids are looked up by name in the running app's package, so those resources
        // must exist there under exactly these names.
        setContentView(res.getIdentifier("activity_crop_image", "layout", getPackageName()));

        crop_view = findViewById(res.getIdentifier("crop_view", "id", getPackageName()));
        crop_view.setImageBitmap(mBitmap);

        Button btn_done = findViewById(res.getIdentifier("btn_crop_done", "id", getPackageName()));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCrop();
            }
        });

        Button btn_cancel = findViewById(res.getIdentifier("btn_crop_cancel", "id", getPackageName()));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is set, so a cancel returns neither callback nor jsonValue.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // Rotation is about the centre; createBitmap sizes the result to the rotated bounds, so a
        // 90 or 270 degree turn swaps width and height.
        matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same instance, which must not be recycled.
        if (converted != bitmap) bitmap.recycle();
        return converted;
    }

    // without a destination: <name>_crop<ext> beside the source
    private String destinationPath() {
        String path;
        if (mDestination.isEmpty()) {
            File src = new File(mSourcePath);
            String name = src.getName();
            int dot = name.lastIndexOf(".");
            // dot > 0 keeps a name that starts with a dot whole: "photo.png" gives photo_crop.png,
            // "IMG" and ".pic" give IMG_crop.jpg and .pic_crop.jpg.
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : ".jpg";
            path = new File(src.getParentFile(), base + "_crop" + ext).getAbsolutePath();
        } else {
            path = IOUtils.getRealPath(this, mDestination);
        }

        // parseBoolean accepts only "true", in any case; any other value keeps an existing file
        // and picks another name through appendSuffixName.
        if (new File(path).exists() && !Boolean.parseBoolean(mOverwrite)) {
            path = WNInterfaceMedia.appendSuffixName(path, 0);
        }
        return path;
    }

    private void doCrop() {
        try {
            String path = destinationPath();
            File file = new File(path);
            file.getParentFile().mkdirs();

            Rect r = crop_view.getCropRect();
            // getCropRect has already clipped the rectangle to the bitmap, so these bounds stay in
            // range for createBitmap.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());

            FileOutputStream out = new FileOutputStream(file);
            // Only a .png name gets PNG bytes; every other extension, ".jpeg" or ".webp" included,
            // gets JPEG at quality 100.
            if (path.toLowerCase().endsWith(".png")) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "SUCCESS");
            jsonObject.put("path", IOUtils.getRelativePathFromFullpath(path));
            jsonObject.put("alias", IOUtils.getSchemeFromFullpath(path));
            // source and fullpath both carry the absolute path written; path and alias are derived
            // from it by IOUtils.
            jsonObject.put("source", path);
            jsonObject.put("fullpath", path);
            finishWithResult(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while choosing the path, cropping or writing ends here as a FAIL result
            // instead of a crash.
            finishWithFail("이미지를 저장중 오류가 발생하였습니다.");
        }
    }

    private void finishWithFail(String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "FAIL");
            jsonObject.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishWithResult(jsonObject);
    }

    private void finishWithResult(JSONObject jsonObject) {
        Intent intent = new Intent();
        // mCallback is echoed back unchanged with the result, so the caller can pair jsonValue
        // with the request that asked for it.
        intent.putExtra("callback", mCallback);
        intent.putExtra("jsonValue", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
