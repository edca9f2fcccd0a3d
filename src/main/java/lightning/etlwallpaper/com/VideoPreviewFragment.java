/*
 * Shows one video wallpaper full screen: first the preview image, then the video itself, muted and
 * looping, once it has been downloaded to local storage. onCreate reads the two URLs from the
 * arguments. onCreateView loads a rewarded ad and starts DownloadVideoTask, either at once or
 * after the storage permission is granted. When the download ends, its path goes into
 * selectedVideoPath and plays in the VideoView, and the apply button appears. Applying shows the
 * rewarded ad if one has loaded and sets the wallpaper only after the reward; otherwise it sets
 * the wallpaper directly.
 */
package lightning.etlwallpaper.com;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPreviewFragment extends androidx.fragment.app.DialogFragment {

    private ImageView placeholderImage;
    private VideoView videoView;
    private View rootView;
    private String videoUrl;
    private String previewUrl;
    private ProgressBar progressBar;
    private Button setWallpaperButton;
    private RewardedAd rewardedAd;
    /**
     * Stays empty until a download ends; setLiveWallpaper saves whatever it holds at that moment.
     */
    String selectedVideoPath = "";
    static VideoPreviewFragment newInstance() {
        return new VideoPreviewFragment();
    }

    private void setLiveWallpaper() {
        // The path goes under "selectedVideoPath", the same key MainFragment writes, and
        // pref_scaling_mode is set to "2" on each apply.
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        prefsPrivateEditor.putString("selectedVideoPath", selectedVideoPath);
        prefsPrivateEditor.putString("pref_scaling_mode", "2");
        // commit finishes the write before any wallpaper screen opens.
        prefsPrivateEditor.commit();
        // Four intents are tried in turn: the live wallpaper preview for this package's
        // VideoWallpaperService, then the generic live wallpaper chooser, then a custom
        // change-wallpaper action, then the preview again for a service under .data.services. The
        // first step falls through on any exception. The middle two fall through only on
        // ActivityNotFoundException, and the last shows a toast.
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // ComponentName built with a Context takes its package from that Context, so the class
            // name here must be fully qualified.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), getActivity().getPackageName() + ".VideoWallpaperService"));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e0) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e4) {
                    try {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), getActivity().getPackageName() + ".data.services.VideoWallpaperService"));
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e3) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when write permission is already granted, or below M, where it is granted at
     * install. From M to P without it, it requests the permission with code 112 and returns
     * false.
     * From Q on, it returns true at once, as the app's own folder needs no permission.
     */
    public Boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        112);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public RewardedAd loadRewardedAd(){
        RewardedAd rewardedAd;
        // Each call builds a new ad and starts loading it; the ad is returned before loading ends,
        // and isLoaded reports when it is ready.
        rewardedAd = new RewardedAd(getActivity(),
                getResources().getString(R.string.admob_rewarded_id));
        // These callbacks take no action, so a failed load leaves isLoaded false and the apply
        // button falls back to setting the wallpaper directly.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            // Callers pass the two addresses under the keys "preview_url" and "video_url".
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        placeholderImage = rootView.findViewById(R.id.placeholder);
        videoView = rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);
        // The ad starts loading with the view, so it may be ready by the time the apply button
        // appears.
        rewardedAd = loadRewardedAd();

        // setup the apply button
        setWallpaperButton = rootView.findViewById(R.id.btnSetWallpaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded ad stands between the tap and the wallpaper; with no ad object, or one
                // not yet loaded, the wallpaper is set at once.
                if (rewardedAd != null) {
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // Each closed ad is replaced by a fresh load so the next tap can
                                // show another; closing before the reward sets no wallpaper.
                                rewardedAd = loadRewardedAd();
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // User earned reward.
                                setLiveWallpaper();
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                                // Ad failed to display.
                            }
                        };
                        rewardedAd.show(getActivity(), adCallback);
                    }else {
                        setLiveWallpaper();
                    }
                }else {
                    setLiveWallpaper();
                }
            }
        });

        // The preview image fills the wait for the download and stays until the video renders its
        // first frame.
        com.bumptech.glide.Glide.with(getContext()).load(previewUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(placeholderImage);

        // From M to P without permission, the download starts once it is granted.
        if (checkStoragePermission()) {
            videoUrl = videoUrl.replace("http:", "https:");
            new DownloadVideoTask().execute(videoUrl);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.setLooping(true);
                    // Zero volume on both channels mutes the preview; cropping fills the view
                    // while keeping the video's aspect ratio.
                    mediaPlayer.setVolume(0, 0);
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    // Hiding the image only at the first rendered frame avoids a
                                    // blank view between the image and the video.
                                    placeholderImage.setVisibility(View.GONE);
                                    return true;
                            }
                            return false;
                        }
                    });

                    mediaPlayer.start();
                } catch (Exception ex) {
                    // Playback errors are only logged, and the preview image then stays visible.
                    Log.e("MCApp", "--- Playback exception");
                }
            }
        });
        return rootView;
    }

    /** Starts the download that waited for the storage permission once it is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The check matches the request code 112 used in checkStoragePermission and reads only the
        // first result, as only one permission is asked for.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new DownloadVideoTask().execute(videoUrl.replace("http:", "https:"));
        }
    }

    /**
     * Downloads the video into a "com" folder and returns its local path. A file of the same name
     * that already exists is reused without downloading.
     * A broken download returns null.
     */
    class DownloadVideoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            String videoPath = null;
            String paths = null;
            String fileName = Uri.parse(f_url[0]).getLastPathSegment();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the folder is inside the app's external files directory. Below Q
                    // it sits at the top of shared external storage, which needs the write
                    // permission checked earlier.
                    videoPath = getContext().getExternalFilesDir(null).toString() + "/com";
                } else {
                    videoPath = Environment.getExternalStorageDirectory().toString() + "/com";
                }

                String filePath = videoPath + "/" + fileName;
                File videoFile = new File(filePath);
                String folderPath = new File(videoPath).getCanonicalPath();
                // A name whose canonical path leaves the folder, such as "..", fails this prefix
                // check and ends in the catch block with a null result.
                if (!videoFile.getCanonicalPath().startsWith(folderPath + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                paths = filePath;

                // Failed downloads are deleted below, so a file found here is taken to be a
                // complete earlier download.
                if(videoFile.exists()){
                    return paths;
                }

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // getContentLength gives -1 when the server sends no length; the size check after
                // the loop is then skipped and whatever arrived is kept.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                File docsFolder = new File(videoPath);
                if (!docsFolder.exists()) {
                    docsFolder.mkdirs();
                }
                OutputStream output = new FileOutputStream(paths);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files: 512000 of
                    // 1024000 bytes gives "50".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // A connection that drops early ends the stream without an error.
                if (lenghtOfFile >= 0 && total != lenghtOfFile) {
                    throw new IOException("Download ended at " + total + " of " + lenghtOfFile + " bytes");
                }

            } catch (Exception e) {
                // No partial file stays behind to be reused as a whole one.
                if (paths != null) {
                    // paths is set before any network or file work, so every failure after the
                    // name check removes any file it may have started.
                    new File(paths).delete();
                }
                paths = null;
            }
            return paths;
        }

        /**
         * Percent values published by the loop arrive here on the main thread and are not
         * displayed.
         */
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String videoPath) {
            Log.e("MCApp", "--- Downloaded: " + videoPath);
            // The progress bar is hidden whether or not the download succeeded.
            progressBar.setVisibility(View.GONE);
            // A broken download gives no path, and the apply button stays hidden.
            if (videoPath == null) {
                return;
            }
            // This path becomes both the preview source and the value saved
            // for the wallpaper. The apply button becomes visible only now.
            selectedVideoPath = videoPath;
            videoView.setVideoPath(videoPath);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar shows on the main thread before doInBackground starts, even when a cached
            // file will be reused at once.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
