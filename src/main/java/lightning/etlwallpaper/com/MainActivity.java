/*
 * Sets up the wallpaper gallery as a three-column grid, fills it from a background load, and opens
 * a preview dialog for a touched cell. LoadWallpapersTask fetches rows off the main thread and,
 * back on it, appends them to videoItems, the list given to the adapter, then notifies the
 * adapter. A tap and a long press do the same thing: showPreview reads the row at that position
 * and passes its preview and video URLs to a VideoPreviewFragment in a Bundle.
 */
package lightning.etlwallpaper.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The one screen: home buttons, the wallpaper gallery and the app links. A tap on a gallery
 * thumbnail opens its preview.
 */
public class MainActivity extends FragmentActivity {

    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView gallery = findViewById(R.id.gallery);
        gallery.setLayoutManager(new GridLayoutManager(this, 3));
        galleryAdapter = new GalleryAdapter(this, videoItems);
        gallery.setAdapter(galleryAdapter);
        gallery.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(this, gallery, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                showPreview(galleryAdapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View v, int position) {
                showPreview(galleryAdapter.getItem(position));
            }
        }));
        // Started only after galleryAdapter is assigned, since onPostExecute calls it;
        // AsyncTask.execute must be called on the main thread.
        new LoadWallpapersTask().execute();
    }

    private void showPreview(VideoItem videoItem) {
        Bundle arguments = new Bundle();
        arguments.putString("preview_url", videoItem.previewUrl);
        arguments.putString("video_url", videoItem.videoUrl);
        // Arguments are set before show, so the fragment has both URLs once it is added. The tag
        // "preview" is how GalleryTest finds it.
        VideoPreviewFragment fragment = VideoPreviewFragment.newInstance();
        fragment.setArguments(arguments);
        fragment.show(getSupportFragmentManager(), "preview");
    }

    /**
     * Runs the blocking Parse query off the main thread. A null result leaves the gallery empty.
     */
    private class LoadWallpapersTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            return VideoWallpaperFetcher.fetchVisibleWallpapers();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            // A null result adds nothing and sends no notify, so the grid stays as it was.
            if (result != null) {
                videoItems.addAll(result);
                galleryAdapter.notifyDataSetChanged();
            }
        }
    }
}
