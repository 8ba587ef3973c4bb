/*
 * Immutable row of the album list; nameIndex tells the two kinds apart, a nonnegative index
 * meaning a localized name read from album_type when displayed and -1 meaning the stored bucket
 * name. Because the fields are final, AlbumListAdapter builds a new instance each time a folder's
 * count grows.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

/**
 * One entry of the album list: a fixed album (all media, Image, Video), named by the string array
 * album_type, or a media store folder (bucket).
 */
public class Album {
    /**
     * Ids of the fixed albums. The media adapters query the "Video" album by this id.
     */
    public static final String ID_ALL = "All";
    public static final String ID_IMAGE = "Image";
    public static final String ID_VIDEO = "Video";

    private final String id;
    private final int nameIndex;        // index in album_type, or -1 for a bucket
    private final String displayName;   // bucket name, null for a fixed album
    private final Uri coverUri;
    private final int count;

    /**
     * A fixed album whose name is item nameIndex of the string array album_type.
     */
    Album(String id, int nameIndex, Uri coverUri, int count) {
        // displayName stays null; getDisplayName reads album_type instead.
        this(id, nameIndex, null, coverUri, count);
    }

    /**
     * A media store folder.
     */
    Album(String bucketId, String bucketName, Uri coverUri, int count) {
        this(bucketId, -1, bucketName, coverUri, count);
    }

    private Album(String id, int nameIndex, String displayName, Uri coverUri, int count) {
        this.id = id;
        this.nameIndex = nameIndex;
        this.displayName = displayName;
        this.coverUri = coverUri;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public boolean isAll() {
        return ID_ALL.equals(id);
    }

    /**
     * For the Image and Video albums this is the collection the media adapters query.
     */
    public Uri getCoverUri() {
        return coverUri;
    }

    public String getDisplayName(Context context, Resources res) {
        // A bucket returns its stored name without touching resources.
        if (nameIndex < 0) {
            return displayName;
        }
        int albumType = res.getIdentifier("album_type", "array", context.getPackageName());
        // nameIndex must lie inside album_type; AlbumListAdapter passes 0, 1 and 2.
        return res.getStringArray(albumType)[nameIndex];
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "Album{id=" + id + ", name=" + (nameIndex < 0 ? displayName : "album_type[" + nameIndex + "]") + ", count=" + count + "}";
    }
}
