/*
 * Drives a full start of MainActivity and renders its window to a PNG for inspection. NATIVE
 * graphics mode makes Robolectric draw real pixels, so the picture and the thumbnail drawables are
 * actual images. Beyond the wait, the only assertion is the label of the set-wallpaper button.
 */
package lightning.etlwallpaper.com;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, waits for the gallery and the app links to load and writes
 * a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @After
    public void resetParse() throws Exception {
        TestSupport.resetParse();
    }

    @Test
    public void showsHomeGalleryAndAppLinks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        // android.R.id.list is the id ListFragment gives its list, so this finds the app links
        // without naming the fragment.
        ListView appLinks = activity.findViewById(android.R.id.list);
        // The first thumbnail's drawable is awaited too, since images arrive after the cells
        // exist.
        TestSupport.waitUntil(() -> appLinks.getChildCount() == 3 && gallery.getChildCount() == 3
                && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.btnSetWallpaper)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream fails if target/ does not exist; PNG ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
