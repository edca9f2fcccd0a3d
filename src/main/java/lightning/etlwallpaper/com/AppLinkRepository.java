/*
 * Fetches app-link JSON over HTTP with one fallback address, and parses that JSON into AppLinkItem
 * objects. Both methods are static and share no state. fetchJson returns null when both addresses
 * fail, so its result needs a null check before it is parsed.
 */
package lightning.etlwallpaper.com;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppLinkRepository {

    /**
     * Returns the body of url when it answers 200, else that of fallbackUrl, else null. Blocking, so
     * it must run off the main thread.
     */
    public static String fetchJson(String url, String fallbackUrl) {
        String json = fetch(url);
        // The fallback is tried only when the first fetch gave null, that is, on a non-200 answer
        // or an IOException; when both fail the result is null.
        return json != null ? json : fetch(fallbackUrl);
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 yields null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int count;
            // Copies 1024 bytes at a time until read returns -1. The bytes are decoded as UTF-8
            // only at the end, so a character split across two reads still decodes whole.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a JSON array of {"name": ..., "package_name": ...} objects. Throws on anything else.
     */
    public static List<AppLinkItem> parseAppLinks(String json, Context context) throws JSONException {
        // Throws JSONException when the text is not an array, as with a lone object; an empty
        // array yields an empty list.
        JSONArray array = new JSONArray(json);
        List<AppLinkItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // getString throws JSONException when either key is missing, so one bad entry fails
            // the whole parse rather than being skipped.
            items.add(new AppLinkItem(item.getString("name"), item.getString("package_name")));
        }
        return items;
    }
}
