/*
 * Shows a list in a RecyclerView, one selected_list_item row per element of a raw list, each row
 * carrying a delete icon. A click on that icon looks up the row's item by its current adapter
 * position and passes it, with that position, to an optional OnDeleteClickListener. The adapter
 * holds the caller's list by reference and reads it on every bind and count. setMediaInfoList
 * swaps in a whole new list. The delete callback casts items to MediaInfo, so the list must hold
 * MediaInfo objects.
 */
package m.client.library.addon.media.ui_picker;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import m.client.library.addon.media.R;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {
    private static final String TAG = MediaListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Raw list kept by reference, not copied, so changes the caller makes appear only after a
     * notify call.
     */
    private ArrayList item_list;
    private OnDeleteClickListener mOnDeleteClickListener;

    public MediaListAdapter(Context context, ArrayList mediaInfoList) {
        mContext = context;
        item_list = mediaInfoList;
    }

    /**
     * The listener may stay unset; a delete click is then only logged.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    /**
     * No per-item change is known here, so every row is rebound with notifyDataSetChanged.
     */
    public void setMediaInfoList(ArrayList mediaInfoList) {
        item_list = mediaInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bindView(mContext, item_list.get(position));
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Receives the clicked row's item and its adapter position at click time.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(MediaInfo mediaInfo, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_thumbnail;
        private final ImageView img_play_video;
        private final ImageView img_del;

        public ViewHolder(View view) {
            super(view);

            img_thumbnail = view.findViewById(R.id.img_thumbnail);
            img_play_video = view.findViewById(R.id.img_play_video);
            img_del = view.findViewById(R.id.img_del);
            img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getBindingAdapterPosition gives -1 (NO_POSITION) if the row is no longer bound.
                    Log.d(TAG, "img_play_video " + getBindingAdapterPosition() + " clicked.");
                    // The item is looked up only when a listener exists, so the MediaInfo cast
                    // runs only then.
                    if (mOnDeleteClickListener != null) {
                        mOnDeleteClickListener.onDeleteClick((MediaInfo) item_list.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                    }
                }
            });
        }

        public void bindView(Context context, Object mediaInfo) {
        }
    }
}
