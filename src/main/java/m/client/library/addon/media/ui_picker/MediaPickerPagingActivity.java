/*
 * Lets the user browse device albums in a three-column grid, pick images and videos, take a new
 * photo or hand an image to an external editor, then returns the picks to the caller. onCreate
 * binds the views and registers three result launchers. Below Android 13 it builds the lists at
 * once; otherwise it asks for media permissions and builds them in onRequestPermissionsResult. The
 * paging media adapter holds the selection; updateAllView and updateMediaListView copy it into the
 * send button, the preview toggle and the horizontal strip. Every pick leaves through sendResult
 * as a JSON string plus MediaPickLib extras.
 */
package m.client.library.addon.media.ui_picker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import m.client.android.library.core.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이미지 / 비디오 조회 MediaPickerPagingActivity.
 */
public class MediaPickerPagingActivity extends AppCompatActivity {

    private static final String TAG = MediaPickerPagingActivity.class.getSimpleName();

    /**
     * Request code for the camera-only request made from the capture cell;
     * onRequestPermissionsResult matches it to resume the capture, apart from code 999 used for
     * the media permission batch.
     */
    private static final int REQ_CODE_PERM_CAMERA = 12345;

    // 공통 view
    private ImageView img_close;    // Close.
    private RelativeLayout rlayout_selected_album;  // 현재 선택된 Album, 보여줌.
    private TextView txt_selected_album_name;       // 현재 선택된 Album Name
    private TextView txt_selected_album_count;      // 현재 선택된 Album Count
    private Button btn_send;                        // 선택 Button & Count.
    private FrameLayout flayout_album_list_bg;      // Album List bg.
    private FrameLayout flayout_selected_album_list;// 선택된 Media list.
    private RecyclerView rv_selected_media_list;    // Horizontal 선택된 Media list.
    /**
     * Created in setSelectedMediaList, so it stays null until the lists are built; its list is
     * replaced from the media adapter's selection on every updateSelectedMediaListView.
     */
    private SelectedMediaListAdapter mSelectedMediaListAdapter;
    // Album List Layout
    private RecyclerView rv_album_list; // Vertical Album list.
    /**
     * Null until setAlbumList runs, which may wait for the permission answer; release and
     * reloadAll test for that.
     */
    private AlbumListAdapter mAlbumListAdapter;
    // Album Media List Layout
    private RecyclerView rv_media_list; // Media list
    /**
     * Replaced by each setAlbumMediaList call; it owns the selection list, the selected count and
     * the text shown when a pick is refused.
     */
    private AlbumMediaListPagingAdapter mAlbumMediaListAdapter;
    /**
     * Starts disabled in initView and is enabled and shown only while the media adapter reports a
     * selection.
     */
    private TextView txt_preview;

    /**
     * All three launchers are registered from onCreate, before the activity starts, as the
     * Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> startPreviewActivityResult;
    private ActivityResultLauncher<Intent> startTakePictureActivityResultCallback;
    private ActivityResultLauncher<Intent> startEditImageActivityResultCallback;
    /**
     * Index of the album last tapped in the album list; the scroll listener pages that album. It
     * starts at 0 to match album 0, which is shown first.
     */
    int album_position = 0;

    /**
     * Every layout, id, array, dimen, anim and color is looked up by name through getIdentifier,
     * so these names must exist in the app package.
     */
    Resources res;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res = getResources();
        // Restores the temp photo path so a capture that outlives a recreation of this activity
        // can still be scanned when its result arrives.
        if (savedInstanceState != null) currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        int layout = res.getIdentifier("activity_media_picker_paging", "layout", getPackageName());
        setContentView(layout);

        // Arms the skip in albumListShowHideAnimation, so the hide run by the first updateAllView
        // does not animate.
        isCreatedAction = true;

        initView();
        setPreviewActivityResultCallback();
        setTakePictureActivityResultCallback();
        setEditImageActivityResultCallback();

        // On Android 14 and above, and on 13, the lists are not built here but in
        // onRequestPermissionsResult under code 999, once the permission dialog is answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){ // android 14
            String[] mediaPermissions = {
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            checkPermissions(mediaPermissions);
        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {    // android 13
            String[] mediaPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            checkPermissions(mediaPermissions);

        }else{
            //album list setting.
            setAlbumList();
            //album media list setting.
            setAlbumMediaList(mAlbumListAdapter.getAlbum(0));
            //선택된 media list setting.
            mAlbumMediaListAdapter.addSelectedMediaInfoList(MediaPickerOption.getInstance().getSelectedMediaInfoList());
            //선택된 media list setting.
            setSelectedMediaList();

            // Pushes album 0 into the header, the counts and the grid; its hideAlbumList call is
            // the one skipped through isCreatedAction.
            updateAllView(mAlbumListAdapter.getAlbum(0));
        }
    }

    /**
     * Copies the array and requests every entry under code 999 whenever it is non-empty, without
     * checking what is already granted; it always returns true.
     */
    private boolean checkPermissions(String[] mediaPermissions) {
        ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(mediaPermissions));

        if (permissionList.size() > 0) {
            String[] requestPermissions = new String[permissionList.size()];
            requestPermissions = permissionList.toArray(requestPermissions);
            ActivityCompat.requestPermissions(this, requestPermissions, 999);
        }

        return true;
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the photo path survives recreation while the camera app is in front.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();
    }

    @Override
    public void onBackPressed() {
        // A visible album panel is closed first; otherwise the default back handling finishes the
        // activity without a result set here.
        if (flayout_album_list_bg.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        Log.d(TAG, "permissions = " + Arrays.deepToString(permissions));
        Log.d(TAG, "grantResults = " + Arrays.toString(grantResults));

        // Logs whether each permission would show a rationale; this is for diagnostics only.
        for (int i = 0; i < permissions.length; i++) {
            Log.e(TAG, permissions[i] + " need rationale = " + ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
        }

        // The camera request resumes the capture when granted; when denied it returns before the
        // media branch.
        if (requestCode == REQ_CODE_PERM_CAMERA) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                doTakePicture();
            }else {
                Log.e(TAG, "Permissions were NOT granted.");
                return;
            }
        }

        // The media batch builds the lists in the same order as onCreate, whatever the grant
        // results are.
        if (requestCode == 999){
            //album list setting.
            setAlbumList();
            //album media list setting.
            setAlbumMediaList(mAlbumListAdapter.getAlbum(0));
            //선택된 media list setting.
            mAlbumMediaListAdapter.addSelectedMediaInfoList(MediaPickerOption.getInstance().getSelectedMediaInfoList());
            //선택된 media list setting.
            setSelectedMediaList();

            updateAllView(mAlbumListAdapter.getAlbum(0));
        }
    }

    /**
     * Passes teardown to the album adapter if it was created.
     */
    private void release() {
        // mAlbumListAdapter is only created once the lists are built, which the screen may not
        // have reached (closed before the media permission answer).
        if (mAlbumListAdapter != null) mAlbumListAdapter.release();
    }

    /**
     * initView.
     */
    private void initView() {
        // 공통
        img_close = findViewById(res.getIdentifier("img_close", "id", getPackageName()));
        // Closing sets RESULT_CANCELED explicitly before finishing.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        rlayout_selected_album = findViewById(res.getIdentifier("rlayout_selected_album", "id", getPackageName()));
        // Tapping the album header opens the album panel.
        rlayout_selected_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlbumList();
            }
        });
        btn_send = findViewById(res.getIdentifier("btn_send", "id", getPackageName()));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });

        txt_selected_album_name = findViewById(res.getIdentifier("txt_selected_album_name", "id", getPackageName()));
        txt_selected_album_count = findViewById(res.getIdentifier("txt_selected_album_count", "id", getPackageName()));
        flayout_album_list_bg = findViewById(res.getIdentifier("flayout_album_list_bg", "id", getPackageName()));
        // A tap on the dim backdrop outside the list closes the panel.
        flayout_album_list_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlbumList();
            }
        });
        // Album List
        rv_album_list = findViewById(res.getIdentifier("rv_album_list", "id", getPackageName()));
        // Album Media List
        rv_media_list = findViewById(res.getIdentifier("rv_media_list", "id", getPackageName()));

        // Selected Media List
        flayout_selected_album_list = findViewById(res.getIdentifier("flayout_selected_album_list", "id", getPackageName()));
        rv_selected_media_list = findViewById(res.getIdentifier("rv_selected_media_list", "id", getPackageName()));

        txt_preview = findViewById(res.getIdentifier("txt_preview", "id", getPackageName()));
        // Preview starts disabled until updatePreviewView sees a selection.
        txt_preview.setEnabled(false);
        txt_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPreview();
            }
        });
    }

    /**
     * Album List Setting
     */
    private void setAlbumList() {
        // defined album list.
        String[] item_list = getResources().getStringArray(res.getIdentifier("album_type", "array", getPackageName()));
        ArrayList<String> list = new ArrayList<>();
        for (String i : item_list) {
            list.add(i);
        }
        // adapter setting.
        mAlbumListAdapter = new AlbumListAdapter(this, getResources());
        // A tapped album stores its index for paging and goes through updateAllView, which also
        // closes the panel.
        mAlbumListAdapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Album album, int position) {
                Log.i(TAG, "onItemClick(Album album, int position) = " + position);
                Log.d(TAG, "album = " + album);
                album_position = position;
                updateAllView(album);
            }
        });
        // LayoutManager.
        rv_album_list.setLayoutManager(new LinearLayoutManager(this));
        // divider item decoration.
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL);
        // The divider drawable is resolved by name like every other resource.
        decoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), res.getIdentifier("album_list_divider", "drawable", getPackageName())));
        rv_album_list.addItemDecoration(decoration);
        // set Adapter.
        rv_album_list.setAdapter(mAlbumListAdapter);
    }

    /**
     * Album Media List Setting
     *
     * @param album album
     */
    private void setAlbumMediaList(Album album) {
        // Three columns; a new paging adapter is made on each call, so listeners set on an older
        // one are dropped with it.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rv_media_list.setLayoutManager(manager);
        mAlbumMediaListAdapter = new AlbumMediaListPagingAdapter(this, album, getResources());

        mAlbumMediaListAdapter.setOnItemClickListener(new AlbumMediaListPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaInfo mediaInfo, int position, boolean isSelected, boolean canSelect) {
                Log.i(TAG, "mAlbumMediaListAdapter.onItemClick(MediaInfo mediaInfo, int position, boolean isSelected, boolean canSelect)");
                Log.d(TAG, "mediaInfo = " + mediaInfo);
                Log.d(TAG, "position = " + position);
                Log.d(TAG, "isSelected = " + isSelected);
                Log.d(TAG, "canSelect = " + canSelect);

                // Check for Camera Permission.
                if (mediaInfo.isCapture()) {
                    if (ActivityCompat.checkSelfPermission(MediaPickerPagingActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        doTakePicture();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQ_CODE_PERM_CAMERA);
                        }
                    }
                    return;
                }

                // Check for SELECT MAX Count.
                if (!canSelect) {
                    String errorMsg = mAlbumMediaListAdapter.getSelectErrorMsg();
                    Toast.makeText(MediaPickerPagingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // update for select status.
                updateMediaListView();

                // After a new pick the strip scrolls to its end, where the item was just added.
                if (isSelected) {
                    rv_selected_media_list.smoothScrollToPosition(mSelectedMediaListAdapter.getItemCount());
                }
            }

            @Override
            public void onItemEditClick(MediaInfo mediaInfo, int position) {
                Log.i(TAG, "onItemEditClick(MediaInfo mediaInfo, int position)");
                // The edit intent grants read access to the image URI; the result comes back
                // through startEditImageActivityResultCallback, and with no editor installed a
                // toast is shown instead.
                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setDataAndType(mediaInfo.uri, "image/*");
                editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startEditImageActivityResultCallback.launch(editIntent);

                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ActivityNotFoundException : " + e.getMessage());
                    Toast.makeText(MediaPickerPagingActivity.this, "이미지 편집앱이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        NestedScrollView ns_more_load = findViewById(
                res.getIdentifier("ns_more_load", "id", getPackageName()));
        // The grid sits inside a NestedScrollView, so paging is driven by that view's scroll, not
        // the RecyclerView's.
        ns_more_load.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Load the next page once scrolled to the bottom.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    // Fires only when scrollY equals content height minus viewport height, the
                    // exact bottom: content 3000 px and viewport 1200 px trigger at scrollY 1800.
                    // The page is for the album at album_position.
                    mAlbumMediaListAdapter.loadMore(mAlbumListAdapter.getAlbum(album_position));
                }

            }
        });
        rv_media_list.setAdapter(mAlbumMediaListAdapter);
    }

    /**
     * Adds the same right gap after every strip item, the last one included.
     */
    class HSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int hSpace;

        public HSpaceItemDecoration(int hSpace) {
            this.hSpace = hSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right edge gets space; left, top and bottom stay 0.
            outRect.right = this.hSpace;
        }
    }

    /**
     * Runs on the UI thread after a media scan of a new or edited photo finishes.
     */
    private void reloadAll() {
        // Before the lists are built (permission not yet answered) there is nothing to reload;
        // once built, they show the new photo.
        if (mAlbumListAdapter == null) return;
        // Album List 를 갱신
        mAlbumListAdapter.update();
        // Album 에서 Selected Album 으로 갱신.
        mAlbumMediaListAdapter.addTakePictureMediaInfoInSelected();
        // 모두(imgCount, selectCount)
        updateAllView(mAlbumListAdapter.getSelectedAlbum());
        // 선택된 Media List 는 맨 뒤로(Scroll)
        rv_selected_media_list.smoothScrollToPosition(mSelectedMediaListAdapter.getItemCount());
        // Media List 는 맨 앞으로(Scroll)
        rv_media_list.smoothScrollToPosition(0);
    }

    /**
     * Must run after setAlbumMediaList, because the strip adapter starts from that adapter's
     * selection list.
     */
    private void setSelectedMediaList() {
        // LayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected_media_list.setLayoutManager(layoutManager);
        rv_selected_media_list.setItemAnimator(new DefaultItemAnimator());
        // ItemDecoration
        int spacing = getResources().getDimensionPixelSize(
                res.getIdentifier(
                        "selected_media_list_space",
                        "dimen",
                        getPackageName()
        ));
        Log.e(TAG, "spacing = " + spacing);
        // The gap comes from the selected_media_list_space dimen, in pixels.
        rv_selected_media_list.addItemDecoration(new HSpaceItemDecoration(spacing));

        // Adapter.
        mSelectedMediaListAdapter = new SelectedMediaListAdapter(this, mAlbumMediaListAdapter.getSelectedMediaInfoList(), getResources());
        mSelectedMediaListAdapter.setOnDeleteClickListener(new SelectedMediaListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(MediaInfo mediaInfo, int position) {
                Log.i(TAG, "mSelectedMediaListAdapter.onDeleteClick(MediaInfo mediaInfo, int position) = " + position);
                Log.d(TAG, "mediaInfo = " + mediaInfo);
                // mediaList data update.
                updateMediaListView();
            }
        });
        rv_selected_media_list.setAdapter(mSelectedMediaListAdapter);
    }

    /**
     * 선택된 Album 의 Media List 를 Update.
     *
     * @param album Selected Album.
     */
    private void updateAllView(Album album) {
        // Closes the panel (skipped on the first call after creation), then header, counts and
        // album list, then points the grid at the album and refreshes it.
        hideAlbumList();
        updateSelectedAlbumView(album);
        updateSelectedCountView();
        mAlbumListAdapter.notifyDataSetChanged();
        mAlbumMediaListAdapter.setAlbum(album);
        updateMediaListView();
    }

    /**
     * Order: send button, preview toggle, strip list, then the grid redraw.
     */
    private void updateMediaListView() {
        updateSelectedCountView();
        updatePreviewView();
        updateSelectedMediaListView();
        mAlbumMediaListAdapter.notifyDataSetChanged();
    }

    private void showAlbumList() {
        albumListShowHideAnimation(true);
    }

    private void hideAlbumList() {
        albumListShowHideAnimation(false);
    }

    /**
     * Static, so the flag is shared by every instance in the process; each onCreate sets it true
     * again.
     */
    private static boolean isCreatedAction = true;
    private String currentPhotoPath;

    /**
     * Showing makes the backdrop visible before the slide so the slide can be seen; during either
     * slide the backdrop is transparent, and on end it gets the dim color (show) or becomes GONE
     * (hide).
     */
    private void albumListShowHideAnimation(final boolean isShow) {
        // The first call after creation is skipped.
        if (isCreatedAction) {
            isCreatedAction = false;
            return;
        }

        if (isShow) {
            flayout_album_list_bg.setVisibility(View.VISIBLE);
        }

        Animation animation;
        if (isShow) {
            animation = AnimationUtils.loadAnimation(this, res.getIdentifier("mp_bottom_slide_up", "anim", getPackageName()));
        } else {
            animation = AnimationUtils.loadAnimation(this, res.getIdentifier("mp_bottom_slide_down", "anim", getPackageName()));
        }

        int mp_bg_dim = res.getIdentifier("mp_bg_dim", "color", getPackageName());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flayout_album_list_bg.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow) {
                    flayout_album_list_bg.setVisibility(View.VISIBLE);
                    flayout_album_list_bg.setBackgroundResource(mp_bg_dim);
                } else {
                    flayout_album_list_bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flayout_album_list_bg.startAnimation(animation);
    }

    private void updateSelectedAlbumView(Album album) {
        // Header shows the album's display name and its item count.
        txt_selected_album_name.setText(album.getDisplayName(this, getResources()));
        txt_selected_album_count.setText(String.valueOf(album.getCount()));
    }

    private void updateSelectedCountView() {
        int selectedMediaCount = mAlbumMediaListAdapter.getSelectedCount();
        // The label is the count plus "선택": 3 picks show "3 선택" with the button enabled; 0
        // disables it.
        btn_send.setText(selectedMediaCount + " 선택");

        if (selectedMediaCount == 0) {
            btn_send.setEnabled(false);
        } else {
            btn_send.setEnabled(true);
        }
    }

    private void updatePreviewView() {
        // Preview is usable only while at least one item is picked.
        txt_preview.setEnabled(mAlbumMediaListAdapter.isSelected());
    }

    private void updateSelectedMediaListView() {
        // The strip and the preview text are shown or hidden together, by whether anything is
        // picked.
        if (mAlbumMediaListAdapter.isSelected()) {
            flayout_selected_album_list.setVisibility(View.VISIBLE);
            txt_preview.setVisibility(View.VISIBLE);
        } else {
            flayout_selected_album_list.setVisibility(View.GONE);
            txt_preview.setVisibility(View.GONE);
        }

        mSelectedMediaListAdapter.setMediaInfoList(mAlbumMediaListAdapter.getSelectedMediaInfoList());
    }

    private void doSend() {
        // Sends the current selection straight from the grid adapter.
        sendResult(mAlbumMediaListAdapter.getSelectedMediaInfoList());
    }

    private void doPreview() {
        // The preview receives the selection as EXTRA_MEDIA_INFO_LIST and answers through
        // startPreviewActivityResult.
        Intent intent = new Intent(this, MediaPreviewActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_MEDIA_INFO_LIST", mAlbumMediaListAdapter.getSelectedMediaInfoList());
        startPreviewActivityResult.launch(intent);
    }

    private void setPreviewActivityResultCallback() {
        startPreviewActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.i(TAG, "onActivityResult(ActivityResult result)");
                        Log.d(TAG, "result.toString() = " + result.toString());
                        Log.d(TAG, "result.describeContents() = " + result.describeContents());
                        Log.d(TAG, "result.getResultCode() = " + result.getResultCode());
                        Log.d(TAG, "result.getData() = " + result.getData());
                        Utils.debugIntent(TAG, result.getData());
                        // A cancelled preview sets RESULT_CANCELED but leaves the picker open; any
                        // other code goes to sendPreviewResult, which finishes with RESULT_OK.
                        if (result.getResultCode() == RESULT_CANCELED) {
                            setResult(RESULT_CANCELED);
                        } else {
                            sendPreviewResult(result.getData());
                        }
                    }
                }
        );
    }

    /**
     * Names the file JPEG_ plus a second-level timestamp in public Pictures, creating the folder
     * if absent; createTempFile adds generated characters before .jpg, so two shots in the same
     * second get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the path for the media scan after capture
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void doTakePicture() {
        // Starts only if some app handles the capture intent; otherwise the tap does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so no capture is launched.
                photoFile = createImageFile();
            } catch (IOException ex) {

            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The URI comes from FileProvider under the authority package name plus
                // ".provider", which must match a provider declared by the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName()+".provider",
                        photoFile);
                Log.e(TAG, "photoURI = " + photoURI);
                // The camera app writes the full image to this URI, and currentPhotoPath points at
                // the same file for the scan.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startTakePictureActivityResultCallback.launch(takePictureIntent);
            }
        }
    }

    private void setTakePictureActivityResultCallback() {
        startTakePictureActivityResultCallback = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.i(TAG, "onActivityResult(ActivityResult result)");
                        Log.d(TAG, "result.toString() = " + result.toString());
                        Log.d(TAG, "result.describeContents() = " + result.describeContents());
                        Log.d(TAG, "result.getResultCode() = " + result.getResultCode());
                        Log.d(TAG, "result.getData() = " + result.getData());
                        Utils.debugIntent(TAG, result.getData());

                        // A cancelled capture triggers no scan or reload.
                        if (result.getResultCode() == RESULT_CANCELED) {
                            return;
                        }

                        // Scans the captured file into the media store so reloadAll can find it;
                        // runOnUiThread moves the reload onto the UI thread, since it touches
                        // views.
                        new SingleMediaScanner(getApplicationContext(), currentPhotoPath, new SingleMediaScanner.ScanListener() {
                            @Override
                            public void onScanFinish() {
                                Log.e(TAG, "SingleMediaScanner.onScanFinish()");
                                MediaPickerPagingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadAll();
                                    }
                                });
                            }
                        });
                    }
                }
        );
    }

    private void sendPreviewResult(Intent resultDataIntent) {
        Log.i(TAG, "sendPreviewResult(Intent resultDataIntent)");
        Utils.debugIntent(TAG, resultDataIntent);

        // No data from the preview sends an empty result: "[]" and count 0.
        if (resultDataIntent == null) {
            sendResult(null);
            return;
        } else {
            // Otherwise the preview's own final list is sent, which may differ from the grid's
            // selection.
            ArrayList<MediaInfo> selectedMediaInfoList = resultDataIntent.getParcelableArrayListExtra("EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST");
            sendResult(selectedMediaInfoList);
        }
    }

    /**
     * The caller receives "jsonValue", a JSON array string with one object per selected item, in
     * list order, and the MediaPickLib result extras (items, uris, paths, count). A null list
     * yields "[]". The result is always RESULT_OK, and the activity finishes.
     */
    private void sendResult(ArrayList<MediaInfo> selectedMediaInfoList) {
        int selectedCount = 0;
        ArrayList<Uri> selectedUriList = new ArrayList<>();
        ArrayList<String> selectedPathList = new ArrayList<>();

        JSONArray dataJsonArray = new JSONArray();

        if (selectedMediaInfoList != null) {
            // Two items give count 2, two JSON objects, two URIs and two paths, each list in the
            // same order.
            selectedCount = selectedMediaInfoList.size();
            for (MediaInfo mediaInfo : selectedMediaInfoList) {
                dataJsonArray.put(getMediaInfoJson(mediaInfo));
                selectedUriList.add(mediaInfo.getContentUri());
                // The path comes from PathUtils for the content URI, separately from the path
                // placed in the JSON.
                selectedPathList.add(PathUtils.getPath(this, mediaInfo.getContentUri()));
            }
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("jsonValue", dataJsonArray.toString());
        // A null input list is stored as a null extra while the URI and path lists are empty.
        resultIntent.putParcelableArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST, selectedMediaInfoList);
        resultIntent.putParcelableArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_URI_LIST, selectedUriList);
        resultIntent.putStringArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_PATH_LIST, selectedPathList);
        resultIntent.putExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_COUNT, selectedCount);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * path, source and fullpath all hold the same file path. fileSize is a decimal string, or null
     * when the store has none (size 0 then).
     */
    private JSONObject getMediaInfoJson(MediaInfo mediaInfo) {
        // File path, name and size are read per URI through Utils.
        String filepath = Utils.getFilepath(getApplicationContext(), mediaInfo.uri);
        String filename = Utils.getFilename(getApplicationContext(), mediaInfo.uri);
        String fileSize = Utils.getFileSize(getApplicationContext(), mediaInfo.uri);

        JSONObject mediaInfoJson = new JSONObject();
        try {
            File f = new File(filepath);
            // The timestamp is the file's last-modified time; a missing file gives 0, the epoch.
            Date lastModDate = new Date(f.lastModified());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

            String alias = IOUtils.getSchemeFromFullpath(filepath);

            mediaInfoJson.put("path", filepath);
            mediaInfoJson.put("alias", alias);
            mediaInfoJson.put("source", filepath);
            mediaInfoJson.put("name", filename);
            // The size string is parsed to a long: "20480" is stored as 20480.
            mediaInfoJson.put("size", fileSize == null ? 0L : Long.valueOf(fileSize));
            mediaInfoJson.put("duration", mediaInfo.duration);
            mediaInfoJson.put("type", mediaInfo.mimeType);
            mediaInfoJson.put("fullpath", filepath);
            // Images get created and updated, other media endDate and startDate, all four taken
            // from the same timestamp, formatted like 20240105093000.
            if (mediaInfo.isImage()) {
                mediaInfoJson.put("created", formatter.format(lastModDate));
                mediaInfoJson.put("updated", formatter.format(lastModDate));
            } else {
                mediaInfoJson.put("endDate", formatter.format(lastModDate));
                mediaInfoJson.put("startDate", formatter.format(lastModDate));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException : " + e.getMessage());
        }

        return mediaInfoJson;
    }

    private void setEditImageActivityResultCallback() {
        startEditImageActivityResultCallback = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.i(TAG, "onActivityResult(ActivityResult result)");
                        Log.d(TAG, "result.toString() = " + result.toString());
                        Log.d(TAG, "result.describeContents() = " + result.describeContents());
                        Log.d(TAG, "result.getResultCode() = " + result.getResultCode());
                        Log.d(TAG, "result.getData() = " + result.getData());
                        Utils.debugIntent(TAG, result.getData());

                        // A cancelled edit changes nothing.
                        if (result.getResultCode() == RESULT_CANCELED) {
                            return;
                        }

                        // A result without data cannot name the edited image, so a failure toast
                        // is shown.
                        if (result == null || result.getData() == null) {
                            Toast.makeText(MediaPickerPagingActivity.this, "이미지 편집에 실패했습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The editor returns the URI of its output; its file path is resolved for
                        // the scan.
                        Uri uri = result.getData().getData();
                        String editImagePath = PathUtils.getPath(MediaPickerPagingActivity.this, uri);

                        // The edited file is scanned into the media store, then reloadAll runs on
                        // the UI thread to show and select it.
                        new SingleMediaScanner(getApplicationContext(), editImagePath, new SingleMediaScanner.ScanListener() {
                            @Override
                            public void onScanFinish() {
                                Log.e(TAG, "SingleMediaScanner.onScanFinish()");
                                MediaPickerPagingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadAll();
                                    }
                                });
                            }
                        });
                    }
                }
        );
    }
}
