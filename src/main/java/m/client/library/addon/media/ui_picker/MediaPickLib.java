/*
 * Entry point for starting the media picker and reading its results. It is created through
 * from(Activity) or from(Fragment), and its chained setters write into the process-wide
 * MediaPickerOption singleton. Those values therefore also apply to later pickers in the same
 * process unless they are set again. forResult chooses the plain or paging picker activity from
 * the current paging type and starts it for a result. The static obtain methods read the lists and
 * count back out of the returned Intent under the EXTRA_RESULT keys.
 */
package m.client.library.addon.media.ui_picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

public final class MediaPickLib {
    private static final String TAG = MediaPickLib.class.getSimpleName();

    /**
     * Weak references keep a stored builder from holding a destroyed screen in memory; after
     * collection getActivity returns null and forResult does nothing.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;

    public static final String EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST = "EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST";
    public static final String EXTRA_RESULT_SELECTED_MEDIA_URI_LIST = "EXTRA_RESULT_SELECTED_MEDIA_URI_LIST";
    public static final String EXTRA_RESULT_SELECTED_MEDIA_PATH_LIST = "EXTRA_RESULT_SELECTED_MEDIA_PATH_LIST";

    public static final String EXTRA_RESULT_SELECTED_MEDIA_COUNT = "EXTRA_RESULT_SELECTED_MEDIA_COUNT";
    private MediaPickLib(Activity activity) {
        this(activity, null);
    }

    /**
     * fragment.getActivity() is null for a fragment that is not attached, which makes forResult a
     * no-op.
     */
    private MediaPickLib(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    /**
     * The single-argument activity path wraps null here, so getFragment returns null and the
     * activity starts the picker.
     */
    private MediaPickLib(Activity activity, Fragment fragment) {
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static MediaPickLib from(Activity activity) {
        return new MediaPickLib(activity);
    }

    public static MediaPickLib from(Fragment fragment) {
        return new MediaPickLib(fragment);
    }

    public static List<MediaInfo> obtainMediaInfoResult(Intent data) {
        // getParcelableArrayListExtra returns null when the Intent has no such extra.
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST);
    }

    public static List<Uri> obtainUriResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTED_MEDIA_URI_LIST);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTED_MEDIA_PATH_LIST);
    }

    public static int obtainCountResult(Intent data) {
        // Yields 0 when the extra is absent.
        return data.getIntExtra(EXTRA_RESULT_SELECTED_MEDIA_COUNT, 0);
    }

    @Nullable
    Activity getActivity() {
        return mActivity.get();
    }

    @Nullable
    Fragment getFragment() {
        return mFragment != null ? mFragment.get() : null;
    }

    /**
     * The picker class is read from the paging type at this moment, so setPagingType must come
     * before forResult. When created from a fragment, the result goes to that fragment's
     * onActivityResult; otherwise it goes to the activity's.
     */
    public void forResult(int requestCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent;
        if (MediaPickerOption.getInstance().getPagingType() == MediaPickerOption.PagingType.NONE) {
            intent = new Intent(activity, MediaPickerActivity.class);
        } else {
            intent = new Intent(activity, MediaPickerPagingActivity.class);
        }
        Fragment fragment = getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * validateSelect runs after the new count is stored. For example, with 5 items preselected,
     * setSelectableCount(3) leaves the count at 5.
     */
    public MediaPickLib setSelectableCount(int selectableCount) {
        MediaPickerOption.getInstance().setSelectableCount(selectableCount);
        validateSelect();
        return this;
    }

    public MediaPickLib setShowMediaType(MediaPickerOption.ShowMediaType showMediaType) {
        MediaPickerOption.getInstance().setShowMediaType(showMediaType);
        return this;
    }

    public MediaPickLib setSelectedMediaInfoList(String mediaInfoListJsonString) {
        // The string is converted by MediaInfo.valueOf, and the selectable count is then raised if
        // the list is larger.
        MediaPickerOption.getInstance().setSelectedMediaInfoList(MediaInfo.valueOf(mediaInfoListJsonString));
        validateSelect();
        return this;
    }

    public MediaPickLib setPagingType(MediaPickerOption.PagingType pagingType) {
        MediaPickerOption.getInstance().setPagingType(pagingType);
        return this;
    }

    public MediaPickLib setPagingCount(int pagingCount) {
        MediaPickerOption.getInstance().setPagingCount(pagingCount);
        return this;
    }

    /**
     * Only ever raises the count, never lowers it. With selectable 2 and 4 preselected, it becomes
     * 4. A null list counts as 0 and changes nothing.
     */
    private MediaPickLib validateSelect() {
        int selectableCount = MediaPickerOption.getInstance().getSelectableCount();
        List<MediaInfo> selectedMediaInfoList = MediaPickerOption.getInstance().getSelectedMediaInfoList();
        int selectedCount = (selectedMediaInfoList != null) ? selectedMediaInfoList.size() : 0;
        if (selectedCount > selectableCount) {
            MediaPickerOption.getInstance().setSelectableCount(selectedCount);
        }
        return this;
    }
}
