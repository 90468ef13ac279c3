/*
 * Holds a contact's position, phone and email, and passes its id and name to NamedEntity. Each
 * contact gets its id at construction: a random UUID string unless one is passed in.
 */
package app.model;

import java.util.UUID;

import org.json.JSONObject;

public class Contact extends NamedEntity {
    protected String email;
    protected String phone;
    protected String position;

    public Contact() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Null in gives null out. No id is read, so each parsed contact gets a new random id; missing
     * fields become empty strings.
     */
    public static Contact fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Contact c = new Contact();
        c.setName(obj.optString("name", ""));
        c.setPosition(obj.optString("position", ""));
        c.setPhone(obj.optString("phone", ""));
        c.setEmail(obj.optString("email", ""));
        return c;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Name, position, phone and email start as empty strings.
     */
    public Contact(String id) {
        this(id, "", "", "", "");
    }

    public Contact(String id, String name, String position, String phone, String email) {
        super(id, name);
        this.position = position;
        this.phone = phone;
        this.email = email;
    }
}
