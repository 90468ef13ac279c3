/*
 * Parses and holds one content block tagged by a "type" string; fromJson picks the subclass parser
 * from that tag, and each subclass constructor fixes the tag that its toJson writes back.
 */
package app.model;

import org.json.JSONObject;

public abstract class ContentBlock extends NamedEntity {
    protected String type;

    public abstract JSONObject toJson();

    public static ContentBlock fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        String type2 = obj.optString("type", "");
        char c = 65535;
        // Only an exact "text" or "image" tag changes c; any other tag, including a missing one,
        // leaves c at its initial value and the method returns null.
        switch (type2.hashCode()) {
            case 100313435:
                if (type2.equals("image")) {
                    c = 1;
                    break;
                }
                break;
            case 3556653:
                if (type2.equals("text")) {
                    c = 0;
                    break;
                }
                break;
        }
        if (c == 0) {
            return TextBlock.fromJson3(obj);
        }
        if (c != 1) {
            return null;
        }
        return ImageBlock.fromJson2(obj);
    }

    public String getType() {
        return this.type;
    }

    public ContentBlock(String type2) {
        this.type = type2;
    }
}
