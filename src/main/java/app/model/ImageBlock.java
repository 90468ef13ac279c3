/*
 * Holds an image block's URL and writes it back under the "image" tag; parsing adds a "?s=500"
 * suffix to URLs on the configured picture host.
 */
package app.model;

import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBlock extends ContentBlock {
    protected String url = "";

    public static ImageBlock fromJson2(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        String url2 = obj.optString("url", "");
        // Only a non-empty URL that contains "pic." plus LibApp's server address and lacks
        // "?s=500" gets the suffix, so parsing an already suffixed URL adds nothing; only the
        // suffixed URLs are trimmed.
        if (!TextUtils.isEmpty(url2) && url2.contains("pic." + LibApp.getServerAddress()) && !url2.contains("?s=500")) {
            url2 = url2.trim() + "?s=500";
        }
        return new ImageBlock(url2);
    }

    @Override // app.model.ContentBlock
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", getType());
            obj.put("url", getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getUrl() {
        return this.url;
    }

    public ImageBlock(String url2) {
        super("image");
        this.url = url2;
    }
}
