/*
 * Runs MainActivity under Robolectric and checks the app-link list held by AppLinkListFragment:
 * the names shown, what a tap starts, swipe-to-refresh, a load that ends after the activity is
 * recreated, and AppLinkRepository's fallback and parse errors. Setup waits until the list has
 * three rows, so every test sees a loaded list. Parse is reset after each test because each test
 * builds a fresh Application in the same process.
 */
package lightning.etlwallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    /**
     * SERVED must answer 200 with the link list and MISSING must not, or the fallback test cannot
     * tell the two URLs apart.
     */
    private static final String SERVED = "https://content-b.example/static/app_links.json";
    private static final String MISSING = "https://content-a.example/static/missing.json";
    private MainActivity activity;
    private AppLinkListFragment fragment;
    private ListView list;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (AppLinkListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appLinkListFragment);
        list = fragment.getListView();
        TestSupport.waitUntil(() -> list.getChildCount() == 3);
    }

    @After
    public void resetParse() throws Exception {
        TestSupport.resetParse();
    }

    @Test
    public void listShowsTheServedNames() {
        assertEquals("Ocean Clock", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Night Sky Notes", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Wallpaper Guide", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void tapOpensTheStoreOrTheLink() {
        // getNextStartedActivity hands out intents in the order they were started, so each check
        // reads the intent from the click just made.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.oceanclock", store.getDataString());

        // The third entry holds an https link, which is opened as given instead of becoming a
        // market URI.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("https://content-a.example/static/guide.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipeReloadsTheListAndClearsTheSpinner() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        ListAdapter shown = fragment.getListAdapter();
        swipe.setRefreshing(true);
        // setRefreshing(true) alone does not call the listener, so reflection reads
        // SwipeRefreshLayout's private mListener and calls onRefresh as a user swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The reload installs a new adapter, so a change of instance marks that the reload
        // finished.
        TestSupport.waitUntil(() -> fragment.getListAdapter() != shown);
        assertEquals(3, fragment.getListAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rotatingWhileTheListLoadsShowsTheNewList() throws Exception {
        // PausedExecutorService holds every AsyncTask until runAll, so the load begun by the first
        // activity runs only after recreate; the rebuilt list must still fill.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ListView rotatedList = ((AppLinkListFragment) rotated.getSupportFragmentManager()
                .findFragmentById(R.id.appLinkListFragment)).getListView();
        loads.runAll();
        TestSupport.waitUntil(() -> rotatedList.getChildCount() == 3);
    }

    @Test
    public void fetchJsonFallsBackToTheSecondUrl() {
        assertTrue(AppLinkRepository.fetchJson(MISSING, SERVED).contains("Ocean Clock"));
        assertNull(AppLinkRepository.fetchJson(MISSING, MISSING));
    }

    @Test(expected = JSONException.class)
    public void parseAppLinksThrowsOnOtherJson() throws Exception {
        // This is a lone object, not an array, so new JSONArray throws before any entry is read.
        AppLinkRepository.parseAppLinks("{\"name\": \"Ocean Clock\"}", activity);
    }
}
