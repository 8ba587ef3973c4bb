/*
 * Full-screen preview of a list of MediaInfo received under EXTRA_MEDIA_INFO_LIST, paged with
 * ViewPager2 and MediaPagerAdapter. Every item starts selected. The select badge toggles the
 * current page in a separate selection list and shows its 1-based place in that list. Send returns
 * the selection under MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST with RESULT_OK, and close
 * returns RESULT_CANCELED. Layouts, ids and drawables are found by name through getIdentifier.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MediaPreviewActivity extends AppCompatActivity {
    private static final String TAG = MediaPreviewActivity.class.getSimpleName();

    public static final String EXTRA_MEDIA_INFO_LIST = "EXTRA_MEDIA_INFO_LIST";

    /**
     * Page order; fixed after initData and shared with the pager adapter.
     */
    private ArrayList<MediaInfo> mMediaInfoList = new ArrayList<>();
    /**
     * Selection order; deselecting and reselecting an item moves it to the end.
     */
    private ArrayList<MediaInfo> mSelectedMediaInfoList = new ArrayList<>();

    private TextView txt_page;
    private Button btn_send;
    private ImageView img_close;
    private TextView txt_select;

    private ViewPager2 viewpager2;
    private MediaPagerAdapter mMediaPagerAdapter;

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res = getResources();

        int layout = res.getIdentifier("mp_activity_media_preview", "layout", getPackageName());
        setContentView(layout);

        // Order matters: the lists must be filled and viewpager2 found before setViewPager2 builds
        // the adapter over mMediaInfoList.
        initData();
        initView();
        setViewPager2();
    }

    private void initData() {
        Intent intent = getIntent();
        // addAll throws NullPointerException if the launching Intent lacks this extra.
        mMediaInfoList.addAll(intent.getParcelableArrayListExtra(EXTRA_MEDIA_INFO_LIST));
        // All items start selected, so sending at once returns the whole list in page order.
        mSelectedMediaInfoList.addAll(mMediaInfoList);
    }

    private void initView() {

        int close = res.getIdentifier("img_close", "id", getPackageName());
        int send = res.getIdentifier("btn_send", "id", getPackageName());
        int page = res.getIdentifier("txt_page", "id", getPackageName());
        int select = res.getIdentifier("txt_select", "id", getPackageName());
        int viewpager = res.getIdentifier("viewpager2", "id", getPackageName());

        img_close = findViewById(close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

        btn_send = findViewById(send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend();
            }
        });

        txt_page = findViewById(page);

        txt_select = findViewById(select);
        txt_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect();
            }
        });

        viewpager2 = findViewById(viewpager);
    }

    private void setViewPager2() {
        mMediaPagerAdapter = new MediaPagerAdapter(this, mMediaInfoList, getResources());
        // Each page change refreshes the page counter and the select badge.
        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.e(TAG, "viewpager2.onPageSelected(int position) = " + position);
                updatePageInfoView();
            }
        });
        viewpager2.setAdapter(mMediaPagerAdapter);
    }

    private void toggleSelect() {
        Log.i(TAG, "toggleSelect() viewpager2.getCurrentItem() = " + viewpager2.getCurrentItem());
        // contains and remove rely on MediaInfo equality to find the current page's item.
        MediaInfo mediaInfo = mMediaInfoList.get(viewpager2.getCurrentItem());
        boolean isSelected = mSelectedMediaInfoList.contains(mediaInfo);
        if (isSelected) {
            // Removal shifts later items down, so their badges drop by one. For example, with [A,
            // B, C] selected, deselecting A makes B show 1.
            mSelectedMediaInfoList.remove(mediaInfo);
        } else {
            mSelectedMediaInfoList.add(mediaInfo);
        }
        updatePageSelectView();

        // Send is enabled only while at least one item is selected.
        btn_send.setEnabled(!mSelectedMediaInfoList.isEmpty());
    }

    private void updatePageInfoView() {
        int curPos = viewpager2.getCurrentItem();
        // Converts the 0-based page to 1-based text; page index 0 of 5 gives "1/5".
        String pageInfo = (curPos + 1) + "/" + mMediaInfoList.size();
        txt_page.setText(pageInfo);

        updatePageSelectView();
    }

    private void updatePageSelectView() {
        MediaInfo mediaInfo = mMediaInfoList.get(viewpager2.getCurrentItem());
        boolean isSelected = mSelectedMediaInfoList.contains(mediaInfo);

        int round_bg_select=res.getIdentifier("round_bg_select", "drawable", getPackageName());
        int round_bg=res.getIdentifier("round_bg", "drawable", getPackageName());

        if (isSelected) {
            txt_select.setBackgroundResource(round_bg_select);
            int index = mSelectedMediaInfoList.indexOf(mediaInfo);

            Log.e(TAG,"mediaInfo.uri = "+mediaInfo.uri);
            Log.e(TAG,"index = "+index);

            // The badge shows selection order, not page number; the third item selected shows "3"
            // whatever its page.
            txt_select.setText(String.valueOf(index + 1));
        } else {
            txt_select.setBackgroundResource(round_bg);
            txt_select.setText("");
        }
    }

    private void doCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The result lists items in selection order, which can differ from page order.
     */
    private void doSend() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(MediaPickLib.EXTRA_RESULT_SELECTED_MEDIA_INFO_LIST, mSelectedMediaInfoList);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only logs the result and its extras before passing it to the superclass.
        Log.i(TAG,"onActivityResult(int requestCode, int resultCode, Intent data)");
        Log.d(TAG, "requestCode = "+requestCode);
        Log.d(TAG, "resultCode = "+resultCode);
        Log.d(TAG, "data = "+data);
        Utils.debugIntent(TAG, data);
        super.onActivityResult(requestCode,resultCode,data);
    }
}
