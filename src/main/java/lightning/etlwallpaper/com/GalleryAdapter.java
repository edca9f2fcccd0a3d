/*
 * Binds a list of VideoItem previews into a RecyclerView as thumbnail images, and turns touches on
 * its rows into click and long-click callbacks. The adapter keeps the list it was given without
 * copying it, so the caller's changes show after a notify. RecyclerTouchListener passes touches on
 * the RecyclerView through a GestureDetector. It reports the adapter position of the row under the
 * finger to an OnItemClickListener.
 */
package lightning.etlwallpaper.com;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailViewHolder> {

    private Context context;
    private List<VideoItem> items;

    // ThumbnailViewHolder class
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }


    public GalleryAdapter(Context context, List<VideoItem> videoItems) {
        this.context = context;
        this.items = videoItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public VideoItem getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        VideoItem videoItem = items.get(position);

        // Glide first shows a copy at half the target size, then the full image; ALL caches both
        // the downloaded data and the resized result on disk.
        com.bumptech.glide.Glide.with(context)
                .load(videoItem.previewUrl)
                .thumbnail(0.5f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private GalleryAdapter.OnItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final GalleryAdapter.OnItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a single tap, which is what fires onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive here from the detector rather than through
                    // onInterceptTouchEvent's return value.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees an event only when a row lies under it and a listener is set.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and rows
            // still receive their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
