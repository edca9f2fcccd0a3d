/*
 * Loads all visible video wallpapers from the Parse class "VideoWallpapers", newest first by
 * createdAt, and maps each row to a VideoItem.
 */
package lightning.etlwallpaper.com;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class VideoWallpaperFetcher {
    public static ArrayList<VideoItem> fetchVisibleWallpapers() {
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("VideoWallpapers");
        parseQuery.whereEqualTo("is_visible", true);
        parseQuery.orderByDescending("createdAt");

        try {
            // find blocks until the server answers, so callers must stay off the main thread; a
            // ParseException gives null, and no matches give an empty list.
            List<ParseObject> result = parseQuery.find();
            ArrayList<VideoItem> videoItems = new ArrayList<>();

            for(ParseObject dbItem : result){
                VideoItem videoItem = new VideoItem(dbItem.getObjectId(), dbItem.getInt("wallpaper_id"), dbItem.getString("category"), dbItem.getString("preview_url"), dbItem.getString("video_url"));
                videoItems.add(videoItem);
            }

            return videoItems;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
