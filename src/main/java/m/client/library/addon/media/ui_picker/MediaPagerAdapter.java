/*
 * Backs a ViewPager2 that shows one MediaInfo per page, full size. Layouts, view ids, colors and
 * strings are looked up by name through getIdentifier in mContext's package instead of through the
 * R class. Each page loads its uri with Glide. A video page is dimmed and shows a play icon.
 * Tapping that icon opens the video in an external player through an ACTION_VIEW intent. The list
 * is held by reference; MediaPreviewActivity passes its own page list, so pager positions match
 * that list's indexes.
 */
package m.client.library.addon.media.ui_picker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MediaPagerAdapter extends RecyclerView.Adapter<MediaPagerAdapter.ViewHolder> {
    private static final String TAG = MediaPagerAdapter.class.getSimpleName();
    private Context mContext;

    private ArrayList<MediaInfo> mMediaInfoList;

    /**
     * getIdentifier returns 0 when no resource has the given name and type.
     */
    Resources resources;

    public MediaPagerAdapter(Context context, ArrayList<MediaInfo> mediaInfoList, Resources res) {
        mContext = context;
        mMediaInfoList = mediaInfoList;
        resources = res;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The layout id is looked up on each holder creation, not cached in a field.
        int layout =resources.getIdentifier("preview_pager_item", "layout", mContext.getPackageName());
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bindView(mContext, mMediaInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return mMediaInfoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_content;
        private final ImageView img_play_video;


        public ViewHolder(View view) {
            super(view);

            // View ids are resolved by name for each new holder; the play icon's click listener is
            // set once here and survives rebinding.
            int img_content_item=resources.getIdentifier("img_content", "id", mContext.getPackageName());
            int img_play_video_item=resources.getIdentifier("img_play_video", "id", mContext.getPackageName());

            img_content = view.findViewById(img_content_item);
            img_play_video = view.findViewById(img_play_video_item);
            img_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_play_video " + getBindingAdapterPosition() + " clicked.");
                    doVideoPlay();
                }
            });
        }

        public void bindView(Context context, MediaInfo mediaInfo) {
            int bg_dim_25=resources.getIdentifier("bg_dim_25", "color", mContext.getPackageName());

            // asBitmap decodes a still image, so a video uri gives a single frame shown under the
            // play icon.
            Glide.with(context)
                    .asBitmap()
                    .load(mediaInfo.uri)
                    .into(img_content);

            // Both branches set visibility and filter because holders are recycled; without the
            // else, a photo bound after a video would keep the dim filter and the play icon.
            if (mediaInfo.isVideo()) {
                img_play_video.setVisibility(View.VISIBLE);
                int dim25Color = ContextCompat.getColor(context, bg_dim_25);
                img_content.setColorFilter(dim25Color);
            } else {
                img_play_video.setVisibility(View.GONE);
                img_content.setColorFilter(null);
            }
        }

        private void doVideoPlay() {
            // Uses the holder's position at click time, not the item it was bound with.
            final MediaInfo mediaInfo = mMediaInfoList.get(getBindingAdapterPosition());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mediaInfo.uri, "video/*");
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                int error_no_video_activity= resources.getIdentifier("error_no_video_activity", "string", mContext.getPackageName());
                Toast.makeText(mContext, error_no_video_activity, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
