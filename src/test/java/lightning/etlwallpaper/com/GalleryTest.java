/*
 * Runs MainActivity under Robolectric and checks the wallpaper gallery: the order of its rows, the
 * URLs a tap passes to the preview, a finished download that sets the live wallpaper, and a
 * cut-off download that leaves nothing behind. Setup waits for the first grid cell, since tapFirst
 * taps child 0. URL accepts a stream handler factory only once per JVM and throws an Error on a
 * second call, so the handler for the "dropped" scheme is installed in a static initializer, which
 * runs once.
 */
package lightning.etlwallpaper.com;

import static android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER;
import static android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String STATIC = "https://content-a.example/static/";
    private MainActivity activity;
    private RecyclerView gallery;

    /** URLs of scheme "dropped" give 1024 of 4096 bytes and then end, as a dropped connection does. */
    static {
        // Returning null for every other protocol leaves http and https to the JDK's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"dropped".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public int getContentLength() {
                        // The 4096 bytes announced against the 1024 delivered make the short read
                        // that the preview must treat as a failed download.
                        return 4096;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(new byte[1024]);
                    }
                };
            }
        });
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gallery = activity.findViewById(R.id.gallery);
        TestSupport.waitUntil(() -> gallery.getChildCount() > 0);
    }

    @After
    public void resetParse() throws Exception {
        TestSupport.resetParse();
    }

    /** Taps the first thumbnail and returns the preview it opens. */
    private VideoPreviewFragment tapFirst() {
        View first = gallery.getChildAt(0);
        // getX and getY are relative to the gallery, the coordinate space that dispatchTouchEvent
        // uses, so this is the cell's center.
        float x = first.getX() + first.getWidth() / 2f;
        float y = first.getY() + first.getHeight() / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down event after 10 ms, far short of a long press. The idle
        // then runs the pending fragment transaction so that the tag lookup finds the dialog.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("preview");
    }

    @Test
    public void showsTheVisibleRowsNewestFirst() {
        GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
        List<String> shown = new ArrayList<>();
        // Reads every adapter item, not only the drawn cells, so both which rows appear and their
        // order are checked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            shown.add(adapter.getItem(i).previewUrl);
        }
        assertEquals(Arrays.asList(STATIC + "previews/purple.png", STATIC + "previews/blue.png",
                STATIC + "previews/red.png"), shown);
    }

    @Test
    public void tapOpensThePreviewWithTheRowsUrls() {
        VideoPreviewFragment preview = tapFirst();

        assertEquals(STATIC + "previews/purple.png", preview.getArguments().getString("preview_url"));
        // The video URL is expected verbatim, http while the preview is https, so the row's value
        // must pass through unchanged.
        assertEquals("http://content-a.example/static/videos/purple.mp4",
                preview.getArguments().getString("video_url"));
    }

    @Test
    public void previewDownloadsTheVideoAndSetsIt() throws Exception {
        View setWallpaper = tapFirst().getView().findViewById(R.id.btnSetWallpaper);
        // The set-wallpaper button is expected to become visible only after the download
        // completes.
        TestSupport.waitUntil(() -> setWallpaper.getVisibility() == View.VISIBLE);
        // From Q on the app's own folder needs no storage permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        File video = new File(activity.getExternalFilesDir(null), "com/purple.mp4");
        // A length equal to the file under stubs/content shows the whole video was written to
        // com/purple.mp4 in the app's external files folder.
        assertEquals(new File("stubs/content/static/videos/purple.mp4").length(), video.length());
        setWallpaper.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(video.getPath(), prefs.getString("selectedVideoPath", null));
        // The click stores the downloaded path and scaling mode "2", the same default
        // VideoWallpaperService uses when none is stored.
        assertEquals("2", prefs.getString("pref_scaling_mode", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                intent.getParcelableExtra(EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void aBrokenDownloadSetsNothingAndLeavesNoFile() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putString("preview_url", STATIC + "previews/red.png");
        // The dropped scheme routes the download to the cut-off stream above. The preview is built
        // by hand, as MainActivity.showPreview builds it, to give it this URL.
        arguments.putString("video_url", "dropped://content-a.example/static/videos/red.mp4");
        VideoPreviewFragment preview = VideoPreviewFragment.newInstance();
        preview.setArguments(arguments);
        preview.show(activity.getSupportFragmentManager(), "preview");
        shadowOf(Looper.getMainLooper()).idle();
        View progress = preview.getView().findViewById(R.id.pBar);
        // The progress bar turning GONE marks that the download attempt has ended.
        TestSupport.waitUntil(() -> progress.getVisibility() == View.GONE);

        assertEquals(View.GONE, preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
        assertEquals("", preview.selectedVideoPath);
        // The partial file must have been deleted, not just left unused.
        assertFalse(new File(activity.getExternalFilesDir(null), "com/red.mp4").exists());
    }
}
