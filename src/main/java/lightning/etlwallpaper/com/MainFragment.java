/*
 * Runs the home screen: a banner ad, an interstitial ad, and buttons that set the live wallpaper,
 * open settings, share the app and ask for a rating. If the interstitial has loaded, setting the
 * wallpaper shows it and opens the system's live wallpaper preview once the ad closes. Otherwise
 * the preview opens at once. Before it opens, the "selectedVideoPath" key in default shared
 * preferences, which VideoPreviewFragment also writes, is set to an empty string.
 */
package lightning.etlwallpaper.com;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment {

    View rootView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private void launchLiveWallpaper(){
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component is the VideoWallpaperService class, named by its Java package and its
        // canonical class name.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(VideoWallpaperService.class.getPackage().getName(), VideoWallpaperService.class.getCanonicalName()));
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        prefsPrivateEditor.putString("selectedVideoPath", "");

        // commit writes synchronously, so the saved value is in place before the preview starts.
        prefsPrivateEditor.commit();
        startActivity(intent);
    }
    private void loadAdView(View rootView){
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupInterstitialAd(){
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_int_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // This listener links the ad to the wallpaper: once the user closes the ad, a fresh one
        // starts loading for the next tap and the preview opens.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                launchLiveWallpaper();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        loadAdView(rootView);
        // Loading starts with the view, so the ad may be ready by the time the button is tapped.
        setupInterstitialAd();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Buttons are wired here rather than in onCreateView, using the rootView that onCreateView
        // stored.
        Button btnSetWallpaper = rootView.findViewById(R.id.btnSetWallpaper);
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }else {
                    launchLiveWallpaper();
                }
            }
        });

        Button btnSettings = rootView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });
        Button btnShare = rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text fills the share_msg_format resource with the app name and this
                // package's name as its two arguments.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_msg_format, getString(R.string.app_name), getActivity().getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        Button btnRate = rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or showing the rating dialog is dropped, and the
                // tap then does nothing.
                try {
                    com.codemybrainsout.ratingdialog.RatingDialog.Builder rateDialogBuilder = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(getActivity());
                    rateDialogBuilder.threshold(4);
                    rateDialogBuilder.ratingBarColor(R.color.gray);
                    // The store address is built the same way as the package-name links in
                    // AppLinkListFragment.
                    rateDialogBuilder.playstoreUrl("market://details?id=" + getActivity().getPackageName());
                    rateDialogBuilder.onRatingBarFormSumbit(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String s) {

                        }
                    });
                    rateDialogBuilder.build().show();
                } catch (Exception ignored) {}

            }
        });
    }
}
