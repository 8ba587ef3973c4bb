/*
 * Runs a media picker screen with an album list overlay, a three-column media grid and a
 * horizontal strip of the current selection, and returns the chosen items to the caller as an
 * activity result. Selection state lives in the media grid adapter; the strip, the send button and
 * the preview button are refreshed from it through updateMediaListView. On API 33 and later the
 * lists are built only after the media permission request is answered; below that they are built
 * directly in onCreate. Camera capture and external image editing run through result launchers,
 * and each new file is media-scanned before reloadAll redraws the lists.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import java.util.List;

import m.client.android.library.core.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPickerActivity extends AppCompatActivity {
	private static final String TAG = MediaPickerActivity.class.getSimpleName();

	/**
	 * Request code for the runtime camera prompt; the media permission prompt uses 999, so
	 * onRequestPermissionsResult can tell the two answers apart.
	 */
	private static final int REQ_CODE_PERM_CAMERA = 12345;

	private ImageView img_close;
	private RelativeLayout rlayout_selected_album;
	private TextView txt_selected_album_name;
	private TextView txt_selected_album_count;
	private Button btn_send;

	private FrameLayout flayout_album_list_bg;
	private FrameLayout flayout_selected_album_list;

	private RecyclerView rv_selected_media_list;
	private SelectedMediaListAdapter mSelectedMediaListAdapter;

	private RecyclerView rv_album_list;
	private AlbumListAdapter mAlbumListAdapter;

	private RecyclerView rv_media_list;
	private AlbumMediaListAdapter mAlbumMediaListAdapter;

    private TextView txt_preview;

	/**
	 * Launchers are created in onCreate, because registerForActivityResult must be called before
	 * the activity reaches STARTED or it throws.
	 */
	private ActivityResultLauncher<Intent> startPreviewActivityResult;
	private ActivityResultLauncher<Intent> startTakePictureActivityResultCallback;
	private ActivityResultLauncher<Intent> startEditImageActivityResultCallback;

	Resources res;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		// Restores the capture file path so that, if the activity was recreated while the camera
		// app was open, the camera callback still scans the right file.
		if (savedInstanceState != null) currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
		int layout = res.getIdentifier("activity_media_ui_picker", "layout", getPackageName());
		setContentView(layout);

		// Set before any list is built so that the hideAlbumList call made by the first
		// updateAllView is skipped and no slide-down animation plays on first display.
		isCreatedAction = true;

		initView();
		setPreviewActivityResultCallback();
		setTakePictureActivityResultCallback();
		setEditImageActivityResultCallback();

		// API 34 and later request partial access plus images and video, API 33 requests camera
		// plus images and video, and older versions skip the request and build the lists at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			final String[] mediaPermissions = {
				Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
				Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO
			};
			checkPermissions(mediaPermissions);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
			final String[] mediaPermissions = {
				Manifest.permission.CAMERA,
				Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO
			};
			checkPermissions(mediaPermissions);
		} else {
			// Order matters: setAlbumList creates the album adapter read by getAlbum(0), and
			// setAlbumMediaList creates the grid adapter that setSelectedMediaList and
			// updateAllView read.
			setAlbumList();
			setAlbumMediaList(mAlbumListAdapter.getAlbum(0));
			mAlbumMediaListAdapter.addSelectedMediaInfoList(MediaPickerOption.getInstance().getSelectedMediaInfoList());
			setSelectedMediaList();
			updateAllView(mAlbumListAdapter.getAlbum(0));
		}
	}
	/**
	 * Copies the array into a list and back, then asks for all of the permissions in one prompt
	 * with code 999; the arrays passed here are never empty, and the method returns true whatever
	 * happens.
	 */
	private boolean checkPermissions(String[] mediaPermissions) {
		ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(mediaPermissions));
		if(permissionList.size() > 0){
			String[] requestPermissions = new String[permissionList.size()];
			requestPermissions = permissionList.toArray(requestPermissions);
			ActivityCompat.requestPermissions(this, requestPermissions, 999);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentPhotoPath", currentPhotoPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open album overlay; only when the overlay is hidden does it leave
		// the screen.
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

		// Logs, for each permission, whether the system would show a rationale, as a debugging aid
		// only.
		for (int i = 0; i < permissions.length; i++) {
			Log.e(TAG, permissions[i] + " need rationale = " + ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
		}

		// After a camera prompt, capture starts only if CAMERA is now granted; a refusal is only
		// logged and the grid stays as it was.
		if (requestCode == REQ_CODE_PERM_CAMERA) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// Permission is granted. Continue the action or workflow
				// in your app.
				doTakePicture();
			} else {
				Log.e(TAG, "Permissions were NOT granted.");
			}
		}

		// The lists are built here whatever grantResults holds, seeding the grid with the
		// selection stored in MediaPickerOption, exactly as onCreate does below API 33.
		if (requestCode == 999){
			//권한 요청 응답 처리
			setAlbumList();
			setAlbumMediaList(mAlbumListAdapter.getAlbum(0));
			mAlbumMediaListAdapter.addSelectedMediaInfoList(MediaPickerOption.getInstance().getSelectedMediaInfoList());
			setSelectedMediaList();
			updateAllView(mAlbumListAdapter.getAlbum(0));

		}
	}

	/**
	 * activity 종료시 필요한 정리 작업
	 */
	private void release() {
		// the lists don't exist yet if the screen goes before the media permission answer
		if (mAlbumListAdapter != null) mAlbumListAdapter.release();
	}

	/**
	 * activity에 필요한 view들의 초기화
	 */
	private void initView() {
		// Views, layouts and other resources are looked up by name through getIdentifier at
		// runtime, so renaming a resource breaks these lookups without a compile error.
		img_close = findViewById(res.getIdentifier("img_close","id",getPackageName()));
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports RESULT_CANCELED with no data, unlike doSend, which always
				// reports RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		rlayout_selected_album = findViewById(res.getIdentifier("rlayout_selected_album","id",getPackageName()));
		rlayout_selected_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlbumList();
			}
		});

		btn_send = findViewById(res.getIdentifier("btn_send","id",getPackageName()));
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});

		txt_selected_album_name = findViewById(res.getIdentifier("txt_selected_album_name","id",getPackageName()));
		txt_selected_album_count = findViewById(res.getIdentifier("txt_selected_album_count","id",getPackageName()));

		flayout_album_list_bg = findViewById(res.getIdentifier("flayout_album_list_bg","id",getPackageName()));
		flayout_album_list_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAlbumList();
			}
		});
		rv_album_list = findViewById(res.getIdentifier("rv_album_list","id",getPackageName()));
		rv_media_list = findViewById(res.getIdentifier("rv_media_list","id",getPackageName()));
		flayout_selected_album_list = findViewById(res.getIdentifier("flayout_selected_album_list","id",getPackageName()));
		rv_selected_media_list = findViewById(res.getIdentifier("rv_selected_media_list","id",getPackageName()));

		txt_preview = findViewById(res.getIdentifier("txt_preview","id",getPackageName()));
        // The preview button starts disabled; updatePreviewView enables it once the grid adapter
        // reports a selection.
        txt_preview.setEnabled(false);
		txt_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPreview();
			}
		});
	}

	/**
	 * activity 초기 step1 album list 설정
	 */
	private void setAlbumList() {
		String[] item_list = getResources().getStringArray(res.getIdentifier("album_type", "array", getPackageName()));

		final List<String> albumTypeList = new ArrayList<>();
		for (String i : item_list) {
			albumTypeList.add(i);
		}

		// Choosing an album runs updateAllView, which also hides the overlay and points the grid
		// at that album.
		mAlbumListAdapter = new AlbumListAdapter(this, getResources());
		mAlbumListAdapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Album album, int position) {
				Log.i(TAG, "onItemClick(Album album, int position) = " + position);
				Log.d(TAG, "album = " + album);

				updateAllView(album);
			}
		});
		rv_album_list.setLayoutManager(new LinearLayoutManager(this));
		DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), getResources().getIdentifier("album_list_divider", "drawable", getPackageName())));

		rv_album_list.addItemDecoration(decoration);
		rv_album_list.setAdapter(mAlbumListAdapter);
	}

	/**
	 * activity 초기 step2 album media list 설정
	 *
	 * @param album 자세한 데이터
	 */
	private void setAlbumMediaList(Album album) {
		// Shows the media grid three cells per row.
		rv_media_list.setLayoutManager(new GridLayoutManager(this, 3));
		mAlbumMediaListAdapter = new AlbumMediaListAdapter(this, album, getResources());
		mAlbumMediaListAdapter.setOnItemClickListener(new AlbumMediaListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(MediaInfo mediaInfo, int position, boolean isSelected, boolean canSelect) {
				Log.i(TAG, "mAlbumMediaListAdapter.onItemClick(MediaInfo mediaInfo, int position, boolean isSelected, boolean canSelect)");
				Log.d(TAG, "mediaInfo = " + mediaInfo);
				Log.d(TAG, "position = " + position);
				Log.d(TAG, "isSelected = " + isSelected);
				Log.d(TAG, "canSelect = " + canSelect);

				// The capture cell opens the camera when CAMERA is granted; otherwise it asks for
				// it on API 23 and later, and the answer arrives in onRequestPermissionsResult
				// under REQ_CODE_PERM_CAMERA.
				if (mediaInfo.isCapture()) {
					if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						doTakePicture();
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CODE_PERM_CAMERA);
						}
					}
					return;
				}

				// When the adapter refuses a selection, its own error message is shown as a toast
				// and no views are refreshed.
				if (!canSelect) {
					String errorMsg = mAlbumMediaListAdapter.getSelectErrorMsg();
					Toast.makeText(MediaPickerActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

					return;
				}

				updateMediaListView();

				if (isSelected) {
					// After a new selection, the strip scrolls toward its end, where the newly
					// added item is shown.
					rv_selected_media_list.smoothScrollToPosition(mSelectedMediaListAdapter.getItemCount());
				}
			}

			@Override
			public void onItemEditClick(MediaInfo mediaInfo, int position) {
				Log.i(TAG, "onItemEditClick(MediaInfo mediaInfo, int position)");

				// Asks any installed editor to edit the image, granting it read access to the
				// item's URI; the outcome is handled by the edit launcher's callback.
				final Intent editIntent = new Intent(Intent.ACTION_EDIT);

				// Give the URI to the image file
				editIntent.setDataAndType(mediaInfo.uri, "image/*");

				editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try {
					startEditImageActivityResultCallback.launch(editIntent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "ActivityNotFoundException : " + e.getMessage());
					Toast.makeText(MediaPickerActivity.this, "이미지 편집앱이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		rv_media_list.setAdapter(mAlbumMediaListAdapter);
	}

	/**
	 * Gives each strip item a fixed right margin of hSpace pixels, taken from the
	 * selected_media_list_space dimension.
	 */
	class HSpaceItemDecoration extends RecyclerView.ItemDecoration {
		private final int hSpace;

		public HSpaceItemDecoration(int hSpace) {
			this.hSpace = hSpace;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// 아이템 오른쪽에 hSpace 만큼의 여백을 추가한다.
			outRect.right = hSpace;
		}
	}

	/**
	 * Called after a captured or edited file has been scanned: refreshes the album data, adds the
	 * new picture to the selection, redraws for the current album, then scrolls the strip to its
	 * end and the grid to its top.
	 */
	private void reloadAll() {
		// Before the lists are built (permission not yet answered) there is nothing to reload;
		// once built, they show the new photo.
		if (mAlbumListAdapter == null) return;
		mAlbumListAdapter.update();
		mAlbumMediaListAdapter.addTakePictureMediaInfoInSelected();
		updateAllView(mAlbumListAdapter.getSelectedAlbum());
		rv_selected_media_list.smoothScrollToPosition(mSelectedMediaListAdapter.getItemCount());
		rv_media_list.smoothScrollToPosition(0);
	}

	/**
	 * activity 초기 step3.1 selected media list 설정
	 */
	private void setSelectedMediaList() {
		// The selected strip scrolls horizontally, with default animations for added and removed
		// items.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		rv_selected_media_list.setLayoutManager(layoutManager);
		rv_selected_media_list.setItemAnimator(new DefaultItemAnimator());

		final int spacing = getResources().getDimensionPixelSize(res.getIdentifier("selected_media_list_space", "dimen", getPackageName()));
		Log.e(TAG, "spacing = " + spacing);
		rv_selected_media_list.addItemDecoration(new HSpaceItemDecoration(spacing));

		// The strip adapter starts from the grid adapter's selected list; every later refresh
		// passes that list again through updateSelectedMediaListView.
		mSelectedMediaListAdapter = new SelectedMediaListAdapter(this, mAlbumMediaListAdapter.getSelectedMediaInfoList(), getResources());
		mSelectedMediaListAdapter.setOnDeleteClickListener(new SelectedMediaListAdapter.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(MediaInfo mediaInfo, int position) {
				Log.i(TAG, "mSelectedMediaListAdapter.onDeleteClick(MediaInfo mediaInfo, int position) = " + position);
				Log.d(TAG, "mediaInfo = " + mediaInfo);

				// After a delete in the strip, the grid, the count and the preview state are
				// redrawn from the grid adapter.
				updateMediaListView();
			}
		});
		rv_selected_media_list.setAdapter(mSelectedMediaListAdapter);
	}

	/**
	 * 전체 VIEW 업데이트
	 *
	 * @param album 자세한 데이터
	 */
	private void updateAllView(Album album) {
		// Hides the overlay, updates the header and the send count, then points the grid at the
		// album and redraws everything that depends on the selection.
		hideAlbumList();
		updateSelectedAlbumView(album);
		updateSelectedCountView();

		mAlbumListAdapter.notifyDataSetChanged();
		mAlbumMediaListAdapter.setAlbum(album);
		updateMediaListView();
	}

	/**
	 * media list VIEW 전체 업데이트
	 */
	private void updateMediaListView() {
		// Every view that depends on the selection is refreshed from the grid adapter, then the
		// grid itself is redrawn.
		updateSelectedCountView();
        updatePreviewView();
		updateSelectedMediaListView();

		mAlbumMediaListAdapter.notifyDataSetChanged();
	}

	/**
	 * Album List View 보이기
	 */
	private void showAlbumList() {
		albumListShowHideAnimation(true);
	}

	/**
	 * Album List Hide
	 */
	private void hideAlbumList() {
		albumListShowHideAnimation(false);
	}

	/**
	 * Static, so the flag is shared by every instance of this activity; onCreate sets it to true
	 * again on each creation.
	 */
	private static boolean isCreatedAction = true;
	/**
	 * Set by createImageFile, saved across recreation, and read by the camera callback to know
	 * which file to scan.
	 */
	private String currentPhotoPath;

	/**
	 * Album list show hide 애니메이션 적용
	 *
	 * @param isShow 보이거나 감출지 여부
	 */
	private void albumListShowHideAnimation(final boolean isShow) {
		// Consumes the one-time flag, so the first call after onCreate does nothing, whether it
		// asks to show or to hide.
		if (isCreatedAction) {
			isCreatedAction = false;
			return;
		}

		// The overlay must be visible before it is shown sliding up, or the animation would not be
		// drawn.
		if (isShow) {
			flayout_album_list_bg.setVisibility(View.VISIBLE);
		}

		Animation animation;
		if (isShow) {
			animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("mp_bottom_slide_up","anim",getPackageName()));
		} else {
			animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("mp_bottom_slide_down","anim",getPackageName()));
		}

        final int mp_bg_dim = res.getIdentifier("mp_bg_dim","color",getPackageName());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The dim background is cleared while sliding; at the end a shown overlay gets the
				// mp_bg_dim color and a hidden one becomes GONE.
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

	/**
	 * 앨범 이름 업데이트
	 *
	 * @param album 자세한 데이터
	 */
	private void updateSelectedAlbumView(Album album) {
		// Header shows the album's display name and its item count.
		txt_selected_album_name.setText(album.getDisplayName(this, getResources()));
		txt_selected_album_count.setText(String.valueOf(album.getCount()));
	}

	/**
	 * 몇개나 선택됫는지 업데이트 카운트
	 */
	private void updateSelectedCountView() {
        // The count comes from the grid adapter, so 3 selected items give the label "3 선택" with
        // the button enabled, and 0 disables the button.
        int selectedMediaCount = mAlbumMediaListAdapter.getSelectedCount();
		btn_send.setText(selectedMediaCount + " 선택");

        if(selectedMediaCount == 0){
            btn_send.setEnabled(false);
        }else{
            btn_send.setEnabled(true);
        }
	}

    private void updatePreviewView() {
        txt_preview.setEnabled(mAlbumMediaListAdapter.isSelected());
    }

	/**
	 * setSelectedMediaList 업데이트
	 */
	private void updateSelectedMediaListView() {
		// The strip and the preview button appear only while something is selected, and the
		// strip's list is replaced with the current selection each time.
		if (mAlbumMediaListAdapter.isSelected()) {
			flayout_selected_album_list.setVisibility(View.VISIBLE);
            txt_preview.setVisibility(View.VISIBLE);
		} else {
			flayout_selected_album_list.setVisibility(View.GONE);
            txt_preview.setVisibility(View.GONE);
		}

		mSelectedMediaListAdapter.setMediaInfoList(mAlbumMediaListAdapter.getSelectedMediaInfoList());
	}

	/**
	 * 선택한 미디어정보를 send
	 */
	private void doSend() {
		sendResult(mAlbumMediaListAdapter.getSelectedMediaInfoList());
	}

	/**
	 * 선택한 미디어 미리보기 화면 실행
	 */
	private void doPreview() {
		// Passes the current selection to the preview screen under EXTRA_MEDIA_INFO_LIST; its
		// answer comes back to the preview callback.
		Intent intent = new Intent(this, MediaPreviewActivity.class);
		intent.putParcelableArrayListExtra("EXTRA_MEDIA_INFO_LIST", mAlbumMediaListAdapter.getSelectedMediaInfoList());
		startPreviewActivityResult.launch(intent);
	}

	/**
	 * 미리보기 화면 결과 처리 설정
	 */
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

						// A cancelled preview only sets RESULT_CANCELED and leaves the picker
						// open; any other result is handed to sendPreviewResult, which finishes
						// this screen.
						if(result.getResultCode() == RESULT_CANCELED){
							//뒤로
							setResult(RESULT_CANCELED);
						}else {
							sendPreviewResult(result.getData());
						}
					}
				});
	}


	/**
	 * Creates a uniquely named JPEG file in the public Pictures directory, with the JPEG_ prefix,
	 * the current time as yyyyMMdd_HHmmss and random digits added by createTempFile. Records its
	 * path in currentPhotoPath as a side effect.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists())
			storageDir.mkdirs();
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Save a file: path for use with ACTION_VIEW intents
		currentPhotoPath = image.getAbsolutePath();

		return image;
	}

	private void doTakePicture() {
		// Does nothing if no camera app can handle the intent or if the file cannot be created;
		// the IOException is swallowed, leaving photoFile null.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is the package name plus ".provider", which must match a
				// FileProvider declared for this app, or getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(this,
						getPackageName() + ".provider",
						photoFile);
				Log.e(TAG, "photoURI = " + photoURI);

				// With EXTRA_OUTPUT the camera writes straight into the file, so the callback
				// finds the photo through currentPhotoPath rather than through the result data.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

				startTakePictureActivityResultCallback.launch(takePictureIntent);
			}
		}
	}

	/**
	 * 카메라를 사용하기 위한 세팅
	 */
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

						if(result.getResultCode() == RESULT_CANCELED){
							//뒤로..

						}else {
							// The new photo is registered with the media store before the lists
							// are rebuilt, so reloadAll can find it; runOnUiThread moves the
							// reload onto the main thread, because it touches views.
							new SingleMediaScanner(getApplicationContext(), currentPhotoPath, new SingleMediaScanner.ScanListener() {
								@Override
								public void onScanFinish() {
									Log.e(TAG, "SingleMediaScanner.onScanFinish()");

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											reloadAll();
										}
									});
								}
							});
						}
					}
				});

	}

	private void sendPreviewResult(Intent resultDataIntent) {
		Log.i(TAG, "sendPreviewResult(Intent resultDataIntent)");

		Utils.debugIntent(TAG, resultDataIntent);

		// A preview that returns no data is reported as an empty OK result, not as a cancel.
		if (resultDataIntent == null) {
            sendResult(null);
        } else {
            ArrayList<MediaInfo> selectedMediaInfoList = resultDataIntent.getParcelableArrayListExtra("EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST");
            sendResult(selectedMediaInfoList);
        }
    }

	/**
	 * 넘어온 mediaInfo json형태로 전달
	 * @param selectedMediaInfoList 선택된 미디어 목록
	 */
	private void sendResult(ArrayList<MediaInfo> selectedMediaInfoList) {
		// Builds three parallel lists with one entry per item: JSON objects, content URIs and file
		// paths. For two items the result holds a JSON array of two objects and a count of 2; for
		// a null list the arrays are empty, the count is 0 and the info-list extra is null.
		final ArrayList<Uri> selectedUriList = new ArrayList<Uri>();
		final ArrayList<String> selectedPathList = new ArrayList<String>();
		JSONArray dataJsonArray = new JSONArray();
		if (selectedMediaInfoList != null) {
			for (MediaInfo mediaInfo : selectedMediaInfoList) {
				dataJsonArray.put(getMediaInfoJson(mediaInfo));
				selectedUriList.add(mediaInfo.getContentUri());
				selectedPathList.add(PathUtils.getPath(this, mediaInfo.getContentUri()));
			}
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("jsonValue",dataJsonArray.toString());
		resultIntent.putParcelableArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST, selectedMediaInfoList);
		resultIntent.putParcelableArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_URI_LIST, selectedUriList);
		resultIntent.putStringArrayListExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_PATH_LIST, selectedPathList);
		resultIntent.putExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_COUNT, selectedUriList.size());
		// The result is always RESULT_OK, even when nothing was selected, and the screen finishes
		// at once.
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * mediaInfo를 결과 json으로 변환
	 */
	private JSONObject getMediaInfoJson(MediaInfo mediaInfo) {
		// fileSize is a decimal string, or null when the store has none (size 0 then).
		String filepath = Utils.getFilepath(getApplicationContext(), mediaInfo.uri);
		String filename = Utils.getFilename(getApplicationContext(), mediaInfo.uri);
		String fileSize = Utils.getFileSize(getApplicationContext(), mediaInfo.uri);

		final JSONObject mediaInfoJson = new JSONObject();
		try {
			// The file is opened only to read its last-modified time, which fills the date fields
			// below.
			File file = new File(filepath);

			Date lastModifyDate = new Date(file.lastModified());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

            String alias = IOUtils.getSchemeFromFullpath(filepath);

			mediaInfoJson.put("path", filepath);
			mediaInfoJson.put("alias", alias);
			mediaInfoJson.put("source", filepath);
			mediaInfoJson.put("name", filename);
			mediaInfoJson.put("size", fileSize == null ? 0L : Long.valueOf(fileSize));
			mediaInfoJson.put("duration", mediaInfo.duration);
			mediaInfoJson.put("type", mediaInfo.mimeType);
			mediaInfoJson.put("fullpath", filepath);
			// Images get created and updated, while other media get startDate and endDate; all
			// four carry the same last-modified time as a 14-digit yyyyMMddHHmmss string.
			if(mediaInfo.isImage()) {
				mediaInfoJson.put("created", format.format(lastModifyDate));
				mediaInfoJson.put("updated", format.format(lastModifyDate));
			}
			else {
				mediaInfoJson.put("endDate", format.format(lastModifyDate));
				mediaInfoJson.put("startDate", format.format(lastModifyDate));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException : " + e.getMessage());
		}

		return mediaInfoJson;
	}



	////////////////////////////////////////////////////////////////////////
	// Edit Activity
	////////////////////////////////////////////////////////////////////////
	/**
	 * 이미지 편집 결과 처리 설정
	 */
	private void setEditImageActivityResultCallback() {
		// A cancelled edit does nothing; a result without data shows a failure toast; otherwise
		// the edited image's path is resolved from the returned URI, scanned into the media store,
		// and the lists are reloaded on the main thread.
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

						if(result.getResultCode() == RESULT_CANCELED){
							//뒤로..

						}else {
							if (result == null || result.getData() == null) {
								Toast.makeText(MediaPickerActivity.this, "이미지 편집에 실패했습니다.", Toast.LENGTH_SHORT).show();
								return;
							}

							final Uri uri = result.getData().getData();

							final String editImagePath = PathUtils.getPath(MediaPickerActivity.this, uri);
							new SingleMediaScanner(getApplicationContext(), editImagePath, new SingleMediaScanner.ScanListener() {
								@Override
								public void onScanFinish() {
									Log.e(TAG, "SingleMediaScanner.onScanFinish()");

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											reloadAll();
										}
									});
								}
							});
						}
					}
				});
	}

}
