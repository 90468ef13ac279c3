/*
 * Holds a text block's content, alignment and size, parsed with defaults and written back under
 * its "text" tag.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBlock extends ContentBlock {
    protected String align = "left";
    protected int size = 1;
    protected String text = "";

    public static TextBlock fromJson3(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // Missing fields default to empty text, "left" alignment and size 1, the same as the field
        // initializers.
        return new TextBlock(obj.optString("text", ""), obj.optString("align", "left"), obj.optInt("size", 1));
    }

    @Override // app.model.ContentBlock
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", getType());
            obj.put("text", getText());
            obj.put("align", getAlign());
            obj.put("size", getSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getAlign() {
        return this.align;
    }

    public int getSize() {
        return this.size;
    }

    public String getText() {
        return this.text;
    }

    public TextBlock(String text2, String align2, int size2) {
        super("text");
        this.text = text2;
        this.align = align2;
        this.size = size2;
    }
}
