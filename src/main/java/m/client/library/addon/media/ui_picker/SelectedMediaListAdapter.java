/*
 * Shows the currently selected media as thumbnail rows in a RecyclerView, each row with a delete
 * icon. Layouts, ids and colors are looked up by name in mContext's package. A video row is dimmed
 * and shows a play icon. A delete click removes the item from the backing list, which is the
 * caller's own list held by reference, and then passes the removed item and a position to the
 * optional listener. The adapter sends no change notification of its own, so keeping RecyclerView
 * in step after a delete rests with the listener or the caller.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SelectedMediaListAdapter extends RecyclerView.Adapter<SelectedMediaListAdapter.ViewHolder> {
    private static final String TAG = SelectedMediaListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference, so doDelete also removes from the caller's list.
     */
    private ArrayList<MediaInfo> mMediaInfoList;
    private OnDeleteClickListener mOnDeleteClickListener;
    Resources resources;

    public SelectedMediaListAdapter(Context context, ArrayList<MediaInfo> mediaInfoList, Resources res) {
        mContext = context;
        mMediaInfoList = mediaInfoList;
        resources=res;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    /**
     * Replaces the list and rebinds every row, since no finer change is known.
     */
    public void setMediaInfoList(ArrayList<MediaInfo> mediaInfoList) {
        mMediaInfoList = mediaInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Looked up by name on each holder creation.
        int layout = resources.getIdentifier("selected_list_item", "layout", mContext.getPackageName());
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

    public interface OnDeleteClickListener {
        void onDeleteClick(MediaInfo mediaInfo, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_thumbnail;
        private final ImageView img_play_video;
        private final ImageView img_del;

        public ViewHolder(View view) {
            super(view);
            int img_thumbnail_item=resources.getIdentifier("img_thumbnail", "id", mContext.getPackageName());
            int img_play_video_item=resources.getIdentifier("img_play_video", "id", mContext.getPackageName());
            int img_del_item=resources.getIdentifier("img_del", "id", mContext.getPackageName());

            img_thumbnail = view.findViewById(img_thumbnail_item);
            img_play_video = view.findViewById(img_play_video_item);
            img_del = view.findViewById(img_del_item);
            // The click listener is set once per holder; the log text names the play icon, but
            // this handler is for the delete icon.
            img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "img_play_video " + getBindingAdapterPosition() + " clicked.");
                    doDelete();
                }
            });
        }

        public void bindView(Context context, MediaInfo mediaInfo) {
            int bg_dim_25=resources.getIdentifier("bg_dim_25", "color", mContext.getPackageName());
            Glide.with(context)
                    .asBitmap()
                    .load(mediaInfo.uri)
                    .into(img_thumbnail);
            // Both branches reset the icon and filter because recycled holders keep the previous
            // item's state.
            if (mediaInfo.isVideo()) {
                img_play_video.setVisibility(View.VISIBLE);
                int dim25Color = ContextCompat.getColor(context, bg_dim_25);
                img_thumbnail.setColorFilter(dim25Color);
            } else {
                img_play_video.setVisibility(View.GONE);
                img_thumbnail.clearColorFilter();
            }
        }

        private void doDelete() {
            // The item is read before removal so the listener still gets the deleted object.
            MediaInfo deletedMediaInfo = mMediaInfoList.get(getBindingAdapterPosition());
            // No notify call follows, so RecyclerView still holds the old item count until someone
            // refreshes it.
            mMediaInfoList.remove(getBindingAdapterPosition());

            if (mOnDeleteClickListener != null) {
                // The position is read after the list change but before any notify call, so it is
                // computed from the rows RecyclerView still knows about.
                mOnDeleteClickListener.onDeleteClick(deletedMediaInfo, getBindingAdapterPosition());
            }
        }
    }
}
