/*
 * Holds the picker settings as one process-wide instance that MediaPickLib writes and the picker
 * screens read. The instance is created through a holder class the first time getInstance is
 * called. Java class initialization runs that creation exactly once, even if several threads call
 * getInstance. The fields are plain, unsynchronized values with defaults: no paging, multi-select,
 * all media types, an unlimited count and no preselection. Each getter returns the last value
 * stored.
 */
package m.client.library.addon.media.ui_picker;

import java.util.List;

public class MediaPickerOption {
    @SuppressWarnings("unused")
    private static final String TAG = MediaPickerOption.class.getSimpleName();

    private static class InnerInstanceClazz {
        private static final MediaPickerOption instance = new MediaPickerOption();
    }

    public static MediaPickerOption getInstance() {
        return InnerInstanceClazz.instance;
    }

    private MediaPickerOption() {
    }

    public enum ShowMediaType {
        ALL,
        IMAGE,
        VIDEO
    }

    public enum SelectType {
        SINGLE,
        MULTI
    }

    public enum PagingType {
        NONE,
        PAGING
    }

    private PagingType mPagingType = PagingType.NONE;
    private SelectType mSelectType = SelectType.MULTI;
    private ShowMediaType mShowMediaType = ShowMediaType.ALL;

    /**
     * Integer.MAX_VALUE acts as no limit; MediaPickLib.validateSelect may only raise it.
     */
    private int mSelectableCount = Integer.MAX_VALUE;    // default select unlimit media count.
    /**
     * Null until set; the list is stored by reference, and validateSelect counts null as zero
     * selected.
     */
    private List<MediaInfo> mSelectedMediaInfoList;

    /**
     * Stays -1 until setPagingCount is called.
     */
    private int mPagingCount = -1;

    public void setSelectableCount(int selectableCount) {
        mSelectableCount = selectableCount;
    }

    public int getSelectableCount() {
        return mSelectableCount;
    }

    public void setSelectedMediaInfoList(List<MediaInfo> selectedMediaInfoList) {
        mSelectedMediaInfoList = selectedMediaInfoList;
    }

    public List<MediaInfo> getSelectedMediaInfoList() {
        return mSelectedMediaInfoList;
    }

    public void setShowMediaType(ShowMediaType showMediaType) {
        mShowMediaType = showMediaType;
    }

    public ShowMediaType getShowMediaType() {
        return mShowMediaType;
    }

    public void setPagingType(PagingType pagingType) {
        mPagingType = pagingType;
    }

    public PagingType getPagingType() {
        return mPagingType;
    }

    public void setPagingCount(int pagingCount) {
        mPagingCount = pagingCount;
    }

    public int getPagingCount() {
        return mPagingCount;
    }
}
