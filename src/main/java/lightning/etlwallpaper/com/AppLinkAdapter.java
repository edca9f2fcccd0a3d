/*
 * Adds nothing to ArrayAdapter, so each row shows an AppLinkItem's toString, its name. The layout
 * must therefore be a lone TextView, or ArrayAdapter throws.
 */
package lightning.etlwallpaper.com;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each app link's name in a TextView layout.
 */
public class AppLinkAdapter extends ArrayAdapter<AppLinkItem> {

    public AppLinkAdapter(Context context, int layout, List<AppLinkItem> items) {
        super(context, layout, items);
    }
}
