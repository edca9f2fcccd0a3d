/*
 * Runs Parse.initialize in Application.onCreate, which runs before any activity, so later Parse
 * queries find the SDK set up with the app id and server from resources.
 */
package lightning.etlwallpaper.com;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the Parse SDK to the server named in the string resources, before any screen queries it.
 */
public class WallpaperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
