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

/**
 * Binds each VideoItem preview URL into a thumbnail image. The list is held by reference, so
 * changes made by the caller show up on the next bind.
 */
public class GalleryAdapter extends RecyclerView.f_2<GalleryAdapter.ThumbnailViewHolder> {

    private Context context;
    private List<VideoItem> items;

    // ThumbnailViewHolder class
    public class ThumbnailViewHolder extends RecyclerView.c0 {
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
    public int c() {
        return items.size();
    }

    public VideoItem getItem(int position){
        return items.get(position);
    }

    @Override
    public void j(ThumbnailViewHolder holder, int position) {
        VideoItem videoItem = items.get(position);

        com.bumptech.glide.b_2.t(context)
                .p(videoItem.previewUrl)
                .A0(0.5f)
                .g(com.bumptech.glide.load.o.j.a)
                .u0(holder.thumbnail);
    }

    @Override
    public ThumbnailViewHolder l(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    /**
     * Turns raw touches on the RecyclerView into item click and long-press callbacks through a
     * GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.r {

        private GestureDetector gestureDetector;
        private GalleryAdapter.OnItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final GalleryAdapter.OnItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report a completed single tap, which is
                    // what triggers onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the child under the press point. Nothing fires when the press lands
                    // outside every item.
                    View child = recyclerView.R(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.g0(child));
                    }
                }
            });
        }

        @Override
        public boolean a(RecyclerView rv, MotionEvent e) {
            View child = rv.R(e.getX(), e.getY());
            // Returning false lets the RecyclerView keep handling the event, so scrolling still
            // works.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.g0(child));
            }
            return false;
        }

        @Override
        public void b(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void c(boolean disallowIntercept) {

        }
    }

    /**
     * Callbacks receive the touched item view and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
