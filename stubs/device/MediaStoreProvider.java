/*
 * Stand-in for the device's media store (the system media provider, authority "media"), which
 * Robolectric doesn't have. It keeps one SQLite table of the image, video and audio files found
 * under Environment.getExternalStorageDirectory() and answers content://media/<volume>/file,
 * .../images/media, .../video/media, .../audio/media and their items, plus the "scan_file" call
 * that MediaScannerConnection sends. Tests and the README's start register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") after placing their files.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, "
            + "media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, "
            + "datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, "
            + "orientation INTEGER, duration INTEGER, width INTEGER, height INTEGER)";

    private static final String SCAN_FILE = "scan_file";

    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    // Match codes: a collection's code is its media type (0 = all files); an item adds ITEM.
    private static final int ITEM = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The volume segment matches any name and every volume shares the one table, so an
        // internal-volume uri lists the same rows as an external one. On a device, internal and
        // external volumes are indexed apart.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", 0);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", ITEM);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", TYPE_IMAGE);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", ITEM + TYPE_IMAGE);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", TYPE_AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", ITEM + TYPE_AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", TYPE_VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", ITEM + TYPE_VIDEO);
    }

    // Files of other extensions are not indexed.
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("amr", "audio/amr");
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory, one per provider.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        indexFolder(Environment.getExternalStorageDirectory());
        return true;
    }

    private void indexFolder(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                indexFolder(child);
            } else {
                scanFile(child);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, queryArgs, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs,
                        CancellationSignal cancellationSignal) {
        if (queryArgs == null) {
            queryArgs = Bundle.EMPTY;
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), args);
        String sql = SQLiteQueryBuilder.buildQueryString(false, TABLE, projection, where, null, null,
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), null);

        // Limit and offset go in as arguments; an offset alone needs "LIMIT -1" before it.
        boolean hasLimit = queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT);
        boolean hasOffset = queryArgs.containsKey(ContentResolver.QUERY_ARG_OFFSET);
        if (hasLimit || hasOffset) {
            sql += " LIMIT ?";
            args.add(String.valueOf(hasLimit ? queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT) : -1));
        }
        if (hasOffset) {
            sql += " OFFSET ?";
            args.add(String.valueOf(queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET)));
        }
        return mHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]),
                cancellationSignal);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mHelper.getWritableDatabase().delete(TABLE, where, args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = match(uri) % ITEM;
        if (type != 0) {
            // A row added to a collection is of that collection's type.
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Integer rowType = row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE);
        return itemUri(id, rowType == null ? 0 : rowType);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas the device's media store changes the matching rows and
        // returns their count.
        throw new UnsupportedOperationException("update is not offered by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        if (match(uri) < ITEM) {
            return null;
        }
        return readColumn(uri, MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = match(uri) < ITEM ? null : readColumn(uri, MediaStore.MediaColumns.DATA);
        if (path == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaScannerConnection.scanFile(path, type) ends here (MediaStore.scanFile): the file is
     * indexed and its item uri comes back under Intent.EXTRA_STREAM (none when it is no media).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE.equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        Uri uri = scanFile(new File(arg));
        if (uri != null) {
            out.putParcelable(Intent.EXTRA_STREAM, uri);
        }
        return out;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    /**
     * Joins the caller's selection with the narrowing of the uri (media type, item id). The
     * caller's arguments come first, then ours, in the order of the "?" they belong to.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        int code = match(uri);
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (code % ITEM != 0) {
            parts.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(code % ITEM));
        }
        if (code >= ITEM) {
            parts.add(MediaStore.MediaColumns._ID + "=?");
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    /** One column of the item a uri names, or null when there is no such row. */
    private String readColumn(Uri uri, String column) {
        try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static Uri itemUri(long id, int mediaType) {
        switch (mediaType) {
            case TYPE_IMAGE:
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            case TYPE_VIDEO:
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            case TYPE_AUDIO:
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            default:
                return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        }
    }

    /**
     * Indexes one file: a new row, or the row already holding its path refreshed. Returns the
     * item uri, or null when the file is missing or of no media type. Scans may come from a
     * background thread (MediaScannerConnection), so they run one at a time.
     */
    private synchronized Uri scanFile(File file) {
        ContentValues values = describe(file);
        if (values == null) {
            return null;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String[] pathArg = {file.getAbsolutePath()};
        long id;
        try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", pathArg, null, null, null)) {
            id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
        if (id < 0) {
            id = db.insert(TABLE, null, values);
        } else {
            db.update(TABLE, values, MediaStore.MediaColumns._ID + "=?",
                    new String[]{String.valueOf(id)});
        }
        return itemUri(id, values.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE));
    }

    /** The row of a media file as the device's scanner would fill it, or null for other files. */
    private static ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null || !file.isFile()) {
            return null;
        }
        int mediaType = mimeType.startsWith("image/") ? TYPE_IMAGE
                : mimeType.startsWith("video/") ? TYPE_VIDEO : TYPE_AUDIO;
        String path = file.getAbsolutePath();
        File parent = file.getAbsoluteFile().getParentFile();
        long modified = file.lastModified();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Times come from the file, so the order of the rows follows the files' times.
        values.put(MediaStore.MediaColumns.DATE_ADDED, modified / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, modified);
        values.put(MediaStore.MediaColumns.BUCKET_ID,
                String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        int orientation = 0;
        int width = 0;
        int height = 0;
        long duration = 0;
        if (mediaType == TYPE_IMAGE) {
            orientation = readOrientation(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        } else {
            duration = readDuration(path);
        }
        values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        return values;
    }

    /** Exif orientation in degrees (0 when the image has none). */
    private static int readOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Duration in ms as the retriever reads it, 0 when it gives none. */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // setDataSource refuses files it cannot read.
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
