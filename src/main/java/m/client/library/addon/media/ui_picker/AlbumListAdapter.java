/*
 * One query over the external Files collection, newest first, yields every count and every folder
 * album in a single pass. queryAlbumList rebuilds mAlbumList from scratch each time, and update()
 * reruns it and refreshes every row. mSelectedPosition is an index into mAlbumList, set by row
 * clicks and read by getSelectedAlbum and by binding to mark the chosen row. The shown media type
 * from MediaPickerOption decides which fixed rows appear and which items are counted toward "All"
 * and the folders.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Album list: first the fixed albums named by the string array album_type (all media, then Image
 * and Video unless the shown media type leaves that kind out), then one per media store folder holding images or videos of the shown media type, each
 * with its item count.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {
    private static final String TAG = AlbumListAdapter.class.getSimpleName();
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};

    private final Context mContext;
    private final Resources resources;
    private final ArrayList<Album> mAlbumList = new ArrayList<>();
    /**
     * 0 selects the "All" album, which queryAlbumList always places first.
     */
    private int mSelectedPosition = 0;
    private OnItemClickListener mOnItemClickListener;

    public AlbumListAdapter(Context context, Resources res) {
        mContext = context;
        resources = res;
        queryAlbumList();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public Album getAlbum(int position) {
        return mAlbumList.get(position);
    }

    public Album getSelectedAlbum() {
        return mAlbumList.get(mSelectedPosition);
    }

    /**
     * Reads the albums and their counts again, for example after a capture added a file.
     */
    public void update() {
        queryAlbumList();
        notifyDataSetChanged();
    }

    public void release() {
        mAlbumList.clear();
    }

    private void queryAlbumList() {
        MediaPickerOption.ShowMediaType showMediaType = MediaPickerOption.getInstance().getShowMediaType();
        int allCount = 0;
        int imageCount = 0;
        int videoCount = 0;
        LinkedHashMap<String, Album> bucketAlbums = new LinkedHashMap<>();

        // Only non-empty image or video files are returned; the DATE_ADDED DESC order makes the
        // first row seen for each folder its newest item.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                MediaStore.MediaColumns.SIZE + ">0 AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaInfo mediaInfo = MediaInfo.valueOf(cursor);
                // These two counts are taken before the type filter below; any row whose mime type
                // is not image counts as video.
                if (mediaInfo.isImage()) {
                    imageCount++;
                } else {
                    videoCount++;
                }
                // Skips items of the kind left out: with IMAGE a video row is skipped, with VIDEO
                // an image row; any other value keeps both.
                if (mediaInfo.isImage() ? showMediaType == MediaPickerOption.ShowMediaType.VIDEO : showMediaType == MediaPickerOption.ShowMediaType.IMAGE) {
                    continue;
                }
                allCount++;

                // The newest item of a folder is its cover.
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                // LinkedHashMap keeps first-insertion order and put on an existing key does not
                // move it, so folders stay ordered by their newest item.
                Album bucketAlbum = bucketAlbums.get(bucketId);
                // The first row of a folder sets the cover and a count of 1; later rows keep that
                // cover and add one, so three rows give count 3 with the newest as cover.
                bucketAlbums.put(bucketId, bucketAlbum == null
                        ? new Album(bucketId, bucketName, mediaInfo.uri, 1)
                        : new Album(bucketId, bucketName, bucketAlbum.getCoverUri(), bucketAlbum.getCount() + 1));
            }
            cursor.close();
        }

        mAlbumList.clear();
        // 0, 1 and 2 index album_type for All, Image and Video.
        mAlbumList.add(new Album(Album.ID_ALL, 0, MediaStore.Files.getContentUri("external"), allCount));
        if (showMediaType != MediaPickerOption.ShowMediaType.VIDEO) {
            mAlbumList.add(new Album(Album.ID_IMAGE, 1, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageCount));
        }
        if (showMediaType != MediaPickerOption.ShowMediaType.IMAGE) {
            mAlbumList.add(new Album(Album.ID_VIDEO, 2, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCount));
        }
        mAlbumList.addAll(bucketAlbums.values());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        int layout = resources.getIdentifier("mp_album_list_item", "layout", mContext.getPackageName());
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Album album = mAlbumList.get(position);
        viewHolder.txt_album_name.setText(album.getDisplayName(mContext, resources));
        viewHolder.txt_album_count.setText(String.valueOf(album.getCount()));
        viewHolder.itemView.setSelected(position == mSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Album album, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txt_album_name;
        private final TextView txt_album_count;

        public ViewHolder(View view) {
            super(view);
            txt_album_name = view.findViewById(resources.getIdentifier("txt_album_name", "id", mContext.getPackageName()));
            txt_album_count = view.findViewById(resources.getIdentifier("txt_album_count", "id", mContext.getPackageName()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is stored; the highlight changes when rows are next bound.
                    mSelectedPosition = getBindingAdapterPosition();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mAlbumList.get(mSelectedPosition), mSelectedPosition);
                    }
                }
            });
        }
    }
}
