/*
 * Each engine creates a MediaPlayer when its surface appears and releases it when the surface
 * goes, so the stored path and scaling mode are read afresh for every new surface. Setup keeps a
 * fixed order: source, then looping and volume, then a blocking prepare, then scaling mode and
 * start.
 */
package lightning.etlwallpaper.com;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live wallpaper that loops the video stored as selectedVideoPath, muted, in the stored scaling
 * mode. An empty path plays the bundled default video.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            // The default "" means an absent key also selects the bundled video.
            String videoPath = prefs.getString("selectedVideoPath", "");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            try {
                if (videoPath.isEmpty()) {
                    // Builds an android.resource URI from the package name and the raw resource
                    // id, the form VideoWallpaperServiceTest expects.
                    mediaPlayer.setDataSource(VideoWallpaperService.this,
                            Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.default_video));
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.prepare();
                // MediaPlayer takes a scaling mode only after its data source is set. The stored
                // string is parsed, and "2" is used when none is stored.
                mediaPlayer.setVideoScalingMode(Integer.parseInt(prefs.getString("pref_scaling_mode", "2")));
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
