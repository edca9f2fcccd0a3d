/*
 * Drives VideoWallpaperService's engine directly. play stores a path, registers the expected
 * source with ShadowMediaPlayer, builds the service and calls onSurfaceCreated with the engine's
 * own holder. The create listener captures the MediaPlayer the engine makes, so its shadow can
 * report the data source, looping and volume. Parse is reset after each test.
 */
package lightning.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    @After
    public void resetParse() throws Exception {
        TestSupport.resetParse();
    }

    /** Stores the path, creates the wallpaper's surface and checks that its player plays the source. */
    private void play(String videoPath, DataSource expected) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selectedVideoPath", videoPath).commit();
        // ShadowMediaPlayer needs a MediaInfo for a source before the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(expected, new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());

        // The source must match exactly, and the player must be playing, which happens only if
        // prepare and start both ran.
        assertEquals(expected, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void playsTheStoredVideoLoopingAndMuted() {
        play("/videos/sea.mp4", DataSource.toDataSource("/videos/sea.mp4"));

        assertTrue(player.isLooping());
        // A tolerance of 0 demands that both channels be exactly 0, the mute set by setVolume(0,
        // 0).
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
    }

    @Test
    public void playsTheBundledDefaultForAnEmptyPath() {
        // The expected URI is built the way the service builds it, from the package name and
        // R.raw.default_video.
        play("", DataSource.toDataSource(context,
                Uri.parse("android.resource://lightning.etlwallpaper.com/" + R.raw.default_video)));
    }
}
