/*
 * Holds the preview image URL and the video URL of one video wallpaper.
 */
package lightning.etlwallpaper.com;

public class VideoItem {
        public String previewUrl;
        public String videoUrl;
        public VideoItem(String Id, int wallpaper_id, String category, String previewUrl, String videoUrl){
            this.previewUrl = previewUrl;
            this.videoUrl = videoUrl;
        }
}
