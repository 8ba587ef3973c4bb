/*
 * Backs a media picker grid with rows from the Android MediaStore. queryMediaList fills the shared
 * mCursor for an album, and updateCursor may put a one-row capture placeholder in front of it
 * through a MergeCursor, so adapter positions map straight onto cursor rows. Each row is bound
 * either to a capture tile or to a media tile. Taps on media tiles toggle entries in
 * mSelectedMediaInfoList, whose order sets the number shown on each selected tile; the limit comes
 * from MediaPickerOption, and results go to the OnItemClickListener. Every handler moves mCursor
 * to its position before reading a MediaInfo, and setAlbum and release close the cursor in use.
 */
package m.client.library.addon.media.ui_picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumMediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AlbumMediaListAdapter.class.getSimpleName();
    /**
     * The Files table holds images and videos together, so the media type has to be narrowed in
     * the selection built by getSelection.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Newest first, so the first row of an unfiltered query is the item added most recently.
     */
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_ADDED + " DESC";
    /**
     * Used for the general query and for the capture placeholder row, so the values in
     * updateCursor follow this column order.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DURATION};

    /**
     * Columns for the branch of queryMediaList where the album's display name is "Image".
     */
    private static final String[] proj_img = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.DURATION};

    /**
     * Columns for the branch of queryMediaList where the album id is "Video".
     */
    private static final String[] proj_video = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DURATION};

    Resources resources;

    /**
     * Builds a WHERE clause with ? placeholders that must line up one-for-one, in order, with
     * getSelectionArgs. For example, the ALL setting with a specific album gives a size check, an
     * OR of two media-type placeholders and a bucket_id placeholder, which takes three arguments.
     */
    private static String getSelection(Album album) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(MediaStore.MediaColumns.SIZE + ">0");
        selectionBuilder.append(" AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");

        // Only ALL adds a second media-type placeholder; IMAGE and VIDEO keep the single one
        // opened above.
        switch (MediaPickerOption.getInstance().getShowMediaType()) {
            case ALL:
                selectionBuilder.append(" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
                break;
        }
        selectionBuilder.append(")");

        // A null album or the "all" album adds no bucket filter, which is how
        // getTakePictureMediaInfo searches every album.
        if (album != null && !album.isAll()) {
            selectionBuilder.append(" AND " + " bucket_id" + "=?");
        }
        Log.e(TAG, "selectionBuilder.toString() = " + selectionBuilder.toString());
        return selectionBuilder.toString();
    }

    /**
     * Produces the values for getSelection's placeholders in the same order: media type codes
     * first, then the album id.
     */
    private static String[] getSelectionArgs(Album album) {
        ArrayList<String> selectionArgList = new ArrayList<>();

        switch (MediaPickerOption.getInstance().getShowMediaType()) {
            case ALL:
                selectionArgList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                selectionArgList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                break;
            case IMAGE:
                selectionArgList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                break;
            case VIDEO:
                selectionArgList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                break;
        }

        // The album id fills the bucket_id placeholder.
        if (album != null && !album.isAll()) {
            selectionArgList.add(album.getId());
        }
        Log.e(TAG,"selectionArgList.toArray(new String[0]) = " + selectionArgList.toArray(new String[0]));
        return selectionArgList.toArray(new String[0]);
    }

    /**
     * Decides in updateCursor whether the capture placeholder row is added at all.
     */
    public static boolean hasCameraFeature(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Shared by binding, view-type lookup and every click handler, each of which moves it before
     * reading, so its position is only meaningful right after such a move.
     */
    private Cursor mCursor;
    /**
     * Set by canSelect: a formatted message when the limit is hit, an empty string on success,
     * null before the first check.
     */
    private String selectErrorMsg;
    /**
     * Insertion order is selection order and drives the badge numbers; the list itself is handed
     * out by getSelectedMediaInfoList.
     */
    private ArrayList<MediaInfo> mSelectedMediaInfoList = new ArrayList<>();

    /**
     * Chosen in getItemViewType from MediaInfo.isCapture on the row at that position.
     */
    private static final int VIEW_TYPE_CAPTURE = 1;
    private static final int VIEW_TYPE_MEDIA = 2;


    /**
     * The Resources passed in serve every by-name lookup of layouts, ids, colors and drawables.
     * The cursor must be queried before updateCursor wraps it.
     */
    public AlbumMediaListAdapter(Context context, Album album, Resources res) {
        mContext = context;
        resources = res;
        queryMediaList(album);
        mCursor = updateCursor();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    /**
     * Closes the current cursor; the adapter must not bind or handle clicks afterwards.
     */
    public void release() {
        mCursor.close();
    }

    /**
     * Closes the old cursor before it is replaced and then redraws everything. The selection list
     * is kept, so selections carry across albums.
     */
    public void setAlbum(Album album) {
        mCursor.close();
        queryMediaList(album);
        mCursor = updateCursor();
        notifyDataSetChanged();
    }

    public boolean isSelected() {
        Log.i(TAG, "isSelected() !mSelectedUriList.isEmpty() = " + !mSelectedMediaInfoList.isEmpty());
        return !mSelectedMediaInfoList.isEmpty();
    }

    public int getSelectedCount() {
        Log.i(TAG, "getSelectedCount() size = " + mSelectedMediaInfoList.size());
        return mSelectedMediaInfoList.size();
    }

    public ArrayList<MediaInfo> getSelectedMediaInfoList() {
        // Returns the live list, so changes made by callers show in badges and limit checks.
        return mSelectedMediaInfoList;
    }

    /**
     * Runs the unfiltered query sorted by DATE_ADDED descending and reads only the first row, the
     * newest media item, then closes that separate cursor.
     */
    private MediaInfo getTakePictureMediaInfo() {
        Cursor allAlbumCursor = mContext.getContentResolver().query(QUERY_URI, PROJECTION, getSelection(null), getSelectionArgs(null), ORDER_BY);
        allAlbumCursor.moveToFirst();
        MediaInfo mediaInfo = MediaInfo.valueOf(allAlbumCursor);
        allAlbumCursor.close();
        return mediaInfo;
    }

    /**
     * Three branches. A display name of "Image" queries the album's cover URI with proj_img,
     * sorted by modified, taken and added dates. An id of "Video" queries the cover URI with
     * proj_video and no sort order. Anything else queries the Files table with the built
     * selection, which is the only branch that uses selection and selectionArgs.
     */
    private void queryMediaList(Album album) {
        String selection = getSelection(album);
        String[] selectionArgs = getSelectionArgs(album);

        if (album.getDisplayName(mContext,resources).equals("Image")) {
            mCursor = mContext.getContentResolver().query(album.getCoverUri(), proj_img, null, null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC, " +
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, " +
                            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        } else if (album.getId().equals("Video")) {
            mCursor = mContext.getContentResolver().query(album.getCoverUri(), proj_video, null, null, null);
        } else {
            mCursor = mContext.getContentResolver().query(QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
        }
    }

    /**
     * Without a camera the query cursor is used as is. Otherwise a row with id -1 and name
     * "Capture" goes first. With 10 media rows, getItemCount becomes 11 and the first media item
     * sits at position 1.
     */
    private Cursor updateCursor() {
        if (!hasCameraFeature(mContext)) {
            return mCursor;
        }
        MatrixCursor dummy = new MatrixCursor(PROJECTION);
        dummy.addRow(new Object[]{(long) -1, "Capture", "", 0, 0});
        return new MergeCursor(new Cursor[]{dummy, mCursor});
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Layouts are looked up by name at run time through the supplied Resources instead of
        // compiled R constants.
        int capture_layout = resources.getIdentifier("mp_photo_capture_item", "layout", mContext.getPackageName());
        int grid_layout = resources.getIdentifier("mp_media_grid_item", "layout", mContext.getPackageName());

        if (viewType == VIEW_TYPE_CAPTURE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(capture_layout, viewGroup, false);
            return new CaptureViewHolder(view);

        } else if (viewType == VIEW_TYPE_MEDIA) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(grid_layout, viewGroup, false);
            return new MediaViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding a position the cursor cannot reach throws instead of showing stale data from an
        // earlier row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position "
                    + position + " when trying to bind view holder");
        }

        // The capture tile takes no row data; its click handling is wired up in its constructor.
        if (viewHolder instanceof CaptureViewHolder) {

        } else {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
            mediaViewHolder.bindView(mContext, MediaInfo.valueOf(mCursor));
        }
    }

    @Override
    public int getItemCount() {
        // Includes the capture placeholder row when one was added.
        return mCursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor as a side effect, so callers must reposition it before reading.
        mCursor.moveToPosition(position);
        MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);
        return mediaInfo.isCapture() ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    /**
     * Adds the newest media item to the selection without the limit check done by canSelect.
     */
    public void addTakePictureMediaInfoInSelected() {
        MediaInfo takePictureMediaInfo = getTakePictureMediaInfo();
        addSelectedMediaInfo(takePictureMediaInfo);
    }

    public void addSelectedMediaInfo(MediaInfo mediaInfo) {
        mSelectedMediaInfoList.add(mediaInfo);
    }

    /**
     * Appends every item with no duplicate or limit check.
     */
    public void addSelectedMediaInfoList(List<MediaInfo> mediaInfoList) {
        mSelectedMediaInfoList.addAll(mediaInfoList);
    }

    public String getSelectErrorMsg() {
        return selectErrorMsg;
    }

    /**
     * Rejects once the list already holds the selectable count. For example, with a limit of 5 and
     * 5 already selected, the message is formatted with 5 and false is returned.
     */
    private boolean canSelect(MediaInfo newSelectMediaInfo) {
        int selectableCount = MediaPickerOption.getInstance().getSelectableCount();

        if (mSelectedMediaInfoList.size() >= selectableCount) {
            selectErrorMsg = String.format("선택가능 개수를 초과했습니다.\n(%d)개 까지 선택가능합니다.", selectableCount);
            return false;
        }
        selectErrorMsg = "";
        return true;
    }

    /**
     * MediaInfo equality decides whether the row is already selected. A new pick over the limit
     * reports isSelected false and isSelectableCount false to the listener and changes nothing.
     * Otherwise the row is added or removed and reported with true.
     */
    private void toggleSelect(int position) {
        mCursor.moveToPosition(position);
        MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);

        boolean isNewSelect = !mSelectedMediaInfoList.contains(mediaInfo);
        Log.i(TAG, "toggleSelect(int position) isNewSelect = " + isNewSelect);

        if (isNewSelect) {
            if (!canSelect(mediaInfo)) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mediaInfo, position, !isNewSelect, false);
                }
                return;
            }
            mSelectedMediaInfoList.add(mediaInfo);
        } else {
            mSelectedMediaInfoList.remove(mediaInfo);
        }

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mediaInfo, position, isNewSelect, true);
        }
        // A full refresh is needed because removing one item changes the badge number of every
        // item picked after it.
        notifyDataSetChanged();
    }

    /**
     * Holder for the capture placeholder row; it has no views to bind.
     */
    class CaptureViewHolder extends RecyclerView.ViewHolder {
        public CaptureViewHolder(View view) {
            super(view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "captureViewHolder.itemView.onClick(View v)");
                    doTakePicture();
                }
            });
        }

        /**
         * Reports the tap as unselected and not counted; without a listener the tap does nothing.
         */
        private void doTakePicture() {
            if (mOnItemClickListener != null) {
                mCursor.moveToPosition(getBindingAdapterPosition());
                MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);
                mOnItemClickListener.onItemClick(mediaInfo, getBindingAdapterPosition(), false, false);
            }

        }
    }

    /**
     * Holder for a media tile; its child views are found by id name through the supplied
     * Resources.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_thumbnail;
        private final ImageView img_play_video;
        private final ImageView img_edit;
        private final FrameLayout flayout_select;
        private final TextView txt_video_duration;
        private final TextView txt_select;

        public MediaViewHolder(View view) {
            super(view);

            int flayoutselect = resources.getIdentifier("flayout_select", "id", mContext.getPackageName());
            int imgthumbnail = resources.getIdentifier("img_thumbnail", "id", mContext.getPackageName());
            int txtselect = resources.getIdentifier("txt_select", "id", mContext.getPackageName());
            int imgplayvideo = resources.getIdentifier("img_play_video", "id", mContext.getPackageName());
            int imgedit = resources.getIdentifier("img_edit", "id", mContext.getPackageName());
            int txtvideoduration = resources.getIdentifier("txt_video_duration", "id", mContext.getPackageName());

            flayout_select = view.findViewById(flayoutselect);

            img_thumbnail = view.findViewById(imgthumbnail);
            // The thumbnail and the number badge both toggle selection for the holder's current
            // position.
            img_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_thumbnail " + getBindingAdapterPosition() + " clicked.");
                    toggleSelect(getBindingAdapterPosition());
                }
            });

            txt_select = view.findViewById(txtselect);
            txt_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "txt_select " + getBindingAdapterPosition() + " clicked.");
                    toggleSelect(getBindingAdapterPosition());
                }
            });

            // The play icon opens the video, and the edit icon hands the row to the listener
            // through doEditImage.
            img_play_video = view.findViewById(imgplayvideo);
            img_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_play_video " + getBindingAdapterPosition() + " clicked.");
                    doVideoPlay();
                }
            });

            img_edit = view.findViewById(imgedit);
            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_edit " + getBindingAdapterPosition() + " clicked.");
                    doEditImage(getBindingAdapterPosition());
                }
            });
            txt_video_duration = view.findViewById(txtvideoduration);

        }

        /**
         * Loads the item's uri as a bitmap with Glide. Videos show the play icon and the duration
         * and get a dim tint, while images show the edit icon.
         */
        public void bindView(Context context, MediaInfo mediaInfo) {
            int bg_dim_25 = resources.getIdentifier("bg_dim_25", "color", mContext.getPackageName());

            Glide.with(context)
                    .asBitmap()
                    .load(mediaInfo.uri)
                    .into(img_thumbnail);

            if (mediaInfo.isVideo()) {
                img_play_video.setVisibility(View.VISIBLE);
                img_edit.setVisibility(View.GONE);
                txt_video_duration.setVisibility(View.VISIBLE);
                // Converts milliseconds to seconds; 75000 ms becomes 75 and is shown as "01:15".
                txt_video_duration.setText(DateUtils.formatElapsedTime(mediaInfo.duration / 1000));

                int dim25Color = ContextCompat.getColor(context, bg_dim_25);
                img_thumbnail.setColorFilter(dim25Color);

            } else {
                img_play_video.setVisibility(View.GONE);
                img_edit.setVisibility(View.VISIBLE);
                txt_video_duration.setVisibility(View.GONE);

                // Holders are recycled, so a tint left from an earlier video row must be cleared.
                img_thumbnail.clearColorFilter();
            }

            bindSelect(mediaInfo);
        }

        /**
         * The badge shows the 1-based position of the item in the selection list, so the third
         * item picked shows "3".
         */
        private void bindSelect(MediaInfo mediaInfo) {
            boolean isSelected = mSelectedMediaInfoList.contains(mediaInfo);

            int round_bg_select = resources.getIdentifier("round_bg_select", "drawable", mContext.getPackageName());
            int round_bg = resources.getIdentifier("round_bg", "drawable", mContext.getPackageName());

            if (isSelected) {
                flayout_select.setBackgroundResource(round_bg_select);
                txt_select.setBackgroundResource(round_bg_select);

                int index = mSelectedMediaInfoList.indexOf(mediaInfo);
                Log.e(TAG, "mediaInfo.uri = " + mediaInfo.uri);
                Log.e(TAG, "index = " + index);
                txt_select.setText(String.valueOf(index + 1));

            } else {
                // Resets the badge and frame, because a recycled holder may still show an earlier
                // selection.
                flayout_select.setBackground(null);
                txt_select.setBackgroundResource(round_bg);
                txt_select.setText("");
            }
        }

        private void doVideoPlay() {
            mCursor.moveToPosition(getBindingAdapterPosition());
            MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mediaInfo.uri, "video/*");
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                int error_no_video_activity = resources.getIdentifier("error_no_video_activity", "string", mContext.getPackageName());
                Toast.makeText(mContext, error_no_video_activity, Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Reads the row at the given position and sends it to the listener's edit callback; nothing
     * happens without a listener.
     */
    public void doEditImage(int position) {
        if(mOnItemClickListener != null) {
            mCursor.moveToPosition(position);
            MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);
            mOnItemClickListener.onItemEditClick(mediaInfo, position);
        }
    }

    /**
     * Asks an external crop activity for a 1:1 crop of 200 by 200 pixels with the data returned in
     * the result. mContext must be an Activity for the cast, and the result arrives under request
     * code 12345.
     */
    public void cropImage(int position) {
        mCursor.moveToPosition(position);
        MediaInfo mediaInfo = MediaInfo.valueOf(mCursor);
        String url = "tmp_" + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(Environment.getExternalStorageDirectory(), url);


        Uri pictureUri = FileProvider.getUriForFile(
                mContext,
                mContext.getPackageName() + ".provider",
                tempFile);
        Log.e(TAG,"url = " + url);
        Log.e(TAG,"tempFile = " + tempFile);
        Log.e(TAG,"pictureUri = " + pictureUri);
        Log.e(TAG,"mediaInfo.uri = " + mediaInfo.uri);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mediaInfo.uri, "image/*");
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        ((Activity) mContext).startActivityForResult(intent, 12345);
    }

    /**
     * In onItemClick, isSelected is the state after the tap and isSelectableCount is false when
     * the limit blocked the pick or the capture tile was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(MediaInfo mediaInfo, int position, boolean isSelected, boolean isSelectableCount);
        void onItemEditClick(MediaInfo mediaInfo, int position);
    }
}
