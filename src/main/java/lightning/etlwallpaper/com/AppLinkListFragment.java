package lightning.etlwallpaper.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.z;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List of app links loaded from remote JSON. Tapping an entry opens it in the store or as a web
 * link, and a swipe reloads the list.
 */
public class AppLinkListFragment extends z {

    private List<AppLinkItem> items;
    AppLinkAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void a0(Bundle savedInstanceState) {
        super.a0(savedInstanceState);
        // Relies on rootView, which is only assigned when the layout is inflated below.
        x1().setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);

        // The list starts empty so an adapter exists before the first load finishes. The first
        // load shows a progress dialog; swipe reloads pass false and show none.
        items = new ArrayList<>();
        adapter = new AppLinkAdapter(i(), R.layout.lv_applink_item, items);
        z1(adapter);
        try {
            new LoadAppLinksTask(true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View k0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                try {
                    new LoadAppLinksTask(false).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void y1(ListView l, View v, int position, long id) {
        super.y1(l, v, position, id);

        AppLinkItem appLinkItem = adapter.getItem(position);
        if (appLinkItem != null) {
            String packageName = appLinkItem.getPackageName();
            if (!packageName.startsWith("http"))
                packageName = "market://details?id=" + packageName;
            Uri marketUri = Uri.parse(packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            t1(marketIntent);
        }
    }

    /**
     * Fetches the JSON in the background, then parses it and swaps in a new adapter on the main
     * thread.
     */
    private class LoadAppLinksTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private boolean showProgress = true;

        public LoadAppLinksTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... params) {
            String liveVideoUrl = "https://content-a.example/static/app_links.json";
            String fallbackUrl = "https://content-b.example/static/app_links.json";
            // The second URL is handed to the repository as the fallback source.
            return AppLinkRepository.fetchJson(liveVideoUrl, fallbackUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The refresh spinner is cleared whether or not the load succeeded.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // If parsing throws, the previous list stays. A null or empty result leaves the
                // current adapter and its list on screen.
                items = AppLinkRepository.parseAppLinks(result, q());
            } catch (Exception ignored) {
            }
            if(items != null && items.size() > 0){
                adapter = new AppLinkAdapter(i(), R.layout.lv_applink_item, items);
                z1(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showProgress) {
                progressDialog = new ProgressDialog(i());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                // Cancelable, so back dismisses the dialog while the task keeps running.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }
}
