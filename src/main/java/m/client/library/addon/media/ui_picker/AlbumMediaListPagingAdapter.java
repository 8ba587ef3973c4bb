/*
 * Shows the images and videos of one gallery album in a RecyclerView grid, one page at a time, and
 * tracks which items the user has picked. Each page is queried from the MediaStore, and every row
 * is turned into a MediaInfo that is appended to mMediaInfoList, which is what binding and clicks
 * read. When the device has a camera, a single "Capture" row is placed in front of the first page.
 * Selections live in a separate ordered list that survives album changes, and their order sets the
 * number shown on each item. Clicks, picks and edits are reported through OnItemClickListener.
 */
package m.client.library.addon.media.ui_picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions are indexes into mMediaInfoList, capture row included. A camera device therefore has
 * the capture row at position 0 and media from position 1.
 */
public class AlbumMediaListPagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AlbumMediaListPagingAdapter.class.getSimpleName();

    /**
     * The MediaStore Files table holds images and videos together, so the selection built below
     * filters them by media_type.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
    /**
     * The five columns line up, in order, with the five values of the capture row built in
     * updateCursor. Keep the two in step when either changes.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            "duration"
    };
    /**
     * Used by the "Image" branch of queryMediaList.
     */
    private static final String[] proj_img = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.ORIENTATION,
            "duration"
    };
    /**
     * Used by the "Video" branch of queryMediaList.
     */
    private static final String[] proj_video = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            "duration"
    };

    private static final int VIEW_TYPE_CAPTURE = 1;
    private static final int VIEW_TYPE_MEDIA = 2;

    /**
     * With the ALL option and a specific album this returns "_size>0 AND (media_type=? OR
     * media_type=?) AND  bucket_id=?". With IMAGE or VIDEO only one media_type placeholder is
     * written. Each "?" must match one value from getSelectionArgs, in the same order.
     */
    private static String getSelection(Album album) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(MediaStore.MediaColumns.SIZE + ">0");
        selectionBuilder.append(" AND (");
        selectionBuilder.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");

        switch (MediaPickerOption.getInstance().getShowMediaType()) {
            case ALL:
                selectionBuilder.append(" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
                break;
        }

        selectionBuilder.append(")");

        if (album != null && !album.isAll())
            selectionBuilder.append(" AND  " + MediaStore.MediaColumns.BUCKET_ID + "=?");

        Log.e(TAG, "selectionBuilder.toString() = " + selectionBuilder.toString());

        return selectionBuilder.toString();
    }

    /**
     * Fills the placeholders of getSelection in the same order: the media type codes first, then
     * the album's bucket id. For ALL with a specific album that is image code, video code, album
     * id.
     */
    private static String[] getSelectionArgs(Album album) {
        ArrayList<String> selectionArgList = new ArrayList<String>();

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

        if (album != null && !album.isAll())
            selectionArgList.add(album.getId());

        Log.e(TAG, "selectionArgList.toArray(new String[0]) = " + selectionArgList.toArray(new String[0]));

        return selectionArgList.toArray(new String[0]);
    }

    /**
     * Decides whether updateCursor adds the capture row and whether queryMediaList subtracts it
     * from the offset. Both calls must agree for paging to line up.
     */
    public static boolean hasCameraFeature(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    private Context mContext;
    /**
     * Holds the cursor of the latest query, wrapped in a MergeCursor only right after the
     * constructor or setAlbum. Paging treats null as "start from offset 0".
     */
    private Cursor mCursor;
    /**
     * Every row shown so far across all loaded pages, in display order. Binding and clicks index
     * into it directly.
     */
    private ArrayList<MediaInfo> mMediaInfoList = new ArrayList<>();
    /**
     * Order matters: bindSelect shows each item's index here plus one as its badge number.
     */
    private ArrayList<MediaInfo> mSelectedMediaInfoList = new ArrayList<>();

    private String selectErrorMsg;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Layouts, view ids, colors, drawables and strings are all found by name through this
     * Resources at runtime. Renaming one of those resources makes getIdentifier return 0 rather
     * than fail at build time.
     */
    Resources resources;

    //사진 추가보여주기
    public AlbumMediaListPagingAdapter(Context context, Album album, Resources res) {
        // mContext and resources must be set before queryMediaList, which uses both.
        // queryMediaList must also run before updateCursor, which wraps the cursor it leaves in
        // mCursor.
        this.mContext = context;
        this.resources = res;
        queryMediaList(album);//Query부름
        this.mCursor = updateCursor();//MergeCursor으로 돌리기
        // Each row is turned into a MediaInfo up front, so binding reads mMediaInfoList and never
        // moves the cursor.
        for (int i = 0; i < this.mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            mMediaInfoList.add(MediaInfo.valueOf(mCursor));
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Closes only the latest cursor. Items already in mMediaInfoList stay available for binding.
     */
    public void release() {
        this.mCursor.close();
    }

    public void loadMore(Album album) {
        Log.e(TAG, "loadMore(Album album) = " + album);
        Log.e(TAG, "Before mCursor.getCount() = " + mCursor.getCount());

        // When the current cursor holds no rows, for example after a page came back empty, nothing
        // more is queried. Repeated scroll triggers then cost nothing.
        if (this.mCursor.getCount() <= 0)
            return;

        // queryMediaList replaces mCursor with the next page only. updateCursor is not called, so
        // the capture row appears once, at the top of the first page. The rows read so far are in
        // mMediaInfoList, so the old cursor is closed first.
        this.mCursor.close();
        queryMediaList(album);
        Log.e(TAG, "After mCursor.getCount() = " + mCursor.getCount());

        Log.e(TAG, "Before mMediaInfoList.size() = " + mMediaInfoList.size());
        for (int i = 0; i < this.mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            mMediaInfoList.add(MediaInfo.valueOf(mCursor));
        }
        Log.e(TAG, "After mMediaInfoList.size() = " + mMediaInfoList.size());

        notifyDataSetChanged();
    }

    /**
     * Switches to another album and starts again from its first page. The selection list is kept,
     * so picks from earlier albums still count toward the limit.
     */
    public void setAlbum(Album album) {
        // releaseCursor sets mCursor to null, which makes queryMediaList use offset 0 instead of
        // continuing from the old album's row count.
        releaseCursor();
        mMediaInfoList.clear();

        queryMediaList(album);
        this.mCursor = updateCursor();
        for (int i = 0; i < this.mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            mMediaInfoList.add(MediaInfo.valueOf(mCursor));
        }
        Log.e(TAG, "mMediaInfoList.size() = " + mMediaInfoList.size());
        notifyDataSetChanged();
    }

    public boolean isSelected() {
        Log.i(TAG, "isSelected() !mSelectedUriList.isEmpty() = " + !this.mSelectedMediaInfoList.isEmpty());
        return !this.mSelectedMediaInfoList.isEmpty();
    }

    public int getSelectedCount() {
        Log.i(TAG, "getSelectedCount() size = " + this.mSelectedMediaInfoList.size());
        return this.mSelectedMediaInfoList.size();
    }

    /**
     * Returns the live list itself, so changes made by the caller show up in badges and in
     * canSelect.
     */
    public ArrayList<MediaInfo> getSelectedMediaInfoList() {
        return this.mSelectedMediaInfoList;
    }

    /**
     * The null check lets this run before any cursor exists. Resetting the field to null is what
     * restarts paging.
     */
    private void releaseCursor() {
        if (this.mCursor != null) {
            this.mCursor.close();
            this.mCursor = null;
        }
    }

    //카메라 리턴
    private MediaInfo getTakePictureMediaInfo() {
        // Queries all albums (no bucket filter), newest date_added first, and turns only the first
        // row into a MediaInfo. That is the most recently added item of the configured media type,
        // for example right after a capture.
        Cursor allAlbumCursor = mContext.getContentResolver().query(QUERY_URI, PROJECTION, getSelection(null), getSelectionArgs(null), ORDER_BY);
        allAlbumCursor.moveToFirst();

        MediaInfo mediaInfo = MediaInfo.valueOf(allAlbumCursor);
        allAlbumCursor.close();
        return mediaInfo;
    }

    //region Cursor 처리 Pagingquery
    private Cursor getPagedMediaCursor(Context context, int limit, int offset, String selection, String[] selectionArg, String sortOrder) {
        final String[] proj = {
                MediaStore.Images.Media._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE
        };

        Cursor cursor;
        // From Android 10 the bundle form of query takes limit and offset as separate arguments
        // together with the SQL selection, its arguments and the sort order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle bundle = new Bundle();
            bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);//limit를 쓸경우 해당 limit를 쓴다.
            bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);//offset을 쓰는 경우 해당 offset을 쓴다
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArg);
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            cursor = context.
                    getContentResolver().
                    query(
                            QUERY_URI
                            , PROJECTION
                            , bundle
                            , null);

        } else {
            // For limit 30 and offset 60 this gives "datetaken desc ,date_modified desc LIMIT 30
            // OFFSET 60". The album's selection and its arguments apply as in the Q branch.
            String sort = "datetaken desc ,date_modified desc" + " LIMIT " + limit + " OFFSET " + offset;
            cursor = context.
                    getContentResolver().
                    query(
                            QUERY_URI
                            , PROJECTION
                            , selection
                            , selectionArg
                            , sort// sortOrder
                    );
        }

        return cursor;
    }


    //region 갤러리 query
    private void queryMediaList(Album album) {
        // The page size comes from the picker options. With a paging count of 30, each query
        // returns at most 30 rows.
        int limit = MediaPickerOption.getInstance().getPagingCount();
        int offset = 0;
        if (mCursor != null) {
            // getItemCount() includes the capture row that updateCursor places first when the
            // device has a camera. Leaving it out gives the number of media rows already loaded.
            // For example, 1 capture row plus 30 media rows gives offset 30, so the next page
            // starts at row 30.
            offset = getItemCount() - (hasCameraFeature(mContext) ? 1 : 0);
        }
        // Picks the query by album. The album whose display name is "Image" and the album whose id
        // is "Video" query their own URI with no selection. Every other album goes through the
        // shared media_type and bucket_id filter.
        if (album.getDisplayName(mContext, resources).equals("Image")) { //자식이름 이미지임
            // Newest first by modification time, then date taken, then date added as tie-breakers.
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC, " + MediaStore.Images.Media.DATE_TAKEN + " DESC"
                    + ", " + MediaStore.Images.Media.DATE_ADDED + " DESC";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bundle bundle = new Bundle();
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);//limit를 쓸경우 해당 limit를 쓴다.
                bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);//offset을 쓰는 경우 해당 offset을 쓴다
                // With no selection, the rows are whatever the album's cover URI collection holds,
                // limited only by the page size and offset.
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, null);
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, null);
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                mCursor = mContext.getContentResolver().query(album.getCoverUri(), proj_img, bundle, null);

            } else {
                // Before Android 10 the limit and offset ride on the sort string, and the whole
                // external images collection is queried.
                String sort = "datetaken desc ,date_modified desc" + " LIMIT " + limit + " OFFSET " + offset;
                mCursor = mContext.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj_img, null, null, sort);
            }

        }
        else if (album.getId().equals("Video")) {
            // Same paging as the "Image" branch, with video columns. On Android 10 and later no
            // sort order is passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bundle bundle = new Bundle();
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);//limit를 쓸경우 해당 limit를 쓴다.
                bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);//offset을 쓰는 경우 해당 offset을 쓴다
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, null);
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, null);
                mCursor = mContext.getContentResolver().query(album.getCoverUri(), proj_video, bundle, null);
            } else {
                String sort = "datetaken desc ,date_modified desc" + " LIMIT " + limit + " OFFSET " + offset;
                mCursor = mContext.getContentResolver().query(album.getCoverUri(), proj_video, null, null, sort);
            }
        } else {
            // The generic path: getSelection and getSelectionArgs are built from the same album,
            // so placeholders and values match.
            mCursor = getPagedMediaCursor(mContext,limit, offset, getSelection(album), getSelectionArgs(album), ORDER_BY);
        }

        Utils.debugCursor(TAG, mCursor);

    }


    //endregion 갤러리 query
    private Cursor updateCursor() {
        // Without a camera the first page is shown as is and no capture row exists.
        if (!hasCameraFeature(mContext))
            return this.mCursor;

        // The single row is _id -1, display name "Capture", empty MIME type, size 0 and duration
        // 0, one value per PROJECTION column. It becomes the first entry of mMediaInfoList, and
        // getItemViewType picks its view type through MediaInfo.isCapture.
        MatrixCursor dummy = new MatrixCursor(PROJECTION);
        dummy.addRow(new Object[]{-1L, "Capture", "", 0, 0});
        // The MergeCursor lists the capture row first and then the page rows, so page row n sits
        // at position n + 1.
        return new MergeCursor(new Cursor[]{dummy, this.mCursor});
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Both layouts are looked up by name on every call, using the context's package name.
        int capture_layout = resources.getIdentifier("mp_photo_capture_item", "layout", mContext.getPackageName());
        int grid_layout = resources.getIdentifier("mp_media_grid_item", "layout", mContext.getPackageName());

        // getItemViewType only produces these two types, so the final null branch is not reached
        // by this adapter's own types.
        if (viewType == VIEW_TYPE_CAPTURE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(capture_layout, viewGroup, false);
            return new CaptureViewHolder(view);
        } else if (viewType == VIEW_TYPE_MEDIA) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(grid_layout, viewGroup, false);
            return new MediaViewHolder(view);
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The capture holder sets its click listener in its constructor and has nothing per-row to
        // bind.
        if (!(viewHolder instanceof CaptureViewHolder)) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
            // The position is used as is, because mMediaInfoList holds the capture row at the same
            // index the adapter shows it.
            MediaInfo mediaInfo = mMediaInfoList.get(position);
            mediaViewHolder.bindView(this.mContext , mediaInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the capture row too. queryMediaList relies on this when it subtracts one for the
        // camera.
        return mMediaInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaInfo mediaInfo = mMediaInfoList.get(position);
        return mediaInfo.isCapture() ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    /**
     * Appends the newest item from getTakePictureMediaInfo directly, without calling canSelect, so
     * the selectable count is not checked here.
     */
    public void addTakePictureMediaInfoInSelected() {
        MediaInfo takePictureMediaInfo = getTakePictureMediaInfo();
        this.addSelectedMediaInfo(takePictureMediaInfo);
    }

    /**
     * Appends without checking for duplicates or the selectable count.
     */
    public void addSelectedMediaInfo(MediaInfo mediaInfo) {
        mSelectedMediaInfoList.add(mediaInfo);
    }

    /**
     * Appends all given items in their order, which sets their badge numbers after the ones
     * already selected.
     */
    public void addSelectedMediaInfoList(List<MediaInfo> mediaInfoList) {
        mSelectedMediaInfoList.addAll(mediaInfoList);
    }

    /**
     * Holds the message from the latest canSelect call: empty after a pass, null before any check.
     */
    public String getSelectErrorMsg() {
        return this.selectErrorMsg;
    }

    @SuppressLint("DefaultLocale")
    private boolean canSelect(MediaInfo newSelectMediaInfo) {
        // The limit is compared with the current count before the new item is added. With a limit
        // of 5 and 5 already selected, the sixth pick is refused and the message shows 5.
        int selectableCount = MediaPickerOption.getInstance().getSelectableCount();

        if (mSelectedMediaInfoList.size() >= selectableCount) {
            selectErrorMsg = String.format("선택가능 개수를 초과했습니다.\n(%d)개 까지 선택가능합니다.", selectableCount);
            return false;
        } else {
            selectErrorMsg = "";
            return true;
        }
    }

    private void toggleSelect(int position) {
        // MediaInfo equality decides whether the clicked item is already selected. Clicking it a
        // second time removes it.
        MediaInfo mediaInfo = mMediaInfoList.get(position);
        boolean isNewSelect = !mSelectedMediaInfoList.contains(mediaInfo);

        Log.i(TAG, "toggleSelect(int position) isNewSelect = " + isNewSelect);

        if (isNewSelect) { // add
            // On refusal the listener gets select false and valid false, and the view is not
            // refreshed because nothing changed.
            if (!canSelect(mediaInfo)) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(mediaInfo, position, !isNewSelect, false);
                return;
            } else {
                mSelectedMediaInfoList.add(mediaInfo);
            }

        } else { // remove
            // Removing an item shifts the badge numbers of everything picked after it.
            mSelectedMediaInfoList.remove(mediaInfo);
        }

        // The listener gets the new state and valid true, both for adds and for removes.
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(mediaInfo, position, isNewSelect, true);

        // Every item is rebound rather than one position, because badges of other items can
        // change. With [A, B, C] selected, removing B turns C's badge from 3 into 2.
        notifyDataSetChanged();
    }


    /**
     * The holder for the capture row. A tap forwards that row to the listener rather than opening
     * a camera here.
     */
    class CaptureViewHolder extends RecyclerView.ViewHolder {
        public CaptureViewHolder(@NonNull View view) {
            super(view);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "captureViewHolder.itemView.onClick(View v)");
                    doTakePicture();
                }
            });
        }

        private void doTakePicture() {
            if (mOnItemClickListener != null) {
                // The listener receives the capture row with select false and valid false, the
                // same flags as a refused pick. The listener tells the two apart by the MediaInfo
                // or the position.
                MediaInfo mediaInfo = mMediaInfoList.get(getBindingAdapterPosition());
                mOnItemClickListener.onItemClick(mediaInfo, getBindingAdapterPosition(), false, false);
            }
        }
    }



    /**
     * Views are found by resource names at runtime. The thumbnail and the badge both toggle
     * selection, the play icon opens the video, and the edit icon goes to the listener.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout flayout_select;
        private final ImageView img_thumbnail;
        private final TextView txt_select;

        private final ImageView img_play_video;
        private final TextView txt_video_duration;

        private final ImageView img_edit;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);

            int flayoutselect = resources.getIdentifier("flayout_select", "id", mContext.getPackageName());
            int imgthumbnail = resources.getIdentifier("img_thumbnail", "id", mContext.getPackageName());
            int txtselect = resources.getIdentifier("txt_select", "id", mContext.getPackageName());
            int img_playvideo = resources.getIdentifier("img_play_video", "id", mContext.getPackageName());
            int imgedit = resources.getIdentifier("img_edit", "id", mContext.getPackageName());
            int txtvideoduration = resources.getIdentifier("txt_video_duration", "id", mContext.getPackageName());

            flayout_select = itemView.findViewById(flayoutselect);
            
            img_thumbnail = itemView.findViewById(imgthumbnail);
            // Toggling uses the holder's current binding position, so it follows the item even
            // after the list changes.
            img_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_thumbnail " + getBindingAdapterPosition() + " clicked.");
                    toggleSelect(getBindingAdapterPosition());
                }
            });

            txt_select = itemView.findViewById(txtselect);
            txt_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "txt_select " + getBindingAdapterPosition() + " clicked.");
                    toggleSelect(getBindingAdapterPosition());
                }
            });

            img_play_video = itemView.findViewById(img_playvideo);
            img_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_play_video " + getBindingAdapterPosition() + " clicked.");
                    doVideoPlay();
                }
            });

            img_edit = itemView.findViewById(imgedit);
            // Only shown for images, since bindView hides it for videos.
            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_edit " + getBindingAdapterPosition() + " clicked.");
                    doEditImage(getBindingAdapterPosition());

                }
            });

            txt_video_duration = itemView.findViewById(txtvideoduration);
        }

        /**
         * Holders are recycled between images and videos, so each branch resets every view the
         * other branch changes: visibility of three views and the thumbnail's color filter.
         */
        public void bindView(Context context , MediaInfo mediaInfo) {
            int bg_dim_25 = resources.getIdentifier("bg_dim_25", "color", mContext.getPackageName());
            // The thumbnail is loaded as a bitmap from the item's URI, so a video shows a still
            // frame.
            Glide.with(context)
                    .asBitmap()
                    .load(mediaInfo.uri)
                    .into(img_thumbnail);

            if (mediaInfo.isVideo()) { // video
                img_play_video.setVisibility(View.VISIBLE);
                img_edit.setVisibility(View.GONE);
                txt_video_duration.setVisibility(View.VISIBLE);
                // The duration is divided by 1000 before formatting, which treats it as
                // milliseconds. For example 95000 becomes 95 seconds and shows as "01:35".
                txt_video_duration.setText(DateUtils.formatElapsedTime(mediaInfo.duration / 1000));
                int dim25Color = ContextCompat.getColor(context, bg_dim_25);
                img_thumbnail.setColorFilter(dim25Color);
            } else {
                // Clearing the filter undoes the dimming a recycled holder may still carry from a
                // video.
                img_play_video.setVisibility(View.GONE);
                img_edit.setVisibility(View.VISIBLE);
                txt_video_duration.setVisibility(View.GONE);
                img_thumbnail.clearColorFilter();
            }

            bindSelect(mediaInfo);
        }

        /**
         * Called for every bind, including the full rebind after each toggle, so every badge
         * tracks the current selection order.
         */
        private void bindSelect(MediaInfo mediaInfo) {
            int round_bg_select = resources.getIdentifier("round_bg_select", "drawable", mContext.getPackageName());
            int round_bg = resources.getIdentifier("round_bg", "drawable", mContext.getPackageName());
            boolean isSelected = mSelectedMediaInfoList.contains(mediaInfo);

            if (isSelected) {
                flayout_select.setBackgroundResource(round_bg_select);
                txt_select.setBackgroundResource(round_bg_select);
                // The badge is 1-based. The third item picked shows "3".
                int index = mSelectedMediaInfoList.indexOf(mediaInfo);
                Log.e(TAG, "mediaInfo.uri = " + mediaInfo.uri);
                Log.e(TAG, "index = " + index);
                txt_select.setText(String.valueOf(index + 1));
            } else {
                // Both backgrounds are reset, so a recycled holder does not keep a selected look.
                flayout_select.setBackground(null);
                txt_select.setBackgroundResource(round_bg);
                txt_select.setText("");
            }
        }

        private void doVideoPlay() {
            MediaInfo mediaInfo = mMediaInfoList.get(getBindingAdapterPosition());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mediaInfo.uri, "video/*");
            // When no app can play video, a toast is shown instead of letting the exception escape
            // the click.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                int error_no_video_activity = resources.getIdentifier("error_no_video_activity", "string", mContext.getPackageName());
                Toast.makeText(mContext, error_no_video_activity, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //EDIT
    public void doEditImage(int position) {
        // Without a listener an edit click does nothing. The listener decides what editing means.
        if (mOnItemClickListener != null) {
            MediaInfo mediaInfo = mMediaInfoList.get(position);
            mOnItemClickListener.onItemEditClick(mediaInfo, position);
        }
    }

    /**
     * Builds a crop request for a 200 by 200 square result with the image data returned in the
     * result intent, and starts it with request code 12345. mContext must be an Activity here
     * because of the cast. The temporary file name is "tmp_" plus the current time in milliseconds
     * plus ".jpg", placed in external storage, and its FileProvider URI uses the package name plus
     * ".provider" as its authority.
     */
    public void cropImage(int position) {
        MediaInfo mediaInfo = mMediaInfoList.get(position);
        String url = "tmp_" + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(Environment.getExternalStorageDirectory(), url);
        Uri pictureUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", tempFile);
        Log.e(TAG, "url = " + url);
        Log.e(TAG, "tempFile = " + tempFile);
        Log.e(TAG, "pictureUri = " + pictureUri);
        Log.e(TAG, "mediaInfo.uri = " + mediaInfo.uri);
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
     * The adapter's only outlet for clicks. With no listener set, selection still toggles, but
     * capture and edit clicks do nothing.
     */
    public interface OnItemClickListener {
        // mediaInfo, 클릭된 Position, 선택여부, 선택가능여부
        void onItemClick(MediaInfo mediaInfo, int position, boolean select, boolean valid);

        /**
         * Fired from the edit icon, which bindView shows only for items that are not videos.
         */
        void onItemEditClick(MediaInfo mediaInfo, int position);

    }

}
