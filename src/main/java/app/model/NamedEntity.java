/*
 * Base for entities that carry a string id and a display name. The no-argument constructor assigns
 * a random UUID id and an empty name.
 */
package app.model;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class NamedEntity implements Serializable {
    protected String id;
    protected String name;

    public NamedEntity() {
        this(UUID.randomUUID().toString(), "");
    }

    /**
     * Stores both values exactly as given.
     */
    public NamedEntity(@NotNull String id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
