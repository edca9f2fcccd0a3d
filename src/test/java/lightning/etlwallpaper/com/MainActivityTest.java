/*
 * Checks the four home buttons of MainActivity under Robolectric, reading started intents through
 * its shadow and stored values from the default SharedPreferences. Set wallpaper must empty
 * selectedVideoPath, which makes VideoWallpaperService play its bundled video, and must open the
 * live-wallpaper picker. Settings must reach SettingsActivity and store the scaling mode chosen.
 * Share and rate must start a send intent and show a RatingDialog. Parse is reset after each test.
 */
package lightning.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void resetParse() throws Exception {
        TestSupport.resetParse();
    }

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void setWallpaperEmptiesThePathAndOpensThePicker() {
        // commit writes synchronously, so the old path is in place before the click.
        prefs.edit().putString("selectedVideoPath", "/videos/old.mp4").commit();
        activity.findViewById(R.id.btnSetWallpaper).performClick();

        assertEquals("", prefs.getString("selectedVideoPath", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // flattenToString gives package/class, which pins both the app's package and the service
        // class.
        assertEquals("lightning.etlwallpaper.com/lightning.etlwallpaper.com.VideoWallpaperService",
                service.flattenToString());
    }

    @Test
    public void settingsStoresTheChosenScalingMode() {
        activity.findViewById(R.id.btnSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent, because Robolectric only records
        // startActivity and starts nothing.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Position 0 is the first preference. Clicking it opens its choice dialog, whose first
        // entry stores "1".
        settings.getListView().performItemClick(null, 0, 0);
        // Idling lets the dialog appear before ShadowDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs.getString("pref_scaling_mode", null));
    }

    @Test
    public void shareSendsAppNameAndPackage() {
        activity.findViewById(R.id.btnShare).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains("ETL Wallpaper") && text.contains("lightning.etlwallpaper.com"));
    }

    @Test
    public void rateShowsTheRatingDialog() {
        activity.findViewById(R.id.btnRate).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
