/*
 * Shows a swipe-to-refresh list of app links loaded from remote JSON, and opens the tapped entry
 * in whatever app handles its address. onCreate puts an adapter over an empty list and starts a
 * LoadAppLinksTask that shows a progress dialog. A pull on the list starts another task without
 * the dialog. Each task fetches the JSON off the main thread. Back on the main thread it parses
 * the JSON and, if that yields entries, replaces the list adapter. onCreateView must run before
 * onActivityCreated, because onActivityCreated reads rootView.
 */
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

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppLinkListFragment extends ListFragment {

    /**
     * Reassigned by every task that parses, so the adapter on screen may still hold an older list.
     */
    private List<AppLinkItem> items;
    AppLinkAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view comes from the layout inflated in onCreateView, so it shows while the
        // adapter has no entries.
        getListView().setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();
        adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, items);
        setListAdapter(adapter);
        try {
            // The first load shows a blocking progress dialog; later loads from a pull use the
            // swipe indicator instead.
            new LoadAppLinksTask(true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        AppLinkItem appLinkItem = adapter.getItem(position);
        if (appLinkItem != null) {
            String packageName = appLinkItem.getPackageName();
            if (!packageName.startsWith("http"))
                packageName = "market://details?id=" + packageName;
            Uri marketUri = Uri.parse(packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            startActivity(marketIntent);
        }
    }

    private class LoadAppLinksTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private boolean showProgress = true;

        public LoadAppLinksTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The second address is passed after the first to AppLinkRepository.fetchJson, whose
            // result string goes to onPostExecute.
            String appLinksUrl = "https://content-a.example/static/app_links.json";
            String fallbackUrl = "https://content-b.example/static/app_links.json";
            return AppLinkRepository.fetchJson(appLinksUrl, fallbackUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After a rotation or leaving, the fragment has no activity and its dialog's window is gone.
            if (!isAdded()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Stops the pull indicator whether or not this task was started by a pull.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // A parse failure is swallowed and leaves items unchanged. A null or empty result
                // keeps the current adapter, so the list goes on showing what it showed before.
                items = AppLinkRepository.parseAppLinks(result, getContext());
            } catch (Exception ignored) {
            }
            if(items != null && items.size() > 0){
                adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, items);
                setListAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showProgress) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                // Back dismisses the dialog, but no cancel listener is set, so the task keeps
                // running.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }
}
