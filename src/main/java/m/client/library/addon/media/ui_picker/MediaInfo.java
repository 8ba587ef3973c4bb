/*
 * Built from a cursor row, a JSON array or a Parcel. Identity is the uri alone, so items with the
 * same uri but different mimeType or duration are equal and hash alike. The capture placeholder
 * has a null uri, which isCapture tests. The Parcel constructor must read uri, mimeType and
 * duration in the same order writeToParcel writes them.
 */
package m.client.library.addon.media.ui_picker;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One media store item. Lists of it travel in intents, so it is Parcelable. Two items are equal
 * when their uris are equal, which the selection lists rely on.
 */
public class MediaInfo implements Parcelable {
    private static final String TAG = MediaInfo.class.getSimpleName();

    /**
     * The capture placeholder row of the media grid carries this id. It has no uri.
     */
    private static final long ID_CAPTURE = -1;

    public final Uri uri;
    public final String mimeType;
    public final long duration;    // milliseconds

    public MediaInfo(Uri uri, String mimeType, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    /**
     * Reads the cursor's current row by column name (_id, mime_type, duration). The item's uri
     * is built from its id in the collection of its media type.
     */
    public static MediaInfo valueOf(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        // getColumnIndex gives -1 when the projection lacks duration, as AlbumListAdapter's does,
        // and duration is then 0.
        int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
        long duration = durationIndex != -1 ? cursor.getLong(durationIndex) : 0;

        if (id == ID_CAPTURE) {
            return new MediaInfo(null, mimeType, duration);
        }

        Uri collection;
        // The collection follows the mime prefix: id 42 with image/jpeg gives the Images
        // collection uri with /42 appended; other types fall back to the Files collection.
        if (mimeType != null && mimeType.startsWith("image/")) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Files.getContentUri("external");
        }
        return new MediaInfo(ContentUris.withAppendedId(collection, id), mimeType, duration);
    }

    /**
     * Turns a JSON array of {"uri", "mimeType", "duration"} objects into a list. An empty string
     * gives an empty list.
     */
    public static List<MediaInfo> valueOf(String mediaInfoListJsonString) {
        List<MediaInfo> mediaInfoList = new ArrayList<>();
        // isEmpty is also true for null, which gives an empty list.
        if (TextUtils.isEmpty(mediaInfoListJsonString)) {
            return mediaInfoList;
        }
        try {
            JSONArray jsonArray = new JSONArray(mediaInfoListJsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // uri is required and getString throws without it; a missing mimeType becomes ""
                // and a missing duration 0.
                mediaInfoList.add(new MediaInfo(Uri.parse(item.getString("uri")), item.optString("mimeType"), item.optLong("duration")));
            }
        } catch (JSONException e) {
            // After a parse error the list keeps the items read before it.
            Log.e(TAG, "JSONException : " + e.getMessage());
        }
        return mediaInfoList;
    }

    public boolean isCapture() {
        return uri == null;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public Uri getContentUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaInfo)) {
            return false;
        }
        Uri other = ((MediaInfo) o).uri;
        // Two captures, both with null uri, count as equal.
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public String toString() {
        return "MediaInfo{uri=" + uri + ", mimeType=" + mimeType + ", duration=" + duration + "}";
    }

    protected MediaInfo(Parcel in) {
        // Uri.writeToParcel accepts null, and Uri.CREATOR reads it back, so capture items also
        // survive the trip.
        uri = Uri.CREATOR.createFromParcel(in);
        mimeType = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Uri.writeToParcel(dest, uri);
        dest.writeString(mimeType);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
